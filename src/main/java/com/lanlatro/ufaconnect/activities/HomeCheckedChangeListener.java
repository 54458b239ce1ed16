/*
 * Switch listener on the home screen that passes the checked state to the inbox fragment in the
 * ah_container slot through setAdapterMode. The cast requires that slot to hold a
 * KastInboxFragment; an empty slot or another fragment type throws.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

import com.lanlatro.ufaconnect.R;

import app.kast.ui.KastInboxFragment;

class HomeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final HomeActivity activity;

    HomeCheckedChangeListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundBtn, boolean isChecked) {
        ((KastInboxFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.ah_container)).setAdapterMode(isChecked);
    }
}
