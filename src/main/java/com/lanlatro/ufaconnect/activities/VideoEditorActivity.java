/*
 * Receives a picked video's path and the form it belongs to, lets the user send or cancel, and
 * uploads the file to the server as form media. The send button's listener chooses between
 * compressAndPrepare and uploadVideo. Compression writes a new file into the app cache and reports
 * to VideoCompressionListener2. uploadVideo shows a blocking progress dialog from onStart until
 * the server answers or fails. onUploadResponse finishes the activity with the media URL, and only
 * on a success status.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.videocompression.VideoCompressor;

import org.json.JSONObject;

import java.io.File;

import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;

/**
 * Compresses a picked video and uploads it for a form ("AppMediaUpload", file type 2). Extras:
 * "selectedmedia", "formId", "channelId", "uploadtype", "deviceId". The uploaded media's location
 * goes back in the "url" extra with RESULT_OK.
 */
public class VideoEditorActivity extends BaseActivity {

    /**
     * Never left null: a missing extra becomes "", and the file name shown is then empty too.
     */
    String mediaPath = "";
    /**
     * A fresh cache file name on every call, made unique by the current time in ms.
     */
    String compressedPath = "";
    String lastSourcePath = "";
    Boolean compressEnabled = false;

    long formId;
    long channelId;
    int uploadType;
    /**
     * May be null when the extra is missing. It goes into the upload request unchanged.
     */
    String deviceId;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);

        // FLAG_SECURE keeps this window out of screenshots and the recent-apps preview while the
        // app disables screenshots.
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
        // The upload type defaults to 3 when the caller sends none.
        uploadType = intent.getIntExtra("uploadtype", 3);
        deviceId = intent.getStringExtra("deviceId");

        // The compression progress views stay hidden until a compression starts.
        findViewById(R.id.cprogress).setVisibility(View.GONE);
        findViewById(R.id.cmpress_status).setVisibility(View.GONE);
        findViewById(R.id.progressprcent).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.file_Name)).setText(new File(mediaPath).getName());

        findViewById(R.id.video_editor_send).setOnClickListener(new VideoEditorClickListener2(this));
        findViewById(R.id.video_editor_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** Compresses into the cache; VideoCompressionListener2 uploads the result. */
    void compressAndPrepare() {
        compressedPath = new File(getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        VideoCompressor.compressVideo(mediaPath, compressedPath, new VideoCompressionListener2(this));
    }

    /** A compressed video still over the limit is not sent. */
    void onVideoReady(String path) {
        AppContext.instance.coreManager.showToast(getString(R.string.toast_maxsize) + " 16Mb", Toast.LENGTH_LONG);
    }

    /** The file must exist and be at most 16 MB. */
    boolean validateMediaSize() {
        return AudioEditorActivity.checkMediaFile(this, mediaPath);
    }

    void uploadVideo() {
        try {
            // The arguments go as device id, file type 2, upload type, server channel id and form
            // id. The file sent is the one at mediaPath.
            new ServerRequest(this, false, AudioEditorActivity.mediaUploadRequest(deviceId, 2, uploadType, channelId, formId),
                    new File(mediaPath), new ImageUploadCallback() {
                @Override
                public void onStart() {
                    // The dialog is created here, so onResponse and onError rely on onStart having
                    // run before them.
                    progressDialog = new ProgressDialog(VideoEditorActivity.this);
                    progressDialog.setMessage("Please wait");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                public void onProgress(String command, long done, long total) {
                }

                @Override
                public void onResponse(String command, JSONObject result, String arg) {
                    progressDialog.dismiss();
                    onUploadResponse(result);
                }

                @Override
                public void onError(String command, int code, String message, String arg) {
                    progressDialog.dismiss();
                    // An error only informs the user. The activity stays open, so Send can be
                    // tried again.
                    AppContext.instance.coreManager.showToast(message, Toast.LENGTH_LONG);
                }
            }).execute();
        } catch (Exception e) {
            // Any failure while building or starting the request lands here, with no dialog to
            // dismiss.
            AppContext.instance.coreManager.showToast("Error or sending media", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onBackPressed() {
        // A compression still running is stopped at its next step.
        compressEnabled = false;
        super.onBackPressed();
    }

    void onUploadResponse(JSONObject result) {
        // Status 1 means the file was stored, and "data" then holds the URL handed back to the
        // caller. Any other status shows the server's text and keeps the screen open.
        if (result.optInt("status_value", 0) == 1) {
            Intent data = new Intent();
            data.putExtra("url", result.optString("data"));
            setResult(RESULT_OK, data);
            finish();
        } else {
            AppContext.instance.coreManager.showToast(result.optString("status_text"), Toast.LENGTH_LONG);
        }
    }
}
