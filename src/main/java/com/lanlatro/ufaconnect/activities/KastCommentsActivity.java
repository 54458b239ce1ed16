/*
 * Shows a kast's comments in a paged list and lets the user attach a document, image, audio clip,
 * video or camera photo to a new comment. onCreate reads the kast from the intent. loadComments
 * then sends a CommentsGetKastComments request, and its onResponse or onError callback updates the
 * page counter, the loading and refreshing flags, and the adapter. Media pickers return through
 * onActivityResult, which hands the chosen path to an editor activity under request code 5. When
 * that editor returns, a refresh fetches one record. The loading flag stops overlapping requests,
 * and only a successful response or an editor's return clears it.
 */
package com.lanlatro.ufaconnect.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.MediaHelper;
import com.lanlatro.ufaconnect.utils.PermissionHelper;
import com.lanlatro.ufaconnect.videocompression.VideoPathResolver;
import com.lanlatro.ufaconnect.views.AudioPlayerView;
import com.lanlatro.ufaconnect.views.ComposerToggle;
import com.lanlatro.ufaconnect.views.VideoViewHolder;
import app.ui.adapter.CommentAdapter;
import app.feed.Comment;
import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KastCommentsActivity extends BaseActivity implements ImageUploadCallback, android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback {

    // UI elements
    ListView commentList;
    /**
     * Created lazily by showMediaPanel on first use. It stays null until then, which is why
     * hideMediaPanel checks it.
     */
    public ComposerToggle mediaPanel;
    Button mediaButton;
    Button sendButton;
    EditText commentText;
    /**
     * Shown in onCreate and dismissed by the first response, by an error, or at once when the
     * device is offline.
     */
    ProgressDialog progressDialog;

    /** The Font awesome typeface. **/
    Typeface iconTypeface;

    /** The kast title. **/
    String kastTitle = "";

    /** The server channel id. **/
    long channelId = 0l;

    /** The server kast id. **/
    long kastId = 0l;

    /** The comment adapter for loading and holding the comments. **/
    CommentAdapter commentAdapter;

    /** Currently loading comments status. False if not loading else true**/
    public boolean loading = false;

    /** The page size for fetching comments. **/
    int pageSize = 10;

    /** The current page number for loading comments. **/
    public int pageNo = 0;

    /** The total number of comments in this kast. **/
    int totalRecords = 0;

    /** The total number of comments. **/
    int commentCount = 0;

    /** The camera image path. **/
    String cameraImagePath;

    /** The list of new comments. **/
    ArrayList<Comment> comments;

    /** Values indicating that comments are being refreshed. **/
    public boolean refreshing = false;

    /** An instance reference for this activity. **/
    public Activity activity = this;

    /**
     * When true, onResponse turns off transcript mode and selects a row after adding the items,
     * then resets this flag to false.
     */
    boolean scrollToEnd = false;

    /**
     * Raw JSON of the comment arrays received so far, joined in arrival order. A response without
     * a data array resets it to null.
     */
    JSONArray pendingData;



    /** Create a file for storing the image from camera. **/
    private File createImageFile() throws IOException {

        // The millisecond prefix, plus the random suffix that createTempFile adds, gives each
        // capture its own file in the app's external pictures directory.
        String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpeg", storageDir);

        // sendCameraImage reads this saved path instead of the result intent, because the camera
        // writes straight to this file.
        cameraImagePath = image.getAbsolutePath();

        return image;
    }

    final void openCamera() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Continues only if some app on the device can handle the capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // If the file cannot be created, photoFile stays null and no camera is launched.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider exposes the file as a content URI under the app's provider
                // authority, so the camera app can write to it. The result returns as request
                // 1015.
                Uri imageUri = FileProvider.getUriForFile(this, "com.lanlatro.ufaconnect.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, 1015);
            }
        }
    }

    final void openDocBrowser() {
        // The result comes back as request 1011 with a document URI.
        Intent intent = new Intent(this, DocBrowserActivity.class);
        startActivityForResult(intent, 1011);
    }

    final void pickImage(){
        // The result comes back as request 1012.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult( intent,1012);
    }

    final void pickVideo(){

        Intent intent = new Intent();
        // ACTION_GET_CONTENT with a video MIME type. The result comes back as request 1014.
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1014);
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.kc_toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            // Passing 0 restores the theme's default up indicator.
            getSupportActionBar().setHomeAsUpIndicator(0);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The action bar title is blanked because the kast title is shown in the separate
            // kc_title view.
            getSupportActionBar().setTitle("");
        }

        ((TextView)findViewById(R.id.kc_title)).setText(kastTitle);

        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.kc_title));
        ViewUtils.styleTextAsHeading(findViewById(R.id.kc_subtitle));

        // For these two app codes the toolbar background is replaced with a drawable. This runs
        // after the styling above, so it overrides that background.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
    }

    /**
     * Toggles the attachment panel, hiding the location button and its label first.
     */
    final void showMediaPanel() {
        findViewById(R.id.newc_locbtnbg).setVisibility(View.GONE);
        findViewById(R.id.newc_showlocbtntxt).setVisibility(View.GONE);
        // Built once from this activity and the panel view, then reused on later toggles.
        if (mediaPanel == null)
            mediaPanel = new ComposerToggle(activity, findViewById(R.id.kastcomment_pview));

        if (mediaPanel.visible)
            mediaPanel.hide();
        else
            mediaPanel.show();
    }

    public void hideMediaPanel(){
        if (mediaPanel != null && mediaPanel.visible)
            mediaPanel.hide();
    }

    public void setupMediaButton(){
        mediaButton.setOnClickListener(new KastCommentsMediaClickListener(this));
    }

    public void loadComments(){
        // Does nothing while a request is outstanding.
        if (!loading) {

            try {
                // Stops paging once the pages fetched pass the total. With pageSize 10 and 25
                // records, pageNo 3 gives 30 > 25, so the scroll listener is removed and nothing
                // is sent. A totalRecords of 0 means the total is not known yet. A refresh skips
                // this check. After an error totalRecords is -1, so even pageNo 0 passes the test
                // and paging stops.
                if (totalRecords != 0 && ((pageNo * pageSize) > totalRecords) && !refreshing) {
                    commentList.setOnScrollListener(null);
                    return;
                }

                JSONObject commentRequestData = new JSONObject();
                // A refresh asks for a single record from page 0 instead of the next page.
                if (refreshing) {
                    commentRequestData.put("pageno", 0);
                    commentRequestData.put("pagesize", 1);
                } else {
                    commentRequestData.put("pageno", pageNo);
                    commentRequestData.put("pagesize", pageSize);
                }
                commentRequestData.put("kastid", kastId);
                commentRequestData.put("parentid", 0);

                JSONObject commentRequest = new JSONObject();
                commentRequest.put("_mob_command", "CommentsGetKastComments");
                commentRequest.put("MobParam", commentRequestData);

                // When offline, the network error view is shown and loading stays false, so a
                // later call can try again.
                if(!AppContext.instance.coreManager.isNetworkConnected()){
                    findViewById(R.id.networkError).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.networkError).setVisibility(View.GONE);
                    // This activity is passed as the callback, so the reply comes back to
                    // onResponse or onError. loading is set only once a request has actually been
                    // sent.
                    new ServerRequest(this, false, commentRequest.toString(), null, this).execute();
                    loading = true;
                }
            } catch (JSONException ex) {
            }
        }
    }

    public void pickAudio() {
        // The result comes back as request 1013.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1013);
    }

    public void setupSendButton(){
        sendButton.setOnClickListener(new KastCommentsClickListener4(this));

    }

    /**
     * Applies the icon font to the five attachment buttons and gives each one its own click
     * listener.
     */
    public void setupMediaButtons() {

        ((Button)findViewById(R.id.newc_showdocbtn)).setTypeface(iconTypeface);
        ((Button)findViewById(R.id.newc_showimagebtn)).setTypeface(iconTypeface);
        ((Button)findViewById(R.id.newc_showaudiobtn)).setTypeface(iconTypeface);
        ((Button)findViewById(R.id.newc_showvideobtn)).setTypeface(iconTypeface);
        ((Button)findViewById(R.id.newc_showcamerabtn)).setTypeface(iconTypeface);

        findViewById(R.id.newc_showdocbtn).setOnClickListener(new CommentsClickListener(this));

        findViewById(R.id.newc_showimagebtn).setOnClickListener(new KastCommentsClickListener3(this));


        findViewById(R.id.newc_showvideobtn).setOnClickListener(new KastCommentsClickListener2(this));

        findViewById(R.id.newc_showaudiobtn).setOnClickListener(new KastCommentsAudioClickListener(this));

        findViewById(R.id.newc_showcamerabtn).setOnClickListener(new KastCommentsSendClickListener(this));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a camera result the photo is already in the file at cameraImagePath, so only success
        // is checked.
        if (requestCode == 1015) {
            if (resultCode == RESULT_OK) {
                sendCameraImage(data);
            }
        } else if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // A picked image goes through cropping first. The crop result then comes back as
            // Crop.REQUEST_CROP.
            Uri input = data.getData();
            cropImage(input);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }

        if (requestCode == 1012) {
            if (resultCode == RESULT_OK && data != null) {
                Uri selectedImage = data.getData();
                // The DATA column gives a file path for the picked item.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                String picturePath = "";
                // A null cursor, or one with no rows or no DATA column, falls back to the URI
                // path.
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0)
                        picturePath = cursor.getString(columnIndex);
                    else
                        picturePath = selectedImage.getPath();
                    cursor.close();
                }else{
                    picturePath = selectedImage.getPath();
                }

                // Each editor is started with request code 5, so its return reaches the last
                // branch, which refreshes the list.
                Intent imageEditor = new Intent(activity,ChatImageEditorActivity.class);
                imageEditor.putExtra("selectedmedia", picturePath);
                imageEditor.putExtra("kastcomment", true);
                imageEditor.putExtra("kastid", kastId);
                startActivityForResult(imageEditor, 5);
            }

        }else if(requestCode == 1014){
            if (resultCode == RESULT_OK && data != null) {



                Uri selectedVideo = data.getData();
                String videoPath = getVideoPath(selectedVideo);

                Intent videoEditor = new Intent(activity,ChatVideoEditorActivity.class);
                videoEditor.putExtra("selectedmedia", videoPath);
                videoEditor.putExtra("kastid", kastId);
                videoEditor.putExtra("kastcomment", true);

                startActivityForResult(videoEditor, 5);

            }
        }
        else if(requestCode == 1013){
            if (resultCode == RESULT_OK && data != null) {

                Uri selectedAudio = data.getData();
                // Images.Media.DATA is also used for the audio query. It is the shared _data media
                // column.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getContentResolver().query(selectedAudio,
                        filePathColumn, null, null, null);
                String audioPath = "";
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0)
                        audioPath = cursor.getString(columnIndex);
                    else
                        audioPath = selectedAudio.getPath();
                    cursor.close();
                }else{
                    audioPath = selectedAudio.getPath();
                }
                Intent imageEditor = new Intent(activity,ChatAudioEditorActivity.class);
                imageEditor.putExtra("selectedmedia", audioPath);
                imageEditor.putExtra("kastid", kastId);
                imageEditor.putExtra("kastcomment", true);

                startActivityForResult(imageEditor, 5);
            }
        }else if (requestCode == 1011) {
            if (resultCode == RESULT_OK && data != null) {

                Uri docUri = data.getData();
                // Documents are passed on as the URI string, not resolved to a file path.
                String docPath = docUri.toString();

                Intent imageEditor = new Intent(activity, ChatPDFEditorActivity.class);
                imageEditor.putExtra("selectedmedia", docPath);
                imageEditor.putExtra("kastid", kastId);
                imageEditor.putExtra("kastcomment", true);

                startActivityForResult(imageEditor, 5);

            }
        }else if (requestCode == 5) {
            // Runs whatever the editor's result code was: loading is cleared and a refresh fetches
            // one record into the list.
            loading = false;
            refreshing = true;
            loadComments();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kast_comments);

        // When the setting is 1, FLAG_SECURE stops screenshots and screen capture of this window.
        if(AppSettings.screenshotDisabled == 1){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        // Show please wait spinner.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progressDialog.setOnKeyListener(new KastCommentsKeyListener(this));
        progressDialog.show();

        Intent intent = getIntent();
        kastTitle = intent.getStringExtra("kasttitle");
        // Extras that are missing default to 0.
        channelId =  intent.getLongExtra("serverchannelid", 0l);
        kastId =  intent.getLongExtra("serverkastid", 0l);

        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        // get references to the UI.
        commentList = (ListView)findViewById(R.id.comment_msglist);
        // kc_empty is displayed while the list has no rows.
        commentList.setEmptyView(findViewById(R.id.kc_empty));
        mediaButton = (Button)findViewById(R.id.comment_media);
        sendButton = (Button)findViewById(R.id.comment_send);
        commentText = (EditText)findViewById(R.id.comment_text);
        mediaButton.setTypeface(iconTypeface);
        sendButton.setTypeface(iconTypeface);

        // Initialise the comment adapter.
        commentAdapter =  new CommentAdapter(null, this);
        commentList.setAdapter(commentAdapter);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // loadComments removes this listener once every page has been fetched.
        commentList.setOnScrollListener(new KastCommentsScrollListener(this));

        setupToolbar();

        // When offline, the dialog is closed and no comments are requested. The send and media
        // buttons also get no click listeners.
        if(!AppContext.instance.coreManager.isNetworkConnected()){
            findViewById(R.id.networkError).setVisibility(View.VISIBLE);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
        else{
            // update the adapter.
            commentAdapter.notifyDataSetChanged();

            // load comments.
            loadComments();

            // setup the media button.
            setupMediaButton();

            setupMediaButtons();

            // setup the send button.
            setupSendButton();


        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the static audio and video players through their active instances, if either
        // one exists.
        if(AudioPlayerView.mediaPlayer != null){
            AudioPlayerView.activePlayer.releasePlayer();

        }
        if(VideoViewHolder.mediaPlayer != null){
            VideoViewHolder.activeInstance.releasePlayer();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar up arrow acts like Back.
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Counts as granted only when exactly one result came back and it is a grant. An empty
        // result array counts as denied.
        boolean allowActions = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {

            // external storage
            case 103:
                // Code 103 is the storage request made by checkPermission. When granted, the media
                // panel opens.
                if (allowActions){
                    showMediaPanel();
                }else{
                    AppContext.instance.coreManager.showToast("Media access permission denied.", Toast.LENGTH_SHORT);
                }
                break;
            // camera
            case 105:
                // Code 105 is the camera request. When granted, the camera opens at once.
                if (allowActions) {
                    openCamera();
                } else {
                    AppContext.instance.coreManager.showToast("Camera access permission denied.", Toast.LENGTH_SHORT);
                }
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void cropImage(Uri source) {
        // Creates LK and then LK/imageprocesser under the internal files directory, one level at a
        // time, because mkdir does not create parent directories.
        File fname = new File(activity.getFilesDir() + "/LK");
        if (!fname.exists()) {
            fname.mkdir();
        }
        fname = new File(activity.getFilesDir() + "/LK/imageprocesser");
        if (!fname.exists()) {
            fname.mkdir();
        }

        // The crop destination file is named after the current millisecond time.
        Uri destination = Uri.fromFile(new File(getFilesDir()
                + "/LK/imageprocesser", Long
                .toString(System.currentTimeMillis())));

        MediaHelper mediaHelper1 = new MediaHelper(activity);

        // The source is resampled by MediaHelper first, and the crop starts from the URI that call
        // returns.
        Uri resampledImageUri = mediaHelper1.processImageForUpload(source, false);

        try {
            // The crop result comes back through onActivityResult as Crop.REQUEST_CROP.
            Crop.of(resampledImageUri, destination).start(this);
        } catch (Exception ex) {
            ex.getMessage();
        }

    }



    private void sendCameraImage(Intent data){

        // Uses the path saved by createImageFile; the data intent is not read.
        Intent imageEditor = new Intent(activity,ChatImageEditorActivity.class);
        imageEditor.putExtra("selectedmedia", cameraImagePath);
        imageEditor.putExtra("kastcomment", true);
        imageEditor.putExtra("kastid", kastId);
        startActivityForResult(imageEditor, 5);
        Log.v("CAMERA", cameraImagePath);



    }

    @Override
    public void onFinish(){

    }

    @Override
    public void onProgress(String requestID, long bytesWritten, long totalSize) {

        // Any progress hides the empty placeholder.
        findViewById(R.id.kc_empty).setVisibility(View.GONE);
    }

    @Override
    public void onError(String requestID, int statusCode, String content, String message) {
        // Setting totalRecords to -1 while leaving loading true blocks further loadComments calls
        // until an editor's return clears loading.
        totalRecords = -1;
        loading = true;

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onResponse(String requestID, JSONObject responseData, String responseMessage) {

        // A status_value of 1 marks success. Any other value goes to the failure branch below.
        if (responseData.optInt("status_value") == 1) {
            // The total is recorded only from the first page's response, which sets the paging
            // limit.
            if(pageNo == 0) {
                totalRecords = responseData.optInt("totalRecords", 0);
            }

            // The label uses the total from each successful response: 1 gives "1 comment" and 3
            // gives "3 comments". A total of 0 hides the count background instead.
            commentCount = responseData.optInt("totalRecords", 0);
            if(commentCount > 0) {

                TextView commentsCountLabel = (TextView) findViewById(R.id.commentsCount);
                if (commentCount == 1)
                    commentsCountLabel.setText(String.valueOf(commentCount) + " comment");
                else
                    commentsCountLabel.setText(String.valueOf(commentCount) + " comments");
            }else{
                findViewById(R.id.countBackground).setVisibility(View.GONE);
            }


           // A refresh fetched only one record, so pageNo does not move. A normal load advances it
           // to the next page.
           if (!refreshing) {
                pageNo++;
            }

            // Comment objects built from the data array go to the adapter, while the raw array
            // feeds pendingData.
            comments = Comment.fromJsonArray(responseData.optJSONArray("data"));

            JSONArray newData = responseData.optJSONArray("data");

            if(pendingData == null){
                pendingData = newData;

            }else{

                if(newData != null) {
                    // Copies the old entries and then the new ones into a fresh array.
                    JSONArray updatedData = new JSONArray();
                    for (int i = 0; i < pendingData.length(); i++) {
                        try {
                            updatedData.put(pendingData.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    for (int i = 0; i < newData.length(); i++) {
                        try {
                            updatedData.put(newData.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    pendingData = updatedData;
                } else {

                    pendingData = null;
                }

            }

            // The row to select after a scroll to the end is the length of this response's data,
            // for example 1 after a refresh, or 0 when data was missing.
            int previousPosition = newData != null ? newData.length() : 0;

            // addItems receives both the refreshing and scrollToEnd flags, and both are reset only
            // after this call.
            commentAdapter.addItems(comments, refreshing, scrollToEnd);


            // if it is a new comment being transmitted, scroll through.
            if (scrollToEnd) {

                // Transcript mode is turned off so that setSelection decides the position, instead
                // of the list following the bottom.
                commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // and then position the list at
                commentList.setSelection(previousPosition);

            }

            loading = false;

            if (refreshing) {

                // Always-scroll transcript mode is turned back on only if it had been disabled.
                if(commentList.getTranscriptMode() == ListView.TRANSCRIPT_MODE_DISABLED) {
                    commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }

                refreshing = false;


            }

            if (scrollToEnd) {
                scrollToEnd = false;

            }

        } else {
            // On failure, loading stays true and totalRecords becomes -1, so paging stops until an
            // editor's return clears loading.
            loading = true;
            totalRecords = -1;
            commentAdapter.notifyDataSetChanged();
        }

        // The startup dialog closes after any response, success or failure.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void handleCropResult(int code, Intent result) {

        if (code == RESULT_OK) {
            // Keeps only what follows the last /LK/imageprocesser/ in the output URI. An output
            // ending in /LK/imageprocesser/123 gives 123, which is joined to getFilesDir to
            // rebuild the full path.
            String s = Crop.getOutput(result).toString();
            String path1 = s.split("/LK/imageprocesser/")[s
                    .split("/LK/imageprocesser/").length - 1];

            String path = getFilesDir() + "/LK/imageprocesser/" + path1;

            // open the cropped image in the image editor
            Intent imageEditor = new Intent(activity,ChatImageEditorActivity.class);
            imageEditor.putExtra("selectedmedia", path);
            imageEditor.putExtra("kastcomment", true);
            imageEditor.putExtra("kastid", kastId);
            startActivityForResult(imageEditor, 5);


        }
    }



    public String getVideoPath(Uri uri) {
        return VideoPathResolver.resolvePath(this, uri);
    }


    /**
     * Returns PermissionHelper's answer for the permission that matches the code: 103 is storage,
     * 104 is location and 105 is camera.
     */
    boolean checkPermission(int permissionCode) {

        switch (permissionCode) {
            case 103: {
                // READ_EXTERNAL_STORAGE exists only from Jelly Bean onward. On older releases the
                // case breaks out and the method reports the permission as granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    PermissionHelper ph = new PermissionHelper(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 103);
                    return ph.ensurePermission();
                }
                break;
            }
            case 105: {
                PermissionHelper ph = new PermissionHelper(activity, Manifest.permission.CAMERA, 105);
                return ph.ensurePermission();
            }

            case 104: {
                PermissionHelper ph = new PermissionHelper(activity, Manifest.permission.ACCESS_FINE_LOCATION, 104);
                return ph.ensurePermission();
            }
        }

        // Codes not listed above are also reported as granted.
        return true;
    }
}
