/*
 * Select-all checkbox handler: it applies the checked state to every unread item and then notifies
 * the adapter so the rows redraw.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

class UnreadCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final UnreadActivity activity;

    UnreadCheckedListener(UnreadActivity UnreadActivity)
    {
        this.activity = UnreadActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean c)
    {
        activity.setAllSelected(c);
        activity.adapter.notifyDataSetChanged();
    }
}
