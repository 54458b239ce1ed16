/*
 * Positive-button handler for the rating dialog that decides whether the dialog may close.
 */
package app.dialogs;

import android.view.View;

class RatingSubmitListener implements View.OnClickListener {
    final RatingDialog ratingDialog;

    RatingSubmitListener(RatingDialog ratingDialog) {
        this.ratingDialog = ratingDialog;
    }

    @Override
    public void onClick(View view) {
        // In read-only mode the button only closes the dialog and reports false.
        if(ratingDialog.readOnly) {
            ratingDialog.dialog.dismiss();
            ratingDialog.notifyResult(false, "");
            return;
        }
        // Stays open while no star is chosen. Otherwise it reports true with the rating as text,
        // such as "3.0".
        if(ratingDialog.hasRating()) {
            ratingDialog.dialog.dismiss();
            ratingDialog.notifyResult(true, String.valueOf(ratingDialog.ratingBar.getRating()));
        }
    }
}
