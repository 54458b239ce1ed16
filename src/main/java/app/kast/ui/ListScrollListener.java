/*
 * Scroll listener for the kast inbox list. It switches between the list footer and the footer
 * layout as the list scrolls, and closes the floating menu on any scroll-state change.
 */
package app.kast.ui;

import android.view.View;
import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {

    final KastInboxFragment owner;

    ListScrollListener(KastInboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Footer handling runs only while loading earlier kasts is enabled, the owner reports more
        // (hasPreviousKasts of 1) and the search query is null or empty; otherwise visibility is
        // left as it is.
        if (owner.loadPreviousKast && owner.hasPreviousKasts == 1 && (owner.searchQuery == null || owner.searchQuery.isEmpty())) {
            // The list footer shows only when the items overflow the visible rows; a list that
            // fits, or one with zero visible rows, shows the footer layout instead, hidden
            // entirely for an unsubscribed channel.
            if (totalItemCount > visibleItemCount && visibleItemCount != 0) {
                owner.listFooterView.setVisibility(View.VISIBLE);
                owner.footerLayout.setVisibility(View.INVISIBLE);
            } else {
                owner.listFooterView.setVisibility(View.INVISIBLE);
                if (owner.store.isChannelSubscribed(owner.serverChannelId)) {
                    owner.footerLayout.setVisibility(View.VISIBLE);
                } else {
                    owner.footerLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (owner.fabMenuOpen) {
            owner.closeFabMenu();
        }
    }
}
