/*
 * On click, deletes the activity's selected items, refreshes the list, notifies the adapter,
 * leaves delete mode, and finally sets readFlag to 1.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class UnreadClickListener implements View.OnClickListener
{
    final UnreadActivity activity;

    UnreadClickListener(UnreadActivity activity)
    {this.activity=activity;}

    @Override
    public void onClick(View v)
    {
        activity.deleteSelectedItems();
        activity.refreshAfterChange();
        activity.adapter.notifyDataSetChanged();
        activity.exitDeleteMode();

        activity.readFlag=1;
    }
}
