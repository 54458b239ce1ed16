/*
 * Receives the rating dialog's outcome. On success it stores the returned value as the fragment's
 * own rating, saves it for the kast, refreshes the rating labels and sends it to the server with
 * mode 3.
 */
package app.kast.ui;

import app.dialogs.RatingDialog;

import com.lanlatro.ufaconnect.core.MessageSender;

class ResultCallback implements RatingDialog.RatingCallback {

    final ChannelSubscribeClickListener owner;

    ResultCallback(ChannelSubscribeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean success, String username) {
        // A failed result leaves the rating and labels untouched.
        if(success){
            owner.fragment.myRating = username;
            new MessageSender(owner.fragment.getActivity()).saveShareValue(owner.fragment.myRating, owner.fragment.kastServerId);
            owner.fragment.updateRatingLabels(owner.fragment.myRating, owner.label, owner.fragment.peopleRated);
            owner.fragment.updateRatingOnServer(owner.fragment.kastServerId, 3, owner.fragment.myRating);
        }
    }
}
