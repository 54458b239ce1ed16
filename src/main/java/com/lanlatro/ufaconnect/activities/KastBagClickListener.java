package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Opens the shopping bag from the kast screen.
 */
class KastBagClickListener implements View.OnClickListener {

    final KastActivity activity;

    KastBagClickListener(KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openShoppingBag();
    }
}
