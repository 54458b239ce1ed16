/*
 * Dismisses the owning ChatFragment's dialog when the back key arrives and consumes that key.
 */
package app.kast.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final ChatFragment owner;

    BackKeyListener(ChatFragment owner) {
        this.owner = owner;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 4 is the back key
        if (keyCode == 4) {
            this.owner.dialog.dismiss();
            // Returning true stops further back handling; any other key returns false, so the
            // dialog handles it itself.
            return true;
        }

        return false;
    }
}
