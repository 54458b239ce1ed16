/*
 * Shows or hides the chat thread list's search bar as the list scrolls, reading the bar's current
 * visibility each time. Both branches call toggleSearchView(true), so the fragment carries out the
 * actual change.
 */
package app.kast.ui;

import android.view.View;
import android.widget.AbsListView;

import com.lanlatro.ufaconnect.R;

class ListScrollListener2 implements AbsListView.OnScrollListener {
    final ChatThreadListFragment fragment;
    ListScrollListener2(ChatThreadListFragment chatThreadListFragment) {
        this.fragment = chatThreadListFragment;
    }
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount > visibleItemCount means the list is longer than the screen.
        if (firstVisibleItem != 0 && totalItemCount > visibleItemCount && fragment.rootView.findViewById(R.id.home_search_view).getVisibility() == View.GONE) {
            fragment.toggleSearchView(true);
        }
        // Back at the top with the bar showing, it toggles again unless a search is active, so a
        // running search keeps its bar.
        if (firstVisibleItem == 0 && fragment.rootView.findViewById(R.id.home_search_view).getVisibility() == View.VISIBLE && !fragment.searchActive) {
            fragment.toggleSearchView(true);
        }
    }

    /**
     * Scroll state changes are ignored; only positions drive the search bar.
     */
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
}
