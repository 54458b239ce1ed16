/*
 * Handles the upload of a composed kast from ComposeMessageActivity, driving the donut progress
 * view, the orientation lock and the upload flags held in AppContext. onStart locks the
 * orientation and swaps the initial bar for the donut. onProgress stores the percentage in
 * activity.spareCount. onResponse and onError then use the server reply and that count to choose
 * between resetting the composer, showing a confirmation dialog, or finishing the activity. Every
 * exit from onResponse and onError releases the orientation lock.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.views.LKDonutProgress;

import app.kast.core.net.callback.ImageUploadCallback;

import org.json.JSONObject;

/**
 * Handles the upload callbacks of the KAST.
 */

class ComposeKastUploadCallback implements ImageUploadCallback {
    /**
     * Source activity.
     */
    final ComposeMessageActivity activity;
    /**
     * Progress view.
     */
    private final LKDonutProgress progressView;

    /**
     * Creates a listener tied to the provided values.
     *
     * @param source source activity
     * @param progress progress view
     */
    ComposeKastUploadCallback(final ComposeMessageActivity source, final LKDonutProgress progress) {
        activity = source;
        progressView = progress;
    }

    @Override
    public void onCancel() {
        activity.findViewById(R.id.newk_upload).setVisibility(View.GONE);
        activity.viewUtils.showToast(activity.getString(R.string.toast_kastcancelled), Toast.LENGTH_LONG);
    }

    @Override
    public void onStart() {
        activity.viewUtils.setOrientationLock(activity.currentActivity, true);
        activity.findViewById(R.id.newk_initialpbar).setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // The maximum of 100 matches the whole-number percentage that onProgress computes.
        progressView.setMax(100);
    }

    @Override
    public void onResponse(final String fileKey, final JSONObject response, final String absoluteURL) {
        // A fallback text that is replaced by the server's status_text when a successful reply
        // carries one.
        String message = activity.currentActivity.getResources().getString(R.string.kast_submit_dialog_msg);
        try {
            if (!response.getBoolean("success")) {
                // A status_value of -1 shows the server's own status_text; the duration 1 equals
                // Toast.LENGTH_LONG. Any other failure shows the generic submit error.
                if (response.getInt("status_value") == -1) {
                    activity.viewUtils.showToast(
                            response.getString("status_text"),
                            1
                    );
                } else {
                    activity.viewUtils.showToast(activity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
                }
                activity.viewUtils.setOrientationLock(activity.currentActivity, false);
                activity.findViewById(R.id.newk_upload).setVisibility(View.GONE);
                // Only a rejection from the server resets the composer; the exception path below
                // leaves the composed content in place.
                activity.resetComposer();
                return;
            }
            // The status update to 4 happens only on a real success. Any JSON exception shows an
            // error and returns before the cleanup below.
            new MessageSender(AppContext.instance).updateSubmitStatus(activity.spareText, 4);
            message = response.optString("status_text", message);
        } catch (Exception e) {
            activity.viewUtils.showToast(activity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
            activity.viewUtils.setOrientationLock(activity.currentActivity, false);
            activity.findViewById(R.id.newk_upload).setVisibility(View.GONE);
            return;
        }
        activity.viewUtils.setOrientationLock(activity.currentActivity, false);
        // The shared upload timestamp and in-progress flag are cleared only after a successful
        // reply, or in onError once the upload had reached 100%.
        AppContext.uploadTimestamp = 0;
        AppContext.uploadInProgress = false;
        // channelType 7 closes the screen at once with no dialog. A missing key reads as 0 and
        // gets the dialog.
        if (activity.channelBundle.getInt("channelType", 0) == 7) {
            activity.currentActivity.finish();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity.currentActivity, R.style.AlertDialogLight);
            builder.setMessage(message);
            builder.setTitle(R.string.kast_submit_dialog_title);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.nw_ok, new ComposeDialogOkListener(this));
            builder.create().show();
            // The local copy is removed right after the dialog is shown, without waiting for OK.
            // The id comes from the localkastId extra and is 0 when that extra is absent.
            new MessageSender(activity.currentActivity).removeLocalKast(activity.getIntent().getLongExtra("localkastId", 0));
        }
    }

    @Override
    public void onError(final String fileKey, final int statusValue, final String errorText, final String absoluteURL) {
        // If every byte was sent before the error, the upload state is cleared, this screen
        // finishes, and HomeActivity opens on "SubscribedChannel" with FLAG_ACTIVITY_CLEAR_TOP
        // instead of showing an error.
        if (activity.spareCount >= 100) {
            activity.viewUtils.setOrientationLock(activity.currentActivity, false);
            AppContext.uploadTimestamp = 0;
            AppContext.uploadInProgress = false;
            activity.currentActivity.finish();
            final Intent intent = new Intent(activity.currentActivity, HomeActivity.class);
            intent.putExtra("FragmentToPlace", "SubscribedChannel");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            activity.viewUtils.showToast(activity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
            activity.viewUtils.setOrientationLock(activity.currentActivity, false);
            activity.findViewById(R.id.newk_upload).setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(final String fileKey, final long currentProgress, final long totalProgress) {

        // Multiplying before dividing keeps precision in long arithmetic: 512 of 2048 bytes gives
        // 51200 / 2048 = 25.
        activity.spareCount = (int) ((currentProgress * 100) / totalProgress);
        progressView.setProgress(activity.spareCount);

        // At 100% the donut gives way to the indeterminate bar and the cancel control is hidden
        // while the server response is awaited.
        if (activity.spareCount >= 100) {
            activity.findViewById(R.id.newk_initialpbar).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.newk_cancelupload).setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        }
    }
}
