/*
 * Reacts to a country choice on the phone verification screen. It stores the chosen dialing code,
 * resets the verify button's label to submit, and shows the SMS-code section only if a code has
 * already been sent.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lanlatro.ufaconnect.R;

class VerificationOptionListener implements AdapterView.OnItemSelectedListener {
    final PhoneVerificationView owner;

    VerificationOptionListener(PhoneVerificationView phoneVerificationView) {
        owner = phoneVerificationView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items must be PhoneVerificationView.CountryCode, or this cast fails.
        owner.countryCode = ((PhoneVerificationView.CountryCode) parent.getItemAtPosition(position)).phoneCode;
        ((Button) owner.rootView.findViewById(R.id.a_set_verifymobbutton)).setText(owner.activity.getString(R.string.submit));

        // Changing country does not discard a sent code, so the code entry stays visible after a
        // code was sent.
        if (owner.codeSent) {
            owner.rootView.findViewById(R.id.a_set_smscodelayout).setVisibility(View.VISIBLE);
        } else {
            owner.rootView.findViewById(R.id.a_set_smscodelayout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
