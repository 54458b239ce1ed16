/*
 * Each poll option row gets its own listener, which holds that option's server id and hands it to
 * ChatFragment.vote on every tap.
 */
package app.kast.ui;

import android.view.View;

/** A tap on a poll's option votes for it. */
class PollOptionClickListener implements View.OnClickListener {
    final ChatFragment page;
    final long optionServerId;

    PollOptionClickListener(ChatFragment page, long optionServerId) {
        this.page = page;
        this.optionServerId = optionServerId;
    }

    @Override
    public void onClick(View view) {
        page.vote(optionServerId);
    }
}
