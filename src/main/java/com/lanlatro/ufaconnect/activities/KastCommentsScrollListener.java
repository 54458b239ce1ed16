/*
 * Scroll listener for the comments list: while row 0 is visible and no load is running it asks the
 * activity to load comments, and on any scroll-state change with row 0 visible it sets
 * scrollToEnd.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.AbsListView;

class KastCommentsScrollListener implements AbsListView.OnScrollListener
{
    final KastCommentsActivity commentsActivity;

    KastCommentsScrollListener(KastCommentsActivity commentsActivity)
    {
        this.commentsActivity = commentsActivity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // onScroll can fire many times while the top stays visible; the loading check skips those
        // calls while the activity reports a load in progress.
        if (firstVisibleItem == 0 && !commentsActivity.loading)
        {
            commentsActivity.loadComments();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state)
    {
        int firstVisibleItem = view.getFirstVisiblePosition();
        if (firstVisibleItem == 0)
        {
            commentsActivity.scrollToEnd = true;
        }
    }
}
