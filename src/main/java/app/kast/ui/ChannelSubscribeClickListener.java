/*
 * Opens a RatingDialog for the chat fragment's channel only when isLdr is 0, passing whether a
 * rating already exists (myRating is not "0") and the current rating, with ResultCallback
 * receiving the outcome.
 */
package app.kast.ui;

import android.view.View;

import app.dialogs.RatingDialog;

class ChannelSubscribeClickListener implements View.OnClickListener {
      final String label;
    final ChatFragment fragment;
    ChannelSubscribeClickListener(ChatFragment chatFragment, String s) {
        this.fragment = chatFragment;this.label=s;
    }
    public void onClick(View view) {
        if (fragment.isLdr == 0) {
             new RatingDialog(fragment.getActivity(), !fragment.myRating.equals("0"), 2, fragment.myRating, 0, new ResultCallback (this)).show();
        }
    }
}
