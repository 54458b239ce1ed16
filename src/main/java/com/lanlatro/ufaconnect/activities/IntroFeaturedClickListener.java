/*
 * Click handler on the featured intro screen that moves on to the home screen through
 * navigateToHome.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class IntroFeaturedClickListener implements View.OnClickListener {
    final IntroFeatured activity;

    IntroFeaturedClickListener(IntroFeatured introFeatured) {
        this.activity = introFeatured;
    }

    @Override
    public void onClick(View view) {
        this.activity.navigateToHome();
    }
}
