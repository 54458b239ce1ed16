/*
 * Negative-button listener for the rating dialog that closes it and reports a result of false with
 * an empty value; clicks on other buttons are ignored.
 */
package app.dialogs;

import android.content.DialogInterface;

class RatingCancelListener implements DialogInterface.OnClickListener {
    final RatingDialog ratingDialog;

    RatingCancelListener(RatingDialog ratingDialog) {
        this.ratingDialog = ratingDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if(which == DialogInterface.BUTTON_NEGATIVE) {
            dialogInterface.dismiss();
            ratingDialog.notifyResult(false, "");
        }
    }
}
