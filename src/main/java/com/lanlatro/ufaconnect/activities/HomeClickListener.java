/*
 * Click listener that leaves delete mode on the home activity by calling exitDeleteMode on every
 * click.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class HomeClickListener implements View.OnClickListener {

    final HomeActivity activity;

    HomeClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.exitDeleteMode();
    }
}
