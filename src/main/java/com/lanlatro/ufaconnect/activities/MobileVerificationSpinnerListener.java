/*
 * Country spinner listener that copies the chosen entry's phoneCode into the verification screen's
 * countryCode; clearing the selection leaves the previous code in place.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.AdapterView;

import app.feed.CountryCode;

class MobileVerificationSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MobileVerification verification;

    MobileVerificationSpinnerListener(MobileVerification verification) {
        this.verification = verification;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        // Every spinner item must be a CountryCode, or this cast throws.
        this.verification.countryCode = ((CountryCode) parent.getItemAtPosition(i)).phoneCode;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
