/*
 * Closes the dialog only when its negative button is clicked; other buttons are ignored here, and
 * the presenter is not consulted.
 */
package app.dialogs;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final InviteDialog presenter;
    DismissListener(InviteDialog p) { presenter = p; }
    @Override public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        }
    }
}
