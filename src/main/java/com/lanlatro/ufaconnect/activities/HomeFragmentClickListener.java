/*
 * Toggles search in the inbox fragment hosted in the ah_container view. The value returned by
 * toggleSearch(true) is passed to setSearchIcon.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import app.kast.ui.KastInboxFragment;
import com.lanlatro.ufaconnect.R;

class HomeFragmentClickListener implements View.OnClickListener
{
    final HomeActivity activity;

    HomeFragmentClickListener(HomeActivity akHomeActivity)
    {
        this.activity = akHomeActivity;
    }

    @Override
    public void onClick(View view)
    {
        // The container must hold a KastInboxFragment: any other fragment causes a
        // ClassCastException, and an empty container causes a NullPointerException.
        KastInboxFragment inboxFragment = ((KastInboxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ah_container));
        activity.setSearchIcon(inboxFragment.toggleSearch(true));

    }
}
