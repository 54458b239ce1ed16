/*
 * Dismisses the invite alert only when sendInvite reports success; otherwise the alert stays open.
 */
package app.dialogs;

import android.view.View;

class ValidatingDismissListener implements View.OnClickListener {
    final InviteDialog presenter;
    final android.support.v7.app.AlertDialog dialog;
    ValidatingDismissListener(InviteDialog p, android.support.v7.app.AlertDialog d) {
        presenter = p;
        dialog = d;
    }
    @Override public void onClick(View v) {
        if (presenter.sendInvite()) {
            dialog.dismiss();
        }
    }
}
