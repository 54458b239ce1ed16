/*
 * Key listener that lets the Back key close the shared progress dialog.
 */
package app.kast.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissKeyListener2 implements DialogInterface.OnKeyListener {
    final ProgressDialogRunnable owner;

    DismissKeyListener2(ProgressDialogRunnable runnable) {
        owner = runnable;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key code 4 is the Back key. It dismisses the static progress dialog and consumes the
        // event; other keys fall through unhandled.
        if (keyCode == 4) {
            ChatNotifier.progressDialog.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
