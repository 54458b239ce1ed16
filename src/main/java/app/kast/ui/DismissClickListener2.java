/*
 * Negative-button handler for the submit confirmation dialog built by SubmitClickListener3; it
 * closes the dialog without submitting.
 */
package app.kast.ui;

import android.content.DialogInterface;

class DismissClickListener2  implements DialogInterface.OnClickListener {
    final SubmitClickListener3 owner;

    DismissClickListener2(SubmitClickListener3 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
