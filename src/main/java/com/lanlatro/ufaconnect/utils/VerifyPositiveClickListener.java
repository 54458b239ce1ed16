/*
 * Positive-button listener for the mobile verification dialog, holding its
 * VerificationDialogHelper; that button is hidden right after the dialog shows.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.DialogInterface;

// click listener for verification dialog
class VerifyPositiveClickListener implements DialogInterface.OnClickListener
{

	final VerificationDialogHelper scon;

	VerifyPositiveClickListener(VerificationDialogHelper scon)
	{
		this.scon = scon;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}

}
