/*
 * Scroll listener that toggles the channel list's search bar depending on scroll position; changes
 * of scroll state are ignored.
 */
package app.kast.ui;

import android.widget.AbsListView;

import com.lanlatro.ufaconnect.R;

class HomeScrollListener implements AbsListView.OnScrollListener {
    final ChannelListFragment fragment;

    HomeScrollListener(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Visibility 8 is View.GONE: the list is scrolled off its first item, holds more items
        // than fit, and the search view is hidden.
        if (firstVisibleItem != 0 && totalItemCount > visibleItemCount && this.fragment.rootView.findViewById(R.id.home_search_view).getVisibility() == 8) {
            this.fragment.toggleSearchBar(true);
        }
        // Visibility 0 is View.VISIBLE: the list is back at its first item with the search view
        // shown and no search in progress.
        if (firstVisibleItem == 0 && this.fragment.rootView.findViewById(R.id.home_search_view).getVisibility() == 0 && !this.fragment.searchActive) {
            this.fragment.toggleSearchBar(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
