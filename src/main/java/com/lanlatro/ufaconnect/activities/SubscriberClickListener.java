package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Click listener that passes the clicked view on to the subscriber list activity's onSearch
 * handler.
 */
class SubscriberClickListener implements View.OnClickListener {

    final SubscriberListActivity subscriberActivity;

    SubscriberClickListener(SubscriberListActivity subscriberActivity) {
        this.subscriberActivity = subscriberActivity;
    }

    @Override
    public void onClick(View v) {
        subscriberActivity.onSearch(v);
    }
}
