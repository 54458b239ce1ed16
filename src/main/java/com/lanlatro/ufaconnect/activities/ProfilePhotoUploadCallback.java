package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.Toast;

import app.data.core.network.upload.UploadListener;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.DataSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONObject;

/**
 * Reports profile photo upload progress and results.
 */
class ProfilePhotoUploadCallback implements UploadListener {

	final ProfileActivity activity;
	ProfilePhotoUploadCallback(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUploadCancel() {

	}

	@Override
	public void onUploadProgress(String uploadId, long uploadedBytes,
                                 long totalBytes) {

		// Stores upload progress as a percent in retryCount, e.g. 512 of 2048 bytes gives 25;
		// totalBytes of 0 would divide by zero.
		activity.retryCount = (int) ((uploadedBytes * 100) / totalBytes);
	}

	@Override
	public void onStart() {
		AppContext.instance.coreManager.showProgress(activity, true);
	}

	@Override
	public void onUploadSuccess(String uploadId, JSONObject serverResponse, String serverResData) {

		activity.progressDialog.dismiss();
		activity.progressDialog = null;
		activity.imagePath = null;
		try {
			// A status of 1 means success, and "data" holds the photo to save locally.
			if (serverResponse.getInt("status_value") == 1) {
				String photo = serverResponse.getString("data");

				DataSender sender = new DataSender(AppContext.instance);
				// Saves the image to a fixed path, so each new photo overwrites the previous one.
				sender.saveImage(photo, activity.getFilesDir() + "/LK/profile/" + "pphoto.jpeg");
				AppContext.instance.coreManager.refreshUserData();
				activity.loadProfile();
				activity.showProfilePhoto();
			} else {
				// A status of -1 shows the server's own status text; other failures show a generic
				// error.
				if (serverResponse.getInt("status_value") == -1) {
					AppContext.instance.coreManager.showToast(serverResponse.getString("status_text"), Toast.LENGTH_LONG);
				} else {
					AppContext.instance.coreManager.showToast(activity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
				}
				AppContext.instance.coreManager.showProgress(activity, false);
				// A failure returns early, so the set-photo view stays visible for another try.
				return;
			}
		} catch (Exception e) {
			AppContext.instance.coreManager.showProgress(activity, false);
		}
		AppContext.instance.coreManager.showProgress(activity, false);
		activity.findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.GONE);

	}

	@Override
	public void onUploadError(String uploadId, int errorCode, String errorMessage,
                              String errorResData) {
		activity.progressDialog.dismiss();
		activity.progressDialog = null;
		// When the error comes after progress reached 100%, the generic error toast is skipped.
		if (activity.retryCount >= 100) {
			AppContext.instance.coreManager.showProgress(activity, false);
		} else {
			AppContext.instance.coreManager.showToast(activity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
			AppContext.instance.coreManager.showProgress(activity, false);
		}
	}
}
