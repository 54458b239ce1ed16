/*
 * Watches scrolling of the kast chat list: shows or hides the scroll-down control, and closes the
 * media popup on every scroll state change.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.AbsListView;

import com.lanlatro.ufaconnect.R;

class KastChatScrollListener implements AbsListView.OnScrollListener {
    final KastChatActivity activity;

    KastChatScrollListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // This is true when the last item is on screen, for example with first 15, 5 visible and
        // 20 total, since 20 - 15 = 5.
        if (visibleItemCount == (totalItemCount - firstVisibleItem)) {
            if (activity.findViewById(R.id.chat_scroll_down).getVisibility() == View.VISIBLE) {
                activity.findViewById(R.id.chat_scroll_down).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.hideMediaPopup();

        if (scrollState == SCROLL_STATE_FLING) {
            activity.findViewById(R.id.chat_scroll_down).setVisibility(View.VISIBLE);
        }

        // A finger-driven scroll sets hasPendingMedia; nothing in this listener clears it again.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            activity.hasPendingMedia = true;
        }
    }
}
