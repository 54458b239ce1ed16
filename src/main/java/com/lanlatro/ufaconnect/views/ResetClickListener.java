/*
 * Returns the phone verification screen to number entry. It unlocks the number, name and country
 * inputs, shows the verify button, hides the progress, wait and SMS-code sections, and empties the
 * code field.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;
import android.widget.EditText;

import com.lanlatro.ufaconnect.R;

class ResetClickListener implements View.OnClickListener {
    final PhoneVerificationView owner;

    ResetClickListener(PhoneVerificationView phoneVerificationView) {
        owner = phoneVerificationView;
    }

    @Override
    public void onClick(View view) {
        // These inputs are unlocked again so a different number or country can be entered.
        owner.rootView.findViewById(R.id.a_set_mobnumber).setEnabled(true);
        owner.rootView.findViewById(R.id.a_set_name).setEnabled(true);
        owner.rootView.findViewById(R.id.a_set_countrycode).setEnabled(true);

        // The verify button comes back and every later stage is hidden, so only number entry is
        // visible.
        owner.rootView.findViewById(R.id.a_set_verifymobbutton).setVisibility(View.VISIBLE);
        owner.rootView.findViewById(R.id.a_set_in_process_layout).setVisibility(View.GONE);
        owner.rootView.findViewById(R.id.a_set_wait_process_layout).setVisibility(View.GONE);
        owner.rootView.findViewById(R.id.a_set_smscodelayout).setVisibility(View.GONE);

        ((EditText) owner.rootView.findViewById(R.id.a_set_smscode)).setText("");
    }
}
