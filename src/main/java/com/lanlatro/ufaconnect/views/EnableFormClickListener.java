/*
 * Puts the mobile verification form back into its editable state. The number, name and country
 * code fields are enabled again and the verify button reappears, while the in-process, waiting and
 * SMS code sections are hidden.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class EnableFormClickListener implements View.OnClickListener
{
	final MobileVerificationView owner;

	EnableFormClickListener(MobileVerificationView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View view)
	{
		owner.rootView.findViewById(R.id.a_set_mobnumber).setEnabled(true);
		owner.rootView.findViewById(R.id.a_set_name).setEnabled(true);
		owner.rootView.findViewById(R.id.a_set_countrycode).setEnabled(true);
		owner.rootView.findViewById(R.id.a_set_verifymobbutton).setVisibility(View.VISIBLE);
		owner.rootView.findViewById(R.id.a_set_in_process_layout).setVisibility(View.GONE);
		owner.rootView.findViewById(R.id.a_set_wait_process_layout).setVisibility(View.GONE);
		owner.rootView.findViewById(R.id.a_set_smscodelayout).setVisibility(View.GONE);
	}
}
