package app.kast.ui;

import android.view.View;

import app.dialogs.RatingDialog;

/**
 * Shows the rating dialog only while ratingState is 0.
 */
class ChannelSubscribeClickListener implements View.OnClickListener {
      final String label;
    final ChatFragment fragment;
    ChannelSubscribeClickListener(ChatFragment chatFragment, String s) {
        this.fragment = chatFragment;this.label=s;
    }
    public void onClick(View view) {
        if (fragment.ratingState == 0) {
             // Participants is a string, so "0" means no participants; any other value enables the
             // dialog's first flag.
             new RatingDialog(fragment.getActivity(), !fragment.participants.equals("0"), 2, fragment.participants, 0, new ResultCallback (this)).show();
        }
    }
}
