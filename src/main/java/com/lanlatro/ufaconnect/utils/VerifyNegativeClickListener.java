/*
 * Negative-button listener for the mobile verification dialog, holding its
 * VerificationDialogHelper; AlertDialog itself dismisses the dialog on the click.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.DialogInterface;

class VerifyNegativeClickListener implements DialogInterface.OnClickListener
{

	final VerificationDialogHelper subPasswordDialogHelper;

	VerifyNegativeClickListener(VerificationDialogHelper spd)
	{
		subPasswordDialogHelper = spd;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}

}
