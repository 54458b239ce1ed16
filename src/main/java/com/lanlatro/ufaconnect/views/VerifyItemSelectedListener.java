/*
 * Reacts to a country choice in the verification form by storing the chosen entry's phone code in
 * owner.mobileNumber and resetting the verify button's text to the submit string. The SMS code
 * section is shown only once a verification has been sent.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lanlatro.ufaconnect.R;

class VerifyItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	final MobileVerificationView owner;

	VerifyItemSelectedListener(MobileVerificationView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int i, long l)
	{
		// Adapter items must be CountryCode or this cast throws.
		MobileVerificationView.CountryCode code = (MobileVerificationView.CountryCode) adapter.getItemAtPosition(i);
		owner.mobileNumber = code.phoneCode;
		((Button) owner.rootView.findViewById(R.id.a_set_verifymobbutton)).setText(owner.activity.getString(R.string.submit));
		if (owner.verificationSent)
		{
			owner.rootView.findViewById(R.id.a_set_smscodelayout).setVisibility(View.VISIBLE);
		}
		else
		{
			owner.rootView.findViewById(R.id.a_set_smscodelayout).setVisibility(View.GONE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter)
	{

	}
}
