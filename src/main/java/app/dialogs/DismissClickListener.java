/*
 * Dialog button listener that dismisses the dialog when the negative button is pressed and leaves
 * clicks on any other button untouched.
 */
package app.dialogs;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final MobileVerificationDialog owner;

    DismissClickListener(MobileVerificationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if(which == DialogInterface.BUTTON_NEGATIVE)
            dialogInterface.dismiss();
    }
}
