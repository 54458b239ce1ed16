/*
 * Click handler on the comments screen that opens the document browser and then hides the media
 * panel, in that order.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class CommentsClickListener implements View.OnClickListener
{
    final KastCommentsActivity commentsActivity;

    CommentsClickListener(KastCommentsActivity commentsActivity)
    {
        this.commentsActivity = commentsActivity;
    }

    @Override
    public void onClick(View v)
    {
        commentsActivity.openDocBrowser();
        commentsActivity.hideMediaPanel();
    }
}
