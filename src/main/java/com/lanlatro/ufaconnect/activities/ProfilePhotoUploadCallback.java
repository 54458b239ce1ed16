/*
 * Reacts to the profile photo upload. The screen orientation is locked when the upload starts and
 * unlocked when it ends. Progress is kept as a percentage in the activity's retryCount. A
 * successful response saves the returned photo and refreshes the profile, and failures are shown
 * in a toast.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.Toast;

import app.kast.core.net.callback.ImageUploadCallback;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONObject;

class ProfilePhotoUploadCallback implements ImageUploadCallback {

	final ProfileActivity activity;
	ProfilePhotoUploadCallback(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onProgress(String uploadId, long uploadedBytes,
                                 long totalBytes) {

		// Progress is stored as a whole percent, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
		activity.retryCount = (int) ((uploadedBytes * 100) / totalBytes);
	}

	@Override
	public void onStart() {
		AppContext.instance.coreManager.setOrientationLock(activity, true);
	}

	@Override
	public void onResponse(String uploadId, JSONObject serverResponse, String serverResData) {

		// The progress dialog is dismissed and cleared before the response is read, so it is gone
		// on every branch below.
		activity.progressDialog.dismiss();
		activity.progressDialog = null;
		activity.imagePath = null;
		try {
			// A status_value of 1 means success, and data holds the photo passed to saveImage. A
			// value of -1 carries a server message in status_text. Any other value gets a generic
			// error toast.
			if (serverResponse.getInt("status_value") == 1) {
				String photo = serverResponse.getString("data");

				MessageSender sender = new MessageSender(AppContext.instance);
				// The photo is written to LK/profile/pphoto.jpeg under the app's files directory.
				sender.saveImage(photo, activity.getFilesDir() + "/LK/profile/" + "pphoto.jpeg");
				AppContext.instance.coreManager.loadSettingsFromDb();
				activity.showProfile();
			} else {
				if (serverResponse.getInt("status_value") == -1) {
					AppContext.instance.coreManager.showToast(serverResponse.getString("status_text"), Toast.LENGTH_LONG);
				} else {
					AppContext.instance.coreManager.showToast(activity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
				}
				AppContext.instance.coreManager.setOrientationLock(activity, false);
				return;
			}
		} catch (Exception e) {
			AppContext.instance.coreManager.setOrientationLock(activity, false);
		}
		AppContext.instance.coreManager.setOrientationLock(activity, false);
		activity.findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.GONE);

	}

	@Override
	public void onError(String uploadId, int errorCode, String errorMessage,
                              String errorResData) {
		activity.progressDialog.dismiss();
		activity.progressDialog = null;
		// The percentage recorded by onProgress is read here: at 100 or more no toast is shown,
		// and only the orientation lock is released.
		if (activity.retryCount >= 100) {
			AppContext.instance.coreManager.setOrientationLock(activity, false);
		} else {
			AppContext.instance.coreManager.showToast(activity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
			AppContext.instance.coreManager.setOrientationLock(activity, false);
		}
	}
}
