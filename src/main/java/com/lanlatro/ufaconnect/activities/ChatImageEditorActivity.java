/*
 * Lets the user preview, crop and send one image, either into a chat thread or as a comment on a
 * kast. onCreate reads the target thread, reply and location details from the launching intent,
 * shows the image in a MediaItemView and wires the cancel and send buttons. Picked or cropped
 * images come back through onActivityResult, which points filePath at a working copy under the
 * app's LK/imageprocesser folder. On send, a chat message row is inserted first so that its id can
 * name the compressed file saved under LK/Chat/<thread>, and the activity then finishes with the
 * thread id in its result.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.ImageProcessor;
import com.lanlatro.ufaconnect.utils.MediaHelper;
import com.lanlatro.ufaconnect.views.MediaItemView;
import app.feed.ChatMessage;
import app.kast.core.net.request.ServerRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatImageEditorActivity extends BaseActivity {

    /**
     * Set to this in onCreate and used as the Context for every helper (MessageSender,
     * MediaHelper, ImageProcessor).
     */
    public Activity activity;
    /**
     * Path of the image that will be sent; each crop or captured bitmap replaces it, so sendImage
     * always uses the latest edit.
     */
    public String filePath;
    public Typeface iconTypeface;
    public String threadId;
    public long kastId;
    public long channelId;
    public int threadType;
    /**
     * Local thread id from the intent; 0 means no thread exists yet, and sendImage then creates
     * one and stores it here so finishWithResult can return it.
     */
    public long pThreadId;
    public long serverKastId;
    public long serverChannelId;
    public String destDid;
    public boolean imageEdited = false;
    /**
     * Reply details from the intent, passed unchanged to insertMessage so the image is stored as a
     * reply when they are set.
     */
    String replyFrom = "",replyText = "",replyId = "";
    int replyType;
    boolean isKastComment;
    /**
     * When true, onCreate hides the editor and sends at once, and sendImage uses the MediaHelper
     * constructor that takes the coordinates.
     */
    boolean fromLocation = false;
    MediaItemView imagePlayer;
    /**
     * A non-empty latitude switches the inserted message's content type from 1 to 5.
     */
    String latitude,longitude;

    /**
     * Compresses filePath into LK/Chat/<pThreadId>/<fileName>.jpeg and returns the new file's
     * length in bytes, or 0 if any step throws. For example, message id 42 in thread 7 gives
     * files/LK/Chat/7/42.jpeg. The callers rely on this naming, because ChatMediaPlayerActivity
     * rebuilds the same path to show the image.
     */
    public long saveImageToChat(String fileName, Long pThreadId) {
        long imageSize = 0;
        try {
            // Each level is created separately because mkdir makes only one directory and fails
            // when the parent is missing.
            File dirs = new File(activity.getFilesDir(), "/LK");
            if (!dirs.exists())
                dirs.mkdir();
            dirs = new File(activity.getFilesDir(), "/LK/Chat");
            if (!dirs.exists())
                dirs.mkdir();
            dirs = new File(activity.getFilesDir(), "/LK/Chat/" + pThreadId);
            if (!dirs.exists())
                dirs.mkdir();
            String avatarPath = activity.getFilesDir() + "/LK/Chat/" + pThreadId + "/" + fileName + ".jpeg";
            File testFile = new File(avatarPath);
            // Removes any earlier file with this name so the compressed output starts fresh.
            if (testFile.exists())
                testFile.delete();

            File f = new File(dirs, fileName + ".jpeg");

            new ImageProcessor(activity).compressImage(this.filePath,
                    f.getAbsolutePath());

            // The working folder is cleared only after compressImage, because filePath may point
            // into it; clearing it earlier would delete the source.
            File localPath = new File(getApplicationContext().getFilesDir()
                    + "/LK/imageprocesser");
            if (localPath.exists()) {
                for (File f2 : localPath.listFiles()) {
                    if (f2.exists()) {
                        f2.delete();
                    }
                }
            }
            // Measured after compression and cleanup, so the size recorded for the message is that
            // of the stored file.
            imageSize = f.length();
        } catch (Exception e) {
            imageSize = 0;
        }
        return imageSize;
    }

    /**
     * Starts the Crop library with a square aspect ratio. The output file is named by the current
     * time in milliseconds inside LK/imageprocesser, and the source goes through
     * MediaHelper.processImageForUpload first. The result arrives in onActivityResult under
     * Crop.REQUEST_CROP.
     */
    private void startCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(this.getFilesDir()+"/LK/imageprocesser", Long
                .toString(System.currentTimeMillis())
                + ".jpeg"));
        Crop croper = Crop.of(new MediaHelper(activity).processImageForUpload(source,false), destination);
        croper.asSquare();
        croper.start(this);
    }

    /**
     * On success, takes the segment after the last "/LK/imageprocesser/" in the output URI as the
     * file name and rebuilds an absolute path under getFilesDir(). For example,
     * ".../LK/imageprocesser/123.jpeg" yields 123.jpeg. On Crop.RESULT_ERROR a toast shows the
     * error; any other code, such as a cancel, keeps the current image.
     */
    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            String destFileName = Crop.getOutput(result).toString().split("/LK/imageprocesser/")[Crop.getOutput(result).toString().split("/LK/imageprocesser/").length-1];

            String path = getFilesDir()+"/LK/imageprocesser/"+destFileName;
            imagePlayer.setMediaPath(path, false, "");
            this.filePath = path;
            imageEdited = true;

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row. The finally block closes the cursor even when getColumnIndexOrThrow throws.
     */
    private String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Resolves the picked image to a path and then hands it to the system crop activity under
     * request code 4, which onActivityResult handles.
     */
    public void onImagePicked(Intent intent) {

        Uri selectedMedia = intent.getData();

        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = this.getContentResolver().query(
                selectedMedia, filePathColumn, null, null, null);
        // The cursor is used without checking it for null.
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // Falls back to the URI's own path when the query returns no row or has no DATA column.
        if (cursor.moveToFirst() && columnIndex >= 0)
            this.filePath = cursor.getString(columnIndex);
        else
            this.filePath = selectedMedia.getPath();
        cursor.close();

        if (!this.filePath.isEmpty()) {
            try {
                // "return-data" asks the crop app to put the result bitmap in the "data" extra,
                // which the request-4 branch of onActivityResult reads when the result has no URI.
                // A failure to start the intent is ignored, which leaves filePath set to the
                // uncropped image.
                Intent c = new Intent("com.android.camera.action.CROP");
                c.setDataAndType(Uri.fromFile(new File(this.filePath)), "image/*");
                c.putExtra("crop", "true");

                c.putExtra("scale", true);
                c.putExtra("return-data", true);

                startActivityForResult(c, 4);
            } catch (Exception e) {
            }
        }
    }

    /**
     * With isOK, sets result code 5 with the possibly newly created pthreadid so the caller can
     * find the thread. Otherwise it finishes without calling setResult, so the caller receives
     * Activity.RESULT_CANCELED.
     */
    public void finishWithResult(boolean isOK) {
        if(isOK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("pthreadid", pThreadId);
            int okResult = 5;
            setResult(okResult, returnIntent);
            finish();
        }
        else {
            finish();
        }
    }

        /**
         * The chat branch has a required order: create the thread if needed, insert the message to
         * obtain its id, save the image under that id, record the media name and size, reread the
         * row, then hand it to MediaHelper. The kast-comment branch instead uploads the original
         * file with a JSON command and leaves the reply to ChatImageCommentCallback.
         */
        public void sendImage(){
            if(!isKastComment) {
                // Shows the progress overlay; in the chat branch it stays up until the activity
                // finishes.
                findViewById(R.id.bg_progress).setVisibility(View.VISIBLE);

                if (pThreadId == 0) {

                    pThreadId = new MessageSender(activity).createThread(kastId, channelId, destDid, threadType);

                }
                // Unique message id made from milliseconds and user id, for example "1234_56".
                String msgUID = System.currentTimeMillis() + "_" + AppContext.instance.coreManager.userId;
                Integer messageContentType = 1;
                if(latitude != null && !latitude.equals(""))
                    messageContentType = 5;
                // Inserted with empty content and no media path. The media name is filled in once
                // the file exists, because the name depends on this returned id.
                long messageId = new MessageSender(activity).insertMessage(pThreadId, "", messageContentType, 2, 0, msgUID, 0, "", "", replyFrom, replyText, replyId, replyType,latitude,longitude);
                long imgLenght = saveImageToChat(Long.toString(messageId), pThreadId);


                // The name messageId + ".jpeg" matches the file saveImageToChat just wrote. The
                // size is 0 if compression failed.
                new MessageSender(activity).updateMessageMedia(messageId + ".jpeg", imgLenght, messageId);

                Cursor cursor = new MessageSender(activity).getMessageCursor(messageId);
                // The ChatMessage constructor takes these columns by position, so any column added
                // here must keep the same order as the constructor's parameters.
                ChatMessage msg = new ChatMessage(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getLong(cursor.getColumnIndex("PThreadID")), cursor.getInt(cursor.getColumnIndex("MessageContentType")), cursor.getString(cursor.getColumnIndex("MessageContent")), cursor.getString(cursor.getColumnIndex("MessageReplyFrom")), cursor.getString(cursor.getColumnIndex("MessageReplyText")), cursor.getString(cursor.getColumnIndex("MessageReplyId")), cursor.getInt(cursor.getColumnIndex("MessageTextType")), cursor.getInt(cursor.getColumnIndex("ReplyMediaDownloadStatus")), cursor.getString(cursor.getColumnIndex("MsgFromName")), cursor.getString(cursor.getColumnIndex("MsgFromNo")), cursor.getString(cursor.getColumnIndex("MsgFromPhoto")), cursor.getString(cursor.getColumnIndex("CreatedDate")), cursor.getString(cursor.getColumnIndex("ReceivedDate")), cursor.getString(cursor.getColumnIndex("MediaPath")), cursor.getInt(cursor.getColumnIndex("FromUserType")), cursor.getInt(cursor.getColumnIndex("IsRead")), cursor.getString(cursor.getColumnIndex("MessageUID")), cursor.getInt(cursor.getColumnIndex("MessageDelveryStatus")), cursor.getInt(cursor.getColumnIndex("IsMyMsg")), cursor.getInt(cursor.getColumnIndex("SysMsgType")), cursor.getInt(cursor.getColumnIndex("MediaDLStatus")), cursor.getInt(cursor.getColumnIndex("IsPreviewMedia")), cursor.getInt(cursor.getColumnIndex("MediaSize")), cursor.getInt(cursor.getColumnIndex("MediaStreamingType")), cursor.getInt(cursor.getColumnIndex("ThreadType")), cursor.getInt(cursor.getColumnIndex("MediaUploadStatus")), cursor.getString(cursor.getColumnIndex("MediaURL")), cursor.getLong(cursor.getColumnIndex("MediaDuration")), cursor.getString(cursor.getColumnIndex("MsgFromDID")), cursor.getInt(cursor.getColumnIndex("ChatDeleteType")), cursor.getString(cursor.getColumnIndex("ChatDeleteBy")),cursor.getString(cursor.getColumnIndex("ShareLocationLatitude")),cursor.getString(cursor.getColumnIndex("ShareLocationLongitude")));
                cursor.close();
                if(fromLocation){
                    new MediaHelper(activity,latitude,longitude).startImageDownload(msg, null);
                }else {
                    new MediaHelper(activity).startImageDownload(msg, null);
                }
                // Finishes only after the message row and file exist, so the caller sees a
                // complete message.
                finishWithResult(true);
            }
            else {
                try {
                    File file = new File(filePath);
                    JSONObject param = new JSONObject();
                    param.put("commenttype", 1);
                    param.put("kastid", kastId);
                    param.put("commentedbytype", 1);
                    param.put("commentedby", AppContext.instance.coreManager.userId);
                    param.put("parentid", 0);
                    param.put("commentcontent", "");

                    JSONObject jobj = new JSONObject();
                    jobj.put("_mob_command", "CommentsInsertKastComments");
                    jobj.put("MobParam", param);

                    // The file is sent from filePath as it stands, without the compression used
                    // for chat images.
                    ServerRequest req = new ServerRequest(getApplicationContext(), false, jobj.toString(), file, new ChatImageCommentCallback(this));
                    req.execute();


                } catch (JSONException e) {
                }
            }

        }

    /**
     * Applies view style 3 and attaches a listener that holds this activity.
     */
    public void setupCancelButton() {
        ViewUtils.applyViewStyle(findViewById(R.id.image_editor_cancel),
                3);

        View button = findViewById(R.id.image_editor_cancel);
        button.setOnClickListener(new ChatImageEditorClickListener(this));
    }

    /**
     * Same styling as the cancel button; the send listener holds this activity.
     */
    public void setupSendButton() {
        ViewUtils.applyViewStyle(findViewById(R.id.image_editor_send),
                3);

        View button = findViewById(R.id.image_editor_send);
        button.setOnClickListener(new ChatImageEditorClickListener2(this));
    }

    /**
     * Builds the preview on the current filePath. It must run before any crop result arrives,
     * since onActivityResult calls imagePlayer.setMediaPath.
     */
    public void setupImagePlayer() {
        findViewById(R.id.image_player).setVisibility(View.VISIBLE);
        imagePlayer = new MediaItemView(this, findViewById(R.id.image_player), this.filePath);
        imagePlayer.loadThumbnail();
        imagePlayer.setCropVisible(true);
        imagePlayer.setFavoriteVisible(true);
        imagePlayer.cropSquare = false;

    }

    /**
     * Handles three flows: Crop library pick and crop codes, request 1 (a picked image that goes
     * to onImagePicked), and request 4 (the system crop started there). The whole body is wrapped
     * so that any exception leaves the current image unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent deliveredData) {
        super.onActivityResult(requestCode, resultCode, deliveredData);

        try {

            String photoPath = "";

            switch (requestCode) {
                case Crop.REQUEST_PICK:
                    if (resultCode == RESULT_OK) {
                        startCrop(deliveredData.getData());
                    }
                    break;
                case Crop.REQUEST_CROP:
                    handleCropResult(resultCode, deliveredData);
                    break;
            }
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK && deliveredData != null) {
                    onImagePicked(deliveredData);
                }
            }
            else if (requestCode == 4 && resultCode == RESULT_OK && deliveredData != null) {
                // A request-4 result carries either a URI, resolved through MediaStore, or a
                // bitmap in the "data" extra that is written to a new JPEG.
                Bitmap photo = null;
                Uri filePath = deliveredData.getData();
                if (filePath != null) {
                    photoPath = getRealPathFromUri(filePath);
                    imagePlayer.setMediaPath(photoPath, false, "");
                    this.filePath = photoPath;
                } else {
                    photo = (Bitmap) deliveredData.getExtras().getParcelable("data");

                    File mediaStorageDir = new File(getApplicationContext()
                            .getFilesDir() + "/LK/imageprocesser");
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdir();
                    }
                    // Millisecond name, for example 1234.jpeg, kept under the same working folder
                    // that saveImageToChat clears later.
                    String imageName = System.currentTimeMillis() + ".jpeg";
                    photoPath = getApplicationContext().getFilesDir()
                            + "/LK/imageprocesser/" + imageName;

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(photoPath);
                        // Quality 100 keeps the crop at full JPEG quality; saveImageToChat does
                        // the actual compression at send time.
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);

                        imagePlayer.setMediaPath(photoPath, true, imageName);
                        this.filePath = photoPath;
                        File localPath = new File(getApplicationContext()
                                .getFilesDir() + "/LK/imageprocesser");
                        // Deletes every other file in the working folder so that only the newest
                        // captured image remains.
                        for (File f2 : localPath.listFiles()) {
                            if (!f2.getName().equals(imageName)) {
                                f2.delete();
                            }
                        }
                        imageEdited = true;

                    } catch (Exception e) {
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                                // The bitmap is recycled only after its stream is closed, and only
                                // when the stream was opened.
                                photo.recycle();
                            }
                        } catch (IOException e) {
                        }
                    }

                }
                // Rebuilds the preview on the new path. An empty path hides the
                // a_setting_profile_setphoto view instead.
                if (!this.filePath.isEmpty()) {
                    imagePlayer = new MediaItemView(this, findViewById(R.id.image_player), this.filePath);
                    imagePlayer.loadThumbnail();
                    imagePlayer.setCropVisible(true);
                    imagePlayer.cropSquare = false;
                    findViewById(R.id.image_player).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts as cancel: no result is set and nothing is sent.
        finishWithResult(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_editor);
        activity = this;
        this.iconTypeface = Typeface.createFromAsset(getAssets(),
                "fontawesome-webfont.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_chat_imageeditor_toolbar);
        setSupportActionBar(toolbar);
        if (super.getSupportActionBar() != null) {
            super.getSupportActionBar().setHomeAsUpIndicator(0);
            super.getSupportActionBar().setTitle("");
            super.getSupportActionBar().setDisplayShowHomeEnabled(true);
            super.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView toolbarTitle = (TextView) findViewById(R.id.a_chat_imageeditor_toolbar_title);
        toolbarTitle.setText(getString(R.string.title_activity_chat_image_editor));

        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.a_chat_imageeditor_toolbar_title));

        // For these two app codes the toolbar background is replaced with the R.drawable.uster
        // drawable.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            Resources res = getResources();

            Drawable draw = res.getDrawable(R.drawable.uster);
            toolbar.setBackground(draw);
        }

        Intent i = getIntent();

        // FLAG_SECURE blocks screenshots and screen capture of this window when the setting is 1.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Missing long and int extras default to 0, so an absent "pthreadid" makes sendImage
        // create a thread.
        this.filePath = i.getStringExtra("selectedmedia");
        this.kastId = i.getLongExtra("kastid", 0);

        this.threadId = i.getStringExtra("threadid");
        this.threadType = i.getIntExtra("threadtype", 0);
        this.pThreadId = i.getLongExtra("pthreadid", 0);
        this.serverKastId = i.getLongExtra("serverkastid", 0);
        this.serverChannelId = i.getLongExtra("serverchannelid", 0);
        this.channelId = i.getLongExtra("channelID", 0);
        this.destDid = i.getStringExtra("onetoonedestdid");

        this.replyFrom = i.getStringExtra("messagereplyfrom");
        this.replyText = i.getStringExtra("messagereplytext");
        this.replyId = i.getStringExtra("messagereplyid");
        this.replyType = i.getIntExtra("messagereplytype",0);
        this.isKastComment = i.getBooleanExtra("kastcomment",false);
        this.fromLocation = i.getBooleanExtra("fromLocation",false);
        this.latitude = i.getStringExtra("latitude");
        this.longitude = i.getStringExtra("longitude");
        // Sends immediately without showing the editor. finish() does not end onCreate, so the
        // setup calls below still run.
        if(fromLocation){
            findViewById(R.id.activity_chat_image_editor).setVisibility(View.GONE);
            sendImage();
        }
        setupImagePlayer();
        setupCancelButton();
        setupSendButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_image_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow cancels like the back button.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult(false);
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
