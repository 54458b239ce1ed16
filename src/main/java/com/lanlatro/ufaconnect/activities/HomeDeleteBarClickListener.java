/*
 * Click listener that passes the clicked view to the home activity's setDeleteBar.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class HomeDeleteBarClickListener implements View.OnClickListener {
    final HomeActivity activity;

    HomeDeleteBarClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setDeleteBar(v);
    }
}
