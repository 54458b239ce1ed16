/*
 * Keeps the verification screen's countryCode in step with the country spinner. Each selection
 * copies the phoneCode of the chosen item.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.view.View;
import android.widget.AdapterView;

import app.feed.CountryCode;

class CountrySelectedListener
  implements AdapterView.OnItemSelectedListener
{
  final FirebaseMobileVerification verification;

  CountrySelectedListener(FirebaseMobileVerification paramFirebaseMobileVerification)
  {
    this.verification = paramFirebaseMobileVerification;
  }

  @Override
  public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // The spinner adapter must hold CountryCode items, since any other item type throws
    // ClassCastException here.
    this.verification.countryCode = ((CountryCode)paramAdapterView.getItemAtPosition(paramInt)).phoneCode;
  }

  /**
   * The previous countryCode is kept when the selection is cleared.
   */
  @Override
  public void onNothingSelected(AdapterView<?> paramAdapterView)
  {
  }
}
