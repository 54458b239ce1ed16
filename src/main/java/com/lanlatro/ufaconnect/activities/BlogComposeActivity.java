/*
 * Composes a store-channel post. onCreate sets up the toolbar, wires the four attach buttons to
 * listener classes that receive the activity, wires the post button to post, and starts with no
 * attachment. The picker methods launch other screens with request codes. onActivityResult turns
 * each returned item into a file path in mediaPath and calls showAttachment with the matching
 * kind. showAttachment records that kind in mediaType and switches the visible views. post checks
 * the title and network, builds the request, and uploads it with the file only while an attachment
 * is shown.
 */
package com.lanlatro.ufaconnect.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.ImageProcessor;
import com.lanlatro.ufaconnect.utils.PermissionHelper;
import com.lanlatro.ufaconnect.videocompression.VideoPathResolver;
import com.lanlatro.ufaconnect.views.MediaItemView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;

/**
 * Writes a post for a store channel ("channelname", "channelid"): title, text, link and one
 * optional attachment (photo, video, audio or document). It is sent with
 * "ContentSendContentMessage"; a sent post ends the screen with RESULT_OK.
 */
public class BlogComposeActivity extends BaseActivity {

    /**
     * Each request code routes a returned result to one branch of onActivityResult; captureImage's
     * camera permission uses its own code, 105.
     */
    static final int REQ_CAMERA = 1017;
    static final int REQ_DOCUMENT = 1019;
    static final int REQ_AUDIO = 1020;
    static final int REQ_VIDEO = 1021;

    long channelId;
    String channelName = "";
    /**
     * Holds the last picked file's path; showAttachment(0) does not clear it, so it can be
     * non-empty while no attachment is shown.
     */
    String mediaPath = "";
    /**
     * 0 for none, or 1 to 4 as described at showAttachment; sent as "mediatype" only when an
     * attachment is shown.
     */
    int mediaType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_compose);

        channelName = getIntent().getStringExtra("channelname");
        channelId = getIntent().getLongExtra("channelid", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.newb_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The default title is emptied so the channel name shows only in the custom title view.
        getSupportActionBar().setTitle("");
        TextView title = (TextView) findViewById(R.id.newb_toolbar_title);
        title.setText(channelName);
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        findViewById(R.id.newb_camera).setOnClickListener(new BlogComposeCancelListener(this));
        findViewById(R.id.newb_video).setOnClickListener(new BlogComposePostListener(this));
        findViewById(R.id.newb_audio).setOnClickListener(new BlogComposeLaunchListener(this));
        findViewById(R.id.newb_document).setOnClickListener(new BlogComposeSaveListener(this));
        findViewById(R.id.newb_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });

        // Starts in the empty state: attach buttons shown, all players and the remove button
        // hidden.
        showAttachment(0);
    }

    void captureImage() {
        // ensurePermission returns false while the camera is not yet granted, and then this tap
        // opens nothing.
        if (new PermissionHelper(this, Manifest.permission.CAMERA, 105).ensurePermission()) {
            // With no EXTRA_OUTPUT, the camera returns a small bitmap in the "data" extra, which
            // onActivityResult reads.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA);
        }
    }

    void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQ_VIDEO);
    }

    void pickAudio() {
        // Picks from the external audio store; the returned address is read through the
        // Audio.Media.DATA column.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), REQ_AUDIO);
    }

    void pickDocument() {
        // The document browser's reply is read as data.getData() through the Files DATA column.
        startActivityForResult(new Intent(this, DocBrowserActivity.class), REQ_DOCUMENT);
    }

    /**
     * Shows the player of the attached kind (1 photo, 2 video, 3 audio, 4 document) with its remove
     * button, or the attach buttons when type is 0.
     */
    void showAttachment(int type) {
        // Stored first, so post sends the kind now on screen.
        mediaType = type;
        findViewById(R.id.image_player).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.video_player).setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.audio_player).setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.pdf_player).setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        // The remove button and the attach area are always in opposite states.
        findViewById(R.id.newb_removebtn).setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.newb_attachmedia).setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        // The remove listener is replaced on every call to match the current kind; type 0 leaves
        // the old listener on the hidden button.
        View remove = findViewById(R.id.newb_removebtn);
        switch (type) {
            case 1:
                remove.setOnClickListener(new BlogComposeImageClearListener(this));
                // Only photos get a thumbnail loaded here.
                MediaItemView image = new MediaItemView(this, findViewById(R.id.image_player), mediaPath);
                image.loadThumbnail();
                break;
            case 2:
                remove.setOnClickListener(new BlogComposeVideoClearListener(this));
                break;
            case 3:
                remove.setOnClickListener(new BlogComposeAttachResetListener(this));
                break;
            case 4:
                remove.setOnClickListener(new BlogPdfRemoveClickListener(this));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the current attachment as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // If a resolver throws, mediaPath is not assigned and the screen keeps its previous
        // attachment; only a generic toast shows.
        try {
            switch (requestCode) {
                case REQ_CAMERA:
                    // The camera bitmap is written to the cache, and that file becomes the
                    // attachment.
                    mediaPath = new ImageProcessor(this).saveBitmapToCache((Bitmap) data.getExtras().get("data"));
                    showAttachment(1);
                    break;
                case REQ_VIDEO:
                    mediaPath = VideoPathResolver.resolvePath(this, data.getData());
                    showAttachment(2);
                    break;
                case REQ_AUDIO:
                    mediaPath = pathOf(this, data.getData(), MediaStore.Audio.Media.DATA);
                    showAttachment(3);
                    break;
                case REQ_DOCUMENT:
                    mediaPath = pathOf(this, data.getData(), MediaStore.Files.FileColumns.DATA);
                    showAttachment(4);
                    break;
            }
        } catch (Exception e) {
            AppContext.instance.coreManager.showToast("Something went wrong", Toast.LENGTH_SHORT);
        }
    }

    /** The file behind a picked content address as the column names it, or the address's own path. */
    static String pathOf(Context context, Uri uri, String column) {
        String path = null;
        // Asks only for the one column; a null cursor or an empty result falls back to the
        // address's own path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(column));
            }
            cursor.close();
        }
        return path != null ? path : uri.getPath();
    }

    /**
     * A post needs a title. The attachment goes only while its player shows (the remove buttons
     * bring the attach buttons back).
     */
    void post() {
        EditText titleField = (EditText) findViewById(R.id.newb_title);
        // Trimmed, so a title of only spaces counts as empty.
        String title = titleField.getText().toString().trim();
        if (title.isEmpty()) {
            titleField.setError(getString(R.string.mandotory));
            return;
        }
        // Without a network, nothing is built or sent.
        if (!AppContext.instance.coreManager.isNetworkConnected()) {
            AppContext.instance.coreManager.showToast(getString(R.string.check_network), Toast.LENGTH_SHORT);
            return;
        }
        // After a photo is picked and removed, the attach area shows again, so attached is false
        // even with mediaPath set: mediatype goes as 0 and no file is sent.
        boolean attached = findViewById(R.id.newb_attachmedia).getVisibility() != View.VISIBLE && !mediaPath.isEmpty();
        try {
            JSONObject param = new JSONObject();
            param.put("deviceid", AppContext.instance.coreManager.deviceId);
            // channelid is sent as a string, unlike the numeric formid and kastid.
            param.put("channelid", Long.toString(channelId));
            param.put("msgtitle", title);
            // Only the body passes through sanitizeXml; the title and link go as typed.
            param.put("msgbody", AppContext.instance.sanitizeXml(((EditText) findViewById(R.id.newb_body)).getText().toString()));
            // Fields this screen does not collect are sent as fixed empty strings or zeros.
            param.put("creditsource", "");
            param.put("creditsourceurl", ((EditText) findViewById(R.id.newb_url)).getText().toString().trim());
            param.put("callbacknumber", "");
            param.put("callbackcc", "");
            param.put("lat", "");
            param.put("log", "");
            param.put("is_kastlater", 0);
            param.put("schedule_time", "");
            param.put("mediatype", attached ? mediaType : 0);
            param.put("formid", 0);
            param.put("kastid", 0);
            param.put("createnew", 1);
            JSONObject request = new JSONObject();
            request.put("_mob_command", "ContentSendContentMessage");
            request.put("MobParam", param);

            findViewById(R.id.bg_progress).setVisibility(View.VISIBLE);
            // Post stays disabled while the request runs, which prevents a double send; both
            // callbacks enable it again.
            findViewById(R.id.newb_post).setEnabled(false);
            new ServerRequest(this, false, request.toString(), attached ? new File(mediaPath) : null, new ImageUploadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String command, long done, long total) {
                }

                @Override
                public void onResponse(String command, JSONObject response, String arg) {
                    findViewById(R.id.bg_progress).setVisibility(View.GONE);
                    findViewById(R.id.newb_post).setEnabled(true);
                    // The server's text shows for every reply; only status_value 1 sets RESULT_OK
                    // and closes, and a missing status counts as 0.
                    AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_SHORT);
                    if (response.optInt("status_value") == 1) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onError(String command, int code, String message, String arg) {
                    findViewById(R.id.bg_progress).setVisibility(View.GONE);
                    findViewById(R.id.newb_post).setEnabled(true);
                    AppContext.instance.coreManager.showToast(getString(R.string.toast_errorsubmit), Toast.LENGTH_SHORT);
                }
            }).execute();
        } catch (JSONException e) {
            // A JSONException can only come from building the request, before the progress view is
            // shown.
            AppContext.instance.coreManager.showToast(getString(R.string.toast_errorsubmit), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
