/*
 * Walks a user through mobile, location or email verification, starting the first requested one in
 * that order. The mobile step is an AlertDialog whose view, chosen by smsMethod, gets this helper
 * as its FormCallback, so a successful result comes back through onResult, which dismisses the
 * dialog and either starts the map step or reports to the caller's callback. Map and email steps
 * are activities started for a result with request codes 10 and 12, launched from the fragment
 * when one was given so the result returns to that fragment.
 */
package com.lanlatro.ufaconnect.utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import app.callback.FormCallback;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.EmailVerificationActivity;
import com.lanlatro.ufaconnect.activities.MapDialogActivity;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.views.MobileVerificationView;
import com.lanlatro.ufaconnect.views.PhoneVerificationView;

// helper that shows mobile, location or email verification
public class VerificationDialogHelper implements FormCallback{

	public BaseActivity activity;
	public FormCallback callback;
	public boolean useMobile;
	public boolean useMap;
	public boolean useEmail;
	public DataStore config;
	public android.support.v4.app.Fragment fragment;

	/**
	 * Activity form: map and email results return to the activity's onActivityResult.
	 */
	public VerificationDialogHelper(BaseActivity ctx,boolean useMob,boolean useMaps,boolean useEmail,FormCallback c)
	{
		config = AppContext.instance.coreManager;
		activity = ctx;
		useMobile = useMob;
		useMap = useMaps;
		callback = c;
		fragment = null;
		useFragment = false;
		this.useEmail = useEmail;
	}
	
	/**
	 * Fragment form: useFragment routes startActivityForResult through the fragment.
	 */
	public VerificationDialogHelper(BaseActivity ctx,boolean useMob,boolean useMaps,boolean useEmail,FormCallback c, android.support.v4.app.Fragment fragment)
	{
		config = AppContext.instance.coreManager;
		activity = ctx;
		useMobile = useMob;
		useMap = useMaps;
		callback = c;
		this.fragment = fragment;
		this.useEmail = useEmail;
		useFragment = true;
	}
	
	public void showVerification()
	{
		// Only one step starts here; email runs only when neither mobile nor map was requested,
		// and onResult never chains to it.
		if(useMobile){
			showMobileDialog();
		}
		else if(useMap){
			startMapDialog();
		}
		else if(useEmail)
		{
			startEmailVerification();
		}
	}
	
	/**
	 * Held so onResult can dismiss the mobile dialog after a successful verification; it stays
	 * null until showMobileDialog runs.
	 */
	AlertDialog dialog;
	View dialogView;
	boolean useFragment = false;
	
	public void showMobileDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.MyAlertDialogStyle);
		LayoutInflater inflater = activity.getLayoutInflater();

		// smsMethod 1 uses the mobile_verification layout with MobileVerificationView; any other
		// value uses lk_mobile_verification with PhoneVerificationView.
		if(AppContext.instance.coreManager.smsMethod == 1)
		{
			dialogView = inflater.inflate(R.layout.mobile_verification, null);
			new MobileVerificationView(activity,dialogView,this).setupViews();
		}
		else
		{
			dialogView = inflater.inflate(R.layout.lk_mobile_verification, null);
			new PhoneVerificationView(activity, dialogView, this).initialize();
		}
		
		builder.setView(dialogView);
		builder.setTitle("Mobile No. Verification");
		
		builder.setPositiveButton(R.string.pwd_ok,
				new VerifyPositiveClickListener(this));
		builder.setNegativeButton(R.string.pwd_cancel,
				new VerifyNegativeClickListener(this));
		// Not cancelable, so the back key cannot close the dialog; only its buttons or onResult
		// do.
		builder.setCancelable(false);
		dialog = builder.create();

		dialog.show();
		// getButton returns null until the dialog is shown, so hiding the positive button must
		// follow show(), leaving the negative button and onResult as the ways out.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);	
	}
	
	public void startEmailVerification()
	{
		Intent emailVerify = new Intent(activity,EmailVerificationActivity.class);
		emailVerify.putExtra("fromSubscribe",true);
		// Request code 12 marks the email result for whichever of the fragment or activity started
		// it.
		if(useFragment)
			fragment.startActivityForResult(emailVerify, 12);
		else
			activity.startActivityForResult(emailVerify, 12);
	}
	
	public void startMapDialog()
	{
		Intent verifyLocation = new Intent(activity,MapDialogActivity.class);
		// Request code 10 marks the location result.
		if(useFragment)
			fragment.startActivityForResult(verifyLocation, 10);
		else
			activity.startActivityForResult(verifyLocation, 10);
	}

	@Override
	public void onResult(boolean status) {
		if(status)
		{
			if(dialog != null && dialog.isShowing()) dialog.dismiss();

			// After mobile succeeds, the map step runs next if it was requested, and otherwise the
			// callback fires. The callback is never called when status is false or when mobile
			// was not used.
			if(useMobile)
			{
				if(useMap)
					startMapDialog();
				else
					callback.onResult(status);
			}
		}	
	}

}
