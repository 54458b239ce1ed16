/*
 * Click listener that opens the search screen from the home activity.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

class HomeSearchClickListener implements View.OnClickListener {

    final HomeActivity homeActivity;

    HomeSearchClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    /** Open the search activity. **/
    @Override
    public void onClick(View v) {
        // The application context builds the intent, but the home activity starts it.
        Intent intent = new Intent(homeActivity.getApplicationContext(), SearchActivity.class);
        homeActivity.startActivity(intent);
    }
}
