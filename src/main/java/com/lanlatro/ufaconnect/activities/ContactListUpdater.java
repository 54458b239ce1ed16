/*
 * Runnable that fills the contact list with a fetched contact list and switches the screen from
 * its loading state to the list.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

import java.util.ArrayList;

class ContactListUpdater implements Runnable {
    final ContactActivity activity;
    /**
     * A raw ArrayList handed unchanged to the adapter.
     */
    final ArrayList contacts;

    ContactListUpdater(ContactActivity activity, ArrayList contacts) {
        this.activity    = activity;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        // Uses the activity's current search text, so the new items are filtered by what is typed
        // at the moment this runs.
        activity.adapter.updateItems(contacts,activity.searchText,true);
        // The side selector is bound to the list view only after the adapter has its items.
        activity.sideSelector.setListView(activity.listView);
        activity.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        // Swaps the loading spinner for the empty-state text.
        activity.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
        activity.sideSelector.setVisibility(View.VISIBLE);
    }
}
