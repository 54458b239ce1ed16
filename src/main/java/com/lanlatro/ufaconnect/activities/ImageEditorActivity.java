/*
 * Shows one picked image with a crop control and uploads it for a form. The intent extras fill the
 * fields once in onCreate. mediaPath is the state shared by the other methods: a successful crop
 * in onActivityResult replaces it, and uploadMedia reads whatever path it holds at that moment, so
 * an image cropped before sending is uploaded as the cropped copy. uploadMedia compresses the
 * image to a cache file and hands it to a ServerRequest, and finishWithResult ends the screen with
 * or without a result.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.ImageProcessor;
import com.lanlatro.ufaconnect.views.MediaItemView;

import org.json.JSONObject;

import java.io.File;

import app.kast.core.net.request.ServerRequest;

/**
 * Shows a picked image and uploads it for a form ("AppMediaUpload", file type 1). Extras:
 * "selectedmedia" (path), "formId", "channelId", "uploadtype", "deviceId". The uploaded media's
 * location goes back in the "url" extra with RESULT_OK.
 */
public class ImageEditorActivity extends BaseActivity {

    /**
     * Starts as the "selectedmedia" extra and is replaced by each successful crop, so it always
     * names the newest version of the image.
     */
    String mediaPath;
    long formId;
    long channelId;
    int uploadType;
    String deviceId;
    MediaItemView imagePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);

        // FLAG_SECURE blocks screenshots of this window, and it is set only when the app setting
        // equals 1; the API 11 check keeps the call off older platforms.
        if (AppSettings.screenshotDisabled == 1 && android.os.Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Intent intent = getIntent();
        mediaPath = intent.getStringExtra("selectedmedia");
        // Missing ids default to 0, and a missing upload type defaults to 3, the same value
        // IntroFormActivity always sends.
        formId = intent.getLongExtra("formId", 0);
        channelId = intent.getLongExtra("channelId", 0);
        uploadType = intent.getIntExtra("uploadtype", 3);
        deviceId = intent.getStringExtra("deviceId");

        // The progress overlay stays hidden until uploadMedia starts a send.
        findViewById(R.id.bg_progress).setVisibility(View.GONE);
        ViewUtils.applyViewStyle(findViewById(R.id.image_editor_cancel), 3);
        ViewUtils.applyViewStyle(findViewById(R.id.image_editor_send), 3);
        findViewById(R.id.image_editor_cancel).setOnClickListener(new ImageEditorSaveClickListener(this));
        findViewById(R.id.image_editor_send).setOnClickListener(new ImageEditorApplyClickListener(this));

        imagePlayer = new MediaItemView(this, findViewById(R.id.image_player), mediaPath);
        imagePlayer.loadThumbnail();
        // The crop control must exist before a crop can start; its result returns through
        // onActivityResult with Crop.REQUEST_CROP.
        imagePlayer.setCropVisible(true);
    }

    /** The crop library's answer: the cropped copy is shown and becomes the image to upload. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // The crop output comes back as a Uri, and its file path replaces mediaPath so that a
            // later upload sends the cropped file.
            mediaPath = Crop.getOutput(data).getPath();
            imagePlayer.setMediaPath(mediaPath, false, "");
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR) {
            // A crop error leaves mediaPath unchanged, so the original image can still be sent.
            Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The image is resized into the cache before it is sent. The answer comes to
     * ImageEditorUploadListener.
     */
    void uploadMedia() {
        // A null path or a file no longer on disk ends the call here with a toast, before the
        // progress overlay is shown.
        if (mediaPath == null || !new File(mediaPath).exists()) {
            AppContext.instance.coreManager.showToast("Error or sending media", Toast.LENGTH_LONG);
            return;
        }
        findViewById(R.id.bg_progress).setVisibility(View.VISIBLE);
        try {
            // Each attempt writes its own file, for example upload_1700000000000.jpeg, so a retry
            // never overwrites an earlier compressed copy.
            File out = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpeg");
            new ImageProcessor(this).compressImage(mediaPath, out.getAbsolutePath());

            // The request body comes from the audio editor's builder with file type 1, so both
            // editors send the same request shape. The compressed cache file is sent, not the
            // original.
            new ServerRequest(this, false, AudioEditorActivity.mediaUploadRequest(deviceId, 1, uploadType, channelId, formId), out,
                    new ImageEditorUploadListener(this)).execute();
        } catch (Exception e) {
            // Only failures in compressing or in building the request land here; failures after
            // execute() are reported to the upload listener instead.
            findViewById(R.id.bg_progress).setVisibility(View.GONE);
            AppContext.instance.coreManager.showToast("Error or sending media", Toast.LENGTH_LONG);
        }
    }

    /** A null answer means cancel: the screen ends without a result. */
    void finishWithResult(JSONObject result) {
        if (result != null) {
            Intent data = new Intent();
            // optString gives "" when "data" is missing, so RESULT_OK can carry an empty url;
            // IntroFormActivity ignores an empty one.
            data.putExtra("url", result.optString("data"));
            setResult(RESULT_OK, data);
        }
        // The screen finishes in both cases; without setResult the caller receives
        // RESULT_CANCELED.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as cancel, so the caller gets no url.
        finishWithResult((JSONObject) null);
    }
}
