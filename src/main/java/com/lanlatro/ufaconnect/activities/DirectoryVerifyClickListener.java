/*
 * Click handler that gates an action on mobile verification. It calls the activity's
 * onMobileVerified only when the shared core manager's flag is exactly 1; any other value shows a
 * long toast asking the user to verify.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class DirectoryVerifyClickListener implements View.OnClickListener
{
	final DirectoryActivity activity;

	DirectoryVerifyClickListener(DirectoryActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		//if mobile is verified
		if(AppContext.instance.coreManager.isMobileNoVerified == 1) 
			activity.onMobileVerified();
		else
			AppContext.instance.coreManager.showToast(activity.getString(R.string.toast_verfiymobile), Toast.LENGTH_LONG);
	}

}
