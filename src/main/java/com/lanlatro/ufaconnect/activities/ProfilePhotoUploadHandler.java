/*
 * Drives the profile photo upload UI on SettingProfileActivity from the HTTP client's callbacks.
 * onStart locks the orientation and shows the donut progress. onProgress writes a percentage into
 * the activity's state field. onSuccess and onFailure unlock the orientation and hide the upload
 * view. A response with StatusValue 1 saves the returned Data to the profile photo file and clears
 * the image cache.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.views.LKDonutProgress;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

class ProfilePhotoUploadHandler extends AsyncHttpResponseHandler {
    final SettingProfileActivity activity;
    final LKDonutProgress progress;

    ProfilePhotoUploadHandler(SettingProfileActivity activity, LKDonutProgress progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void onProgress(long uploaded, long total) {
        super.onProgress(uploaded, total);
        // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives 51200 /
        // 2048 = 25.
        activity.state = (int) ((uploaded * 100) / total);
        progress.setProgress(activity.state);

        // At 100 percent every byte is sent but no reply has come yet, so the initial progress bar
        // replaces the donut and the cancel control is hidden.
        if (activity.state >= 100) {
            activity.findViewById(R.id.profile_initialpbar).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.profile_cancelupload).setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] res) {
        String myResponse = "";
        try {
            myResponse = new String(res, "UTF-8");
            JSONObject jsonResponse = new JSONObject(myResponse);
            int statusValue = jsonResponse.getInt("StatusValue");
            if (statusValue == 1) {
                MessageSender os = new MessageSender(activity.activity);
                String dir = activity.getFilesDir() + "/LK/profile/pphoto.jpeg";
                os.saveImage(jsonResponse.getString("Data"), dir);

                activity.profile.setOrientationLock(activity.activity, false);
                activity.findViewById(R.id.profile_upload).setVisibility(View.GONE);

                activity.clearImageCache();
            } else {
                activity.profile.showToast(activity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
                activity.profile.setOrientationLock(activity.activity, false);
                activity.findViewById(R.id.profile_upload).setVisibility(View.GONE);
                // A status other than 1 returns here, so the set-photo and extra views below keep
                // their previous state.
                return;
            }
        } catch (Exception e) {
            // A parse or save exception still falls through to the view swap below, just as a
            // success does.
            activity.profile.setOrientationLock(activity.activity, false);
            activity.findViewById(R.id.profile_upload).setVisibility(View.GONE);
        }

        activity.profile.setOrientationLock(activity.activity, false);
        activity.findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.GONE);
        activity.findViewById(R.id.a_setting_profile_extra).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(int statuscode, Header[] headers, byte[] res, Throwable error) {
        // A state of 100 means the whole body was sent, so only the unlock and hide happen; below
        // 100 an error toast is shown as well.
        if (activity.state >= 100) {
            activity.profile.setOrientationLock(activity.activity, false);
            activity.findViewById(R.id.profile_upload).setVisibility(View.GONE);
        } else {
            activity.profile.showToast(activity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
            activity.profile.setOrientationLock(activity.activity, false);
            activity.findViewById(R.id.profile_upload).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        activity.profile.setOrientationLock(activity.activity, true);
        activity.findViewById(R.id.profile_initialpbar).setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // The maximum is 100 to match the percentage computed in onProgress.
        progress.setMax(100);
    }
}
