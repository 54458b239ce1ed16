/*
 * Click handler for the form's back control that acts like the system back key by calling
 * onBackPressed.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class IntroFormBackListener implements View.OnClickListener {
    final IntroFormActivity activity;

    IntroFormBackListener(final IntroFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
