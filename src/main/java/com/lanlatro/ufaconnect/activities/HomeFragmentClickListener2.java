/*
 * Click listener that resets the kast inbox fragment's adapter and then takes the home activity
 * out of delete mode.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

import app.kast.ui.KastInboxFragment;

class HomeFragmentClickListener2 implements View.OnClickListener {
    final HomeActivity homeActivity;

    HomeFragmentClickListener2(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onClick(View v) {
        // The fragment in the ah_container slot has to be a KastInboxFragment, or the cast fails.
        KastInboxFragment home = (KastInboxFragment) homeActivity.getSupportFragmentManager().findFragmentById(R.id.ah_container);
        home.resetAdapter();
        homeActivity.exitDeleteMode();
    }
}
