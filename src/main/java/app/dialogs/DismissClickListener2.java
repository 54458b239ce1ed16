/*
 * Dialog button handler that only dismisses the dialog it was clicked in, leaving the form
 * untouched.
 */
package app.dialogs;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
    final SubmitListener owner;

    DismissClickListener2(SubmitListener submitListener) {
        owner = submitListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
