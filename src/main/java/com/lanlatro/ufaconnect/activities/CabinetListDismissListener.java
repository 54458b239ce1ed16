/*
 * Dialog button listener that only dismisses the dialog it is attached to; the click never uses
 * the stored activity.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class CabinetListDismissListener implements DialogInterface.OnClickListener
{
	final CabinetListActivity activity;

	CabinetListDismissListener(CabinetListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

}
