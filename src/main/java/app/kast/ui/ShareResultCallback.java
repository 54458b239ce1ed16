/*
 * Applies a share value confirmed in the rating dialog: it sets the fragment's myRating, saves it
 * for the kast through MessageSender, updates the rating labels with the listener's value, and
 * sends it to the server with 3 as the second argument.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.core.MessageSender;

import app.dialogs.RatingDialog;

class ShareResultCallback implements RatingDialog.RatingCallback {
    final ShareOptionClickListener owner;
    ShareResultCallback(ShareOptionClickListener owner){
        this.owner = owner;
    }
    @Override
    public void onResult(boolean res, String val) {
        // When res is false nothing is stored or sent.
        if (res) {
            owner.owner.myRating = val;
            MessageSender kastDb = new MessageSender(owner.owner.getActivity());
            kastDb.saveShareValue(owner.owner.myRating, owner.owner.kastId);
            owner.owner.updateRatingLabels(owner.owner.myRating, owner.value, owner.owner.peopleRated);
            owner.owner.updateRatingOnServer(owner.owner.kastId, 3, owner.owner.myRating);
        }
    }
}
