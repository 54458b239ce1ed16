/*
 * Dialog key handler that closes the owner's progress dialog when back is pressed and consumes
 * that key; every other key is passed on by returning false.
 */
package app.kast.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissKeyListener implements DialogInterface.OnKeyListener{

    final WsKastFragment owner;

    DismissKeyListener(WsKastFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            owner.progressDialog.dismiss();
            return true;
        }
        return false;
    }
}
