/*
 * Loads the next page of subscribers when the list is scrolled near its end, unless a load is
 * already running.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.AbsListView;

class SubscriberScrollListener implements AbsListView.OnScrollListener {
    final SubscriberListActivity owner;
    SubscriberScrollListener(SubscriberListActivity o){
        owner = o;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // With first=15, visible=4 and total=20, 19 >= 19 triggers a load. onScroll fires
        // repeatedly, so the loading flag keeps requests from repeating.
        if ((firstVisibleItem + visibleItemCount) >= (totalItemCount-1)) {
            if(!owner.loading)
                owner.loadNextPage();
        }
    }
}
