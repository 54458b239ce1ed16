/*
 * Item click handler whose only effect is to mark the tapped row's view as selected; nothing else
 * in the list or activity changes.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.AdapterView;

class SubscriberItemClickListener implements AdapterView.OnItemClickListener {
    final SubscriberListActivity owner;
    SubscriberItemClickListener(SubscriberListActivity o) {
        owner = o;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        view.setSelected(true);
    }
}
