/*
 * Dismisses the dialog it belongs to, whichever button index it is given.
 */
package app.kast.ui;

import android.content.DialogInterface;

class FormDismissClickListener implements DialogInterface.OnClickListener {
    final SubmitClickListener5 owner;

    FormDismissClickListener(SubmitClickListener5 owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
