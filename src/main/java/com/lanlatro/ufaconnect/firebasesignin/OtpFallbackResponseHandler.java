/*
 * Handles the server reply to the mobile-number check. A status of 1 sends an action, saves the
 * entered profile, reloads settings, reports success to the verification screen and starts a
 * background sync through ConfigSyncRunnable. A JSON parse failure or a network error shows the
 * no-server toast and reports failure. Any other status only shows the server's status_text and
 * leaves the verification result untouched.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.os.Bundle;
import android.widget.Toast;

import app.kast.core.net.callback.ImageUploadCallback;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server response to the mobile number verification request,
 * without the warning dialog.
 */
class OtpFallbackResponseHandler implements ImageUploadCallback {
	final FirebaseMobileVerification verification;

	OtpFallbackResponseHandler(FirebaseMobileVerification paramFirebaseMobileVerification) {
		this.verification = paramFirebaseMobileVerification;
	}


	/**
	 * Checks the status_value received from the server:
	 * 1: number verified, the details are saved
	 * other: shows status_text
	 */
	@Override
	public void onResponse(String tag, JSONObject response, String message) {
		// A missing or non-numeric status_value makes getInt throw, which is handled by the catch
		// below.
		try {
			if (response.getInt("status_value") == 1) {
				Bundle bundle = new Bundle();
				// The action bundle is sent before the profile is saved: code "012" with a zero id
				// and a zero type.
				bundle.putString("actioncode", "012");
				bundle.putLong("actiontid", 0L);
				bundle.putInt("actionttype", 0);
				new MessageSender(this.verification.hostActivity).sendAction(bundle);
				// Profile values are read from the screen's inputs and trimmed, so "  555 " is
				// saved as "555". countryCode is whatever the country spinner last selected.
				new MessageSender(this.verification.hostActivity).saveProfile(this.verification.nameInput.getText().toString().trim(), this.verification.mobileInput.getText().toString().trim(), this.verification.countryCode, this.verification.firstNameInput.getText().toString().trim(), this.verification.lastNameInput.getText().toString().trim());
				AppContext.instance.coreManager.loadSettingsFromDb();
				AppContext.instance.coreManager.showToast(this.verification.hostActivity.getString(R.string.toast_numbervfied), Toast.LENGTH_SHORT);

				verification.handleVerificationResult(true);
				// The sync thread starts after handleVerificationResult(true), so this callback
				// returns without waiting for it. It is skipped when config_appcode equals the one
				// excluded code.
				if(!this.verification.hostActivity.getString(R.string.config_appcode).equals("LIMEKAST")){
					new Thread(new ConfigSyncRunnable(this)).start();
				}
			}
			else
				AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_SHORT);

		}
		catch (JSONException e) {
			verification.appSession.showToast(verification.hostActivity.getString(R.string.toast_noserver), Toast.LENGTH_LONG);
			this.verification.handleVerificationResult(false);
		}
	}

	@Override
	public void onError(String tag, int code, String message, String detail) {
		// A network error is handled the same way as an unreadable reply.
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
