/*
 * Interprets the server reply to the mobile-number check. Status 1 sends an action, saves the
 * trimmed profile fields, reloads settings, reports success to the verification screen and starts
 * a CoreSyncRunnable thread. Status 2 opens a warning dialog whose Yes and No buttons hand off to
 * WarningConfirmListener and WarningDismissListener. Other statuses show status_text and leave the
 * verification result untouched. Parse failures and network errors both show the no-server toast
 * and report failure.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import app.kast.core.net.callback.ImageUploadCallback;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server response to the mobile number verification request.
 */
class OtpResponseHandler implements ImageUploadCallback {
	final FirebaseMobileVerification verification;

	OtpResponseHandler(FirebaseMobileVerification paramFirebaseMobileVerification) {
		this.verification = paramFirebaseMobileVerification;
	}

	/**
	 * Checks the status_value received from the server:
	 * 1: number verified, the details are saved
	 * 2: shows popup_data in a warning dialog asking whether to continue
	 * other: shows status_text
	 */
	@Override
	public void onResponse(String tag, JSONObject response, String message) {
		try {
			// status_value is read with getInt, so a missing value takes the JSONException path
			// and reports failure. The branch for status 2 reads it a second time.
			if (response.getInt("status_value") == 1) {
				Bundle bundle = new Bundle();
				bundle.putString("actioncode", "012");
				bundle.putLong("actiontid", 0L);
				bundle.putInt("actionttype", 0);
				new MessageSender(this.verification.hostActivity).sendAction(bundle);
				new MessageSender(this.verification.hostActivity).saveProfile(this.verification.nameInput.getText().toString().trim(), this.verification.mobileInput.getText().toString().trim(), this.verification.countryCode, this.verification.firstNameInput.getText().toString().trim(), this.verification.lastNameInput.getText().toString().trim());
				AppContext.instance.coreManager.loadSettingsFromDb();
				AppContext.instance.coreManager.showToast(this.verification.hostActivity.getString(R.string.toast_numbervfied), Toast.LENGTH_SHORT);

				// Success is reported first. The sync then runs on its own thread, so this
				// callback does not wait for it, and the sync is skipped when config_appcode
				// equals the one excluded code.
				verification.handleVerificationResult(true);
				if(!this.verification.hostActivity.getString(R.string.config_appcode).equals("LIMEKAST")){
					new Thread(new CoreSyncRunnable(this)).start();
				}

			}
			else if (response.getInt("status_value") == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.verification.hostActivity, R.style.MyAlertDialogStyle);
				// The dialog is not cancelable, so the back button or a tap outside cannot dismiss
				// it, and the user must pick Yes or No.
				builder.setCancelable(false);
				builder.setTitle("WARNING !");
				builder.setMessage(response.optString("popup_data"));
				builder.setIconAttribute(android.R.attr.alertDialogIcon);
				// Yes goes on to requestAuthConfirmation. No moves the view on and leaves submit
				// disabled.
				builder.setPositiveButton("Yes", new WarningConfirmListener(this));
				builder.setNegativeButton("No", new WarningDismissListener(this));
				builder.create().show();
			}
			else
				AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_SHORT);
		}
		catch (JSONException e) {
			// A JSON failure here reports failure to the verification screen, unlike the plain
			// status_text branch.
			verification.appSession.showToast(verification.hostActivity.getString(R.string.toast_noserver), Toast.LENGTH_LONG);
			this.verification.handleVerificationResult(false);
		}
	}

	@Override
	public void onError(String tag, int code, String message, String detail) {
		verification.appSession.showToast(verification.hostActivity.getString(R.string.toast_noserver), Toast.LENGTH_LONG);
		this.verification.handleVerificationResult(false);
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onProgress(String tag, long uploaded, long filesize) {

	}

	@Override
	public void onStart() {

	}
}
