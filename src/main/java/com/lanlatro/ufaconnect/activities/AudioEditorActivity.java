/*
 * Shows a picked audio file's name and uploads it to a form. onCreate reads the extras and wires
 * the send and cancel buttons to listener classes that receive the activity. saveAudio validates
 * the file and shows a progress view. It then sends the file with a request built by
 * mediaUploadRequest; the callback hides the progress and passes the server's reply to
 * handleResponse, which sets the result and closes the screen. The back key takes the same path
 * with a null reply. The two static helpers take every input as an argument and read no activity
 * state.
 */
package com.lanlatro.ufaconnect.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;

/**
 * Uploads a picked audio file for a form ("AppMediaUpload", file type 3). Extras: "selectedmedia",
 * "formId", "channelId", "uploadtype", "deviceId". The uploaded media's location goes back in the
 * "url" extra with RESULT_OK.
 */
public class AudioEditorActivity extends BaseActivity {

    /** Upload limit of the media editors: 16 MB. */
    static final long MAX_SIZE = 16777216L;

    /**
     * Never null after onCreate: a missing extra becomes "", so new File(mediaPath).getName()
     * gives an empty name instead of failing.
     */
    String mediaPath = "";
    long formId;
    long channelId;
    int uploadType;
    String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_editor);

        // With the setting at 1, FLAG_SECURE keeps the window out of screenshots and off
        // non-secure displays.
        if (AppSettings.screenshotDisabled == 1 && android.os.Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Intent intent = getIntent();
        mediaPath = intent.getStringExtra("selectedmedia");
        if (mediaPath == null) {
            mediaPath = "";
        }
        formId = intent.getLongExtra("formId", 0);
        channelId = intent.getLongExtra("channelId", 0);
        // uploadType falls back to 3 when the extra is missing; formId and channelId fall back to
        // 0.
        uploadType = intent.getIntExtra("uploadtype", 3);
        // May be null; JSONObject.put with a null value drops the key, so "deviceid" is then
        // absent from the request.
        deviceId = intent.getStringExtra("deviceId");

        ((TextView) findViewById(R.id.file_Name)).setText(new File(mediaPath).getName());
        findViewById(R.id.audio_editor_send).setOnClickListener(new AudioEditorClickListener2(this));
        findViewById(R.id.audio_editor_cancel).setOnClickListener(new AudioEditorClickListener(this));
    }

    /** Reading the picked file needs storage access; without it the request is made. */
    boolean checkPermission() {
        // Returns true only when access is already granted; request code 103 links the system's
        // answer to onRequestPermissionsResult below.
        return new PermissionHelper(this, Manifest.permission.READ_EXTERNAL_STORAGE, 103).ensurePermission();
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(reqCode, permissions, grantResults);
        // A single granted result runs the upload directly; a denial or an empty result does
        // nothing.
        if (reqCode == 103 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveAudio();
        }
    }

    /** The file must exist and be at most 16 MB; otherwise the user is told why it is not sent. */
    static boolean checkMediaFile(Context context, String path) {
        File file = new File(path);
        // Each failure shows its own toast and returns false, so callers only need to stop.
        if (!file.exists()) {
            AppContext.instance.coreManager.showToast("Error or sending media", Toast.LENGTH_LONG);
            return false;
        }
        // The limit is inclusive: a file of exactly 16777216 bytes passes, and one more byte
        // fails.
        if (file.length() > MAX_SIZE) {
            AppContext.instance.coreManager.showToast(context.getString(R.string.toast_maxsize) + " 16Mb", Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    /** The "AppMediaUpload" request for a form's media file (file type 1 image, 2 video, 3 audio). */
    static String mediaUploadRequest(String deviceId, int fileType, int uploadType, long channelId, long formId) throws JSONException {
        // Parameters nest under "MobParam", with the command name at the top level; deviceId "d1",
        // file type 3, upload type 3, channel 5 and form 9 give
        // {"_mob_command":"AppMediaUpload","MobParam":{"deviceid":"d1","filetype":3,"uploadtype":3,"channelid":5,"formid":9}}.
        JSONObject params = new JSONObject();
        params.put("deviceid", deviceId);
        params.put("filetype", fileType);
        params.put("uploadtype", uploadType);
        params.put("channelid", channelId);
        params.put("formid", formId);
        JSONObject request = new JSONObject();
        request.put("_mob_command", "AppMediaUpload");
        request.put("MobParam", params);
        return request.toString();
    }

    /** Uploads the file when it exists and is at most 16 MB. */
    void saveAudio() {
        // No progress or request on an invalid file; checkMediaFile has already told the user why.
        if (!checkMediaFile(this, mediaPath)) {
            return;
        }
        File file = new File(mediaPath);
        // Every outcome hides this again: a reply, an error callback, or an exception while
        // building or starting the request.
        findViewById(R.id.bg_progress).setVisibility(View.VISIBLE);
        try {
            new ServerRequest(this, false, mediaUploadRequest(deviceId, 3, uploadType, channelId, formId), file, new ImageUploadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String command, long done, long total) {
                }

                @Override
                public void onResponse(String command, JSONObject response, String arg) {
                    findViewById(R.id.bg_progress).setVisibility(View.GONE);
                    handleResponse(response);
                }

                @Override
                public void onError(String command, int code, String message, String arg) {
                    findViewById(R.id.bg_progress).setVisibility(View.GONE);
                    AppContext.instance.coreManager.showToast(message, Toast.LENGTH_LONG);
                }
            }).execute();
        } catch (Exception e) {
            // An exception here only removes the progress view; no message is shown.
            findViewById(R.id.bg_progress).setVisibility(View.GONE);
        }
    }

    /**
     * A null response means cancel and ends the screen without a result; a failed upload shows the
     * server's text and stays open.
     */
    void handleResponse(JSONObject response) {
        if (response != null) {
            // Any status_value other than 1, including a missing one (optInt gives 0), counts as
            // failure: the server's text is shown and the screen stays open.
            if (response.optInt("status_value", 0) != 1) {
                AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_LONG);
                return;
            }
            Intent data = new Intent();
            // The reply's "data" becomes the "url" extra; optString gives "" when it is missing.
            data.putExtra("url", response.optString("data"));
            setResult(RESULT_OK, data);
        }
        // Reached both after a successful upload and for a null reply.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never sets a result, so the caller receives RESULT_CANCELED.
        handleResponse((JSONObject) null);
    }
}
