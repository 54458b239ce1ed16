package app.kast.ui;

import android.view.View;

/** Delegates a click to the search runner. */
class ClickDelegateListener implements View.OnClickListener {
	final ChannelListFragment host;
    ClickDelegateListener(ChannelListFragment h) { this.host = h; }

    /**
     * Uses the same search path as the editor's search action.
     */
    @Override public void onClick(View view) { host.runSearch(view); }
}
