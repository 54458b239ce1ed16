/*
 * Copies the phone code of the country picked in a spinner into the compose activity's
 * callbackCountryCode; clearing the selection keeps the last code.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.AdapterView;

import app.feed.CountryCode;

class ComposeMessageSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ComposeMessageActivity activity;

    ComposeMessageSpinnerListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                               long id) {
        // The adapter's items must be CountryCode objects, or this cast throws ClassCastException.
        activity.callbackCountryCode = ((CountryCode) adapterView.getItemAtPosition(position)).phoneCode;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
