/*
 * Forwards a click to the chat thread list fragment's submitSearch, passing along the view that
 * was clicked.
 */
package app.kast.ui;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final ChatThreadListFragment fragment;
    SearchClickListener(ChatThreadListFragment chatThreadListFragment) {
        this.fragment = chatThreadListFragment;
    }
    public void onClick(View view) {
        fragment.submitSearch(view);
    }
}
