/*
 * Builds a kast for one channel and sends it, either as a plain message or through an HTML form.
 * onCreate reads the channel bundle and, when a form item is given, switches the screen into form
 * mode by giving formId a nonzero value; most branches later test formId to choose between the two
 * modes. Attachments flow from a permission check (codes 103 to 105) to a picker, then to
 * onActivityResult. For a plain kast the result is stored in mediaPath and mediaType; for a form
 * it is routed through an editor screen back into the FormView. Sending runs submitKast, then
 * buildMessageBundleWithText, then submitMessage, which reads fields that bridge and location
 * callbacks set earlier (title, spareText, formLat, formLong). It also sets the app-wide
 * AppContext upload flag, which resetComposer clears and onBackPressed checks.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.FormDownloader;
import com.lanlatro.ufaconnect.utils.ImageProcessor;
import com.lanlatro.ufaconnect.utils.PermissionHelper;
import com.lanlatro.ufaconnect.videocompression.VideoCompressor;
import com.lanlatro.ufaconnect.videocompression.VideoPathResolver;
import com.lanlatro.ufaconnect.views.FormView;
import com.lanlatro.ufaconnect.views.LKDonutProgress;

import app.feed.CountryCode;
import app.feed.FormAsset;
import app.kast.core.net.request.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Writes a kast for one channel. The channel comes in the "intentparam" bundle (channelName,
 * channelHandle, serverChannelID, channelID, channelType, kastType, ...). A form channel
 * ("isFormTab" with "formItem") shows the form in a FormView whose bridge calls come through
 * ComposeMessageCallbacks; otherwise the kast is a title, a text, optional details and one
 * attached file. The kast is sent as "ContentSendContentMessage", with the file when there is one;
 * ComposeKastUploadCallback follows the upload.
 */
public class ComposeMessageActivity extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Distinct request codes let onActivityResult tell the pickers apart. SCAN_REQUEST is handled
     * before the RESULT_OK filter, and EDITOR_REQUEST only follows a form's media pick.
     */
    static final int CAMERA_REQUEST = 1017;
    static final int PICK_IMAGE_REQUEST = 1018;
    static final int DOCUMENT_REQUEST = 1019;
    static final int AUDIO_REQUEST = 1020;
    static final int VIDEO_REQUEST = 1021;
    static final int EDITOR_REQUEST = 1022;
    static final int SCAN_REQUEST = 401;
    /** Largest attachment sent as is: 16 MiB. */
    static final long MAX_MEDIA_SIZE = 16777216L;

    /**
     * Both fields point at this activity. Helper classes reach the screen through them, for
     * example owner.activity.currentActivity in the dialog listener.
     */
    public Activity activity = this;
    public Activity currentActivity = this;
    /**
     * Holds AppContext's shared coreManager (a DataStore). It supplies toasts, network checks, the
     * device id, file-size text and the web-service access flag, despite its name.
     */
    public DataStore viewUtils = AppContext.instance.coreManager;
    /**
     * Bound to the main looper and used to post ComposeMessageProgressRunnable while a location
     * fix is awaited.
     */
    public Handler handler;
    /**
     * Never null after onCreate. Each message bundle starts as a copy of it, so the channel keys
     * travel with the kast.
     */
    public Bundle channelBundle;
    /**
     * Null unless loadFormItem ran. The scan, editor and location paths call it without a check,
     * so they assume form mode.
     */
    public FormView formView;

    /** Form id (the form's version number) when the kast is a form, else 0. */
    public long formId = 0;
    /**
     * Read from the "kastID" extra. 0 sends createnew 1; any other value is sent as kastid with
     * createnew 0.
     */
    public long kastServerId = 0;
    /** Title the form sets through the bridge. */
    public String title = "";
    /** Form data injected into the page once it has loaded. */
    public String formBodyText = "";
    /** The form message id of submitFormWithKey; "" for a plain submit. */
    public String spareText = "";
    /** Upload progress in percent. */
    public int spareCount = 0;
    /**
     * Only the preview button sets it to true. The send button clears it, and a plain preview
     * clears it again once PreviewKastActivity is started.
     */
    public boolean previewRequested = false;

    /**
     * "" means no attachment. mediaType follows onActivityResult: 0 none, 1 image, 2 video, 3
     * audio, 4 document.
     */
    public String mediaPath = "";
    public int mediaType = 0;
    /**
     * Target file for video compression. submitKast compares mediaPath with it to tell whether the
     * video was already compressed.
     */
    public String videoCachePath = "";
    public String lastVideoPath = "";
    /**
     * When true, videos are compressed before sending. When false, a video over MAX_MEDIA_SIZE
     * only triggers a warning after it is picked.
     */
    public Boolean compressVideoFlag = true;

    /** Picker asked for by the form (1 image, 2 video, 3 audio, 4 document), its option and field. */
    public int mediaPickerType = 0;
    /**
     * For picker type 1, option 0 shows the camera/library chooser; any other value goes straight
     * to the camera.
     */
    public int mediaPickerOption = 0;
    /**
     * Passed back with the editor's URL to setMediaFromGallery2, together with mediaPickerType.
     */
    public String extraText = "";

    /**
     * Decides whether a granted camera permission opens the scanner or the camera.
     */
    public boolean cameraForScanner = false;
    /**
     * Handed to callJsWith3Args with the scan result, together with scanFormName.
     */
    public String scanFormId = "";
    public String scanFormName = "";

    /**
     * Decides which method resumes after a location grant. onPermissionGranted sends coordinates
     * to the page; attachFormLocation stores them for the submit.
     */
    public boolean useDirectLocation = false;
    /**
     * Set by onPermissionGranted when no fix is available yet.
     */
    public boolean locationPendingFlag = false;
    public String locationKey = "";
    public String locationKeyAlt = "";
    /**
     * Filled by attachFormLocation and sent twice in the request, as lat/log and as
     * formlat/formlong.
     */
    public String formLat = "";
    public String formLong = "";
    /**
     * Sent as "callbackcc" alongside the callback number.
     */
    public String callbackCountryCode = "";

    /**
     * Closed by dismissProgress before a send, when coordinates are delivered, and on destroy.
     */
    public ProgressDialog progressDialog;
    /**
     * Handed to ComposeKastUploadCallback so the upload can report progress on it.
     */
    LKDonutProgress uploadProgress;
    /**
     * Created with the field, registered in onCreate for "LOCATION_UPDATE" and unregistered in
     * onDestroy.
     */
    BroadcastReceiver locationReceiver = new ComposeLocationReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_message);

        // FLAG_SECURE blocks screenshots and non-secure display of this window when
        // AppSettings.screenshotDisabled is 1.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        handler = new Handler(getMainLooper());
        Intent intent = getIntent();
        channelBundle = intent.getBundleExtra("intentparam");
        // A missing bundle becomes an empty one. Later reads then get their defaults, such as ""
        // for channelName and 0 for serverChannelID.
        if (channelBundle == null) {
            channelBundle = new Bundle();
        }
        kastServerId = intent.getLongExtra("kastID", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.newk_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.newk_toolbar_title));
        ((TextView) findViewById(R.id.newk_toolbar_title)).setText(channelBundle.getString("channelName", ""));

        uploadProgress = (LKDonutProgress) findViewById(R.id.newk_progress);
        // Every button of the screen is dispatched through onClick by view id.
        findViewById(R.id.newk_kastit).setOnClickListener(this);
        findViewById(R.id.newk_preview).setOnClickListener(this);
        findViewById(R.id.newk_mediaremove).setOnClickListener(this);
        findViewById(R.id.newk_moreoptionbtn).setOnClickListener(this);
        findViewById(R.id.newk_cancelupload).setOnClickListener(this);
        findViewById(R.id.newk_attach).setOnClickListener(this);
        setupCountrySpinner();

        // The timestamp gives each composer instance its own compression target in the app cache,
        // e.g. compressed_<millis>.mp4.
        videoCachePath = getCacheDir().getAbsolutePath() + File.separator + "compressed_" + System.currentTimeMillis() + ".mp4";

        FormAsset formItem = (FormAsset) intent.getSerializableExtra("formItem");
        // Form mode needs both the flag and a form item; with either missing, the screen stays a
        // plain composer.
        if (intent.getBooleanExtra("isFormTab", false) && formItem != null) {
            loadFormItem(formItem);
        }

        // Must be paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));
    }

    void setupCountrySpinner() {
        List<String> entries = Arrays.asList(getResources().getStringArray(R.array.countrycode));
        CountryCode[] codes = new CountryCode[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            // Entries read "code=in phoneCode=+91 name=India".
            String entry = entries.get(i);
            // Example: "code=in phoneCode=+91 name=India" loses its prefixes to become "in +91
            // India". The split limit of 3 gives ["in", "+91", "India"] and keeps multi-word names
            // such as "United States" whole. Missing parts become "".
            String[] parts = entry.replace("code=", "").replace("phoneCode=", "").replace("name=", "").trim().split(" ", 3);
            codes[i] = new CountryCode(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
        }
        Spinner spinner = (Spinner) findViewById(R.id.newk_countrycode);
        // ArrayAdapter shows each CountryCode through its toString.
        spinner.setAdapter(new ArrayAdapter<CountryCode>(this, android.R.layout.simple_spinner_item, codes));
        spinner.setOnItemSelectedListener(new ComposeMessageSpinnerListener(this));
    }

    /**
     * Shows a form in place of the title and text. Parts of the form that were never downloaded
     * are fetched while online; ComposeChannelUpdateListener reloads the form when they arrive.
     */
    public void loadFormItem(FormAsset asset) {
        if (asset == null) {
            return;
        }
        // formId takes the asset's version. A version of 0 would leave formId at 0, and the rest
        // of the screen would treat the kast as plain.
        formId = asset.version;
        // The plain-kast inputs are hidden. Their EditTexts still exist and are still read by
        // buildMessageBundleWithText.
        findViewById(R.id.newk_title).setVisibility(View.GONE);
        findViewById(R.id.newk_bodytext).setVisibility(View.GONE);
        findViewById(R.id.newk_attach).setVisibility(View.GONE);
        findViewById(R.id.newk_moreoptionbtn).setVisibility(View.GONE);
        formView = (FormView) findViewById(R.id.newk_formview);
        formView.setVisibility(View.VISIBLE);
        formView.setCallBack(new ComposeMessageCallbacks(this));
        formView.loadHtml(asset.description, false);

        // A fetch happens only for a form with a server id, when any of width, height or depth is
        // 0, and only while online. For example, width 1, height 0 and depth 2 triggers a fetch.
        if (asset.formId != 0 && (asset.width == 0 || asset.height == 0 || asset.depth == 0)
                && AppContext.instance.coreManager.isNetworkConnected()) {
            // The asset's fields are mapped to the downloader's keys: description to formhtml,
            // title to viewhtml, category to formfieldsxml, tagline to formname, path to
            // formthumbnail. Width, height and depth become the three status values.
            Bundle params = new Bundle();
            params.putLong("formid", formId);
            params.putString("formhtml", asset.description);
            params.putString("viewhtml", asset.title);
            params.putString("formfieldsxml", asset.category);
            params.putString("formname", asset.tagline);
            params.putString("formthumbnail", asset.path);
            params.putInt("fxdstatus", asset.width);
            params.putInt("bhdstatus", asset.height);
            params.putInt("vhdstatus", asset.depth);
            // The downloader is not kept. Its result reaches the screen only through
            // ComposeChannelUpdateListener.
            new FormDownloader(params, new ComposeChannelUpdateListener(this), this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.newk_kastit) {
            // Send and preview share the same validation for forms; only this flag tells them
            // apart.
            previewRequested = false;
            submitKast();
        } else if (id == R.id.newk_preview) {
            previewRequested = true;
            // A form preview runs the same submitValidations(true, false) call as a send, with
            // previewRequested set to true.
            if (formId != 0) {
                formView.submitValidations(true, false);
            } else {
                Intent previewIntent = new Intent(this, PreviewKastActivity.class);
                // The preview receives exactly the bundle that a send would build, so it shows the
                // same fields.
                previewIntent.putExtra("intentparam", buildMessageBundleWithText(bodyText()));
                startActivity(previewIntent);
                previewRequested = false;
            }
        } else if (id == R.id.newk_mediaremove) {
            // Clearing both fields makes the next send go out without a file and without
            // compression.
            mediaPath = "";
            mediaType = 0;
            showMediaInfo();
        } else if (id == R.id.newk_moreoptionbtn) {
            View options = findViewById(R.id.newk_moreoptions);
            options.setVisibility(options.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.newk_cancelupload) {
            // Resets the upload panel and the app-wide upload flag.
            resetComposer();
            viewUtils.showToast(getString(R.string.toast_kastcancelled), Toast.LENGTH_LONG);
        } else if (id == R.id.newk_attach) {
            // The same chooser that a form's image picker with option 0 shows.
            CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle("Add Photo!");
            builder.setItems(options, new ComposeMessageAttachDialogListener(this, options));
            builder.show();
        }
    }

    String bodyText() {
        // Returned untrimmed. submitKast trims it only for the emptiness check, and the untrimmed
        // text is what gets sent.
        return ((EditText) findViewById(R.id.newk_body)).getText().toString();
    }

    /**
     * Sends the kast. A form first runs its own checks and comes back through the bridge; a video
     * that was not compressed yet is compressed first, and ComposeVideoCompressListener calls this
     * again when it is done.
     */
    public void submitKast() {
        // In form mode nothing is sent here; the send continues from the form's bridge after its
        // checks.
        if (formId != 0) {
            formView.submitValidations(true, false);
            return;
        }
        String kastTitle = ((EditText) findViewById(R.id.newk_title)).getText().toString().trim();
        // The kast is refused only when title, trimmed body and attachment are all empty. For
        // example, title "  " with an empty body and no file shows the toast.
        if (kastTitle.isEmpty() && bodyText().trim().isEmpty() && mediaPath.isEmpty()) {
            viewUtils.showToast(getString(R.string.toast_emptykast), Toast.LENGTH_SHORT);
            return;
        }
        // Compression applies only to a video that is not already the cache file, and only while
        // compressVideoFlag is on. Once mediaPath equals videoCachePath, the repeated call skips
        // this step and goes on to submitMessage.
        if (mediaType == 2 && !mediaPath.equals(videoCachePath) && compressVideoFlag) {
            VideoCompressor.compressVideo(mediaPath, videoCachePath, new ComposeVideoCompressListener(this));
            return;
        }
        submitMessage(buildMessageBundleWithText(bodyText()));
    }

    /** The kast's fields, under the keys PreviewKastActivity and submitMessage read. */
    public Bundle buildMessageBundleWithText(String text) {
        // Working on a copy keeps channelBundle itself free of the message keys added below.
        Bundle bundle = new Bundle(channelBundle);
        EditText titleText = (EditText) findViewById(R.id.newk_title);
        // A form's title comes from the bridge-set field; a plain kast uses the trimmed title box.
        bundle.putString("msgTitle", formId != 0 ? title : titleText.getText().toString().trim());
        bundle.putString("msgContent", text);
        bundle.putString("infoSourceURL", ((EditText) findViewById(R.id.newk_sourceurl)).getText().toString().trim());
        bundle.putString("callbackNo", ((EditText) findViewById(R.id.newk_callbackno)).getText().toString().trim());
        bundle.putString("callbackcc", callbackCountryCode);
        // For a plain kast these stay "" unless a location was attached earlier.
        bundle.putString("locationLat", formLat);
        bundle.putString("locationLong", formLong);
        bundle.putString("selectedMediaFullPathName", mediaPath);
        bundle.putInt("mediaType", mediaType);
        bundle.putLong("formid", formId);
        return bundle;
    }

    /**
     * Posts the kast to the server; blocked devices get the server's block text instead.
     */
    public void submitMessage(Bundle params) {
        // Closing the progress dialog first means it is dismissed whichever branch follows,
        // including the early returns.
        dismissProgress();
        // accessWebservices 0 blocks sending. The server's block text is shown when it is
        // non-empty; otherwise the generic access-denied string is shown.
        if (viewUtils.accessWebservices == 0) {
            String blockInfo = viewUtils.deviceBlockInfo;
            viewUtils.showToast(blockInfo != null && !blockInfo.isEmpty() ? blockInfo : getString(R.string.access_denied), Toast.LENGTH_SHORT);
            return;
        }
        if (!viewUtils.isNetworkConnected()) {
            viewUtils.showToast(getString(R.string.toast_nonetwork), Toast.LENGTH_SHORT);
            return;
        }
        try {
            JSONObject param = new JSONObject();
            param.put("deviceid", viewUtils.deviceId);
            // The id is read as a long and sent as a string; a missing key yields "0".
            param.put("channelid", Long.toString(params.getLong("serverChannelID")));
            param.put("msgtitle", params.getString("msgTitle"));
            // Only the body goes through sanitizeXml; title, URL and callback fields are sent as
            // typed.
            param.put("msgbody", AppContext.instance.sanitizeXml(params.getString("msgContent")));
            param.put("creditsource", "");
            param.put("creditsourceurl", params.getString("infoSourceURL"));
            param.put("callbacknumber", params.getString("callbackNo"));
            param.put("callbackcc", params.getString("callbackcc"));
            param.put("lat", params.getString("locationLat"));
            // The longitude key is "log" in this request format.
            param.put("log", params.getString("locationLong"));
            // Fixed values: the kast goes out now, unscheduled, with no editor value and zero
            // clsid and stateid.
            param.put("is_kastlater", 0);
            param.put("schedule_time", "");
            param.put("mediatype", params.getInt("mediaType"));
            param.put("formid", params.getLong("formid"));
            param.put("editorvalue", "");
            param.put("editortype", 0);
            // These repeat the coordinates already put under lat and log, read here from the
            // fields rather than from the bundle.
            param.put("formlat", formLat);
            param.put("formlong", formLong);
            param.put("clsid", 0);
            param.put("stateid", 0);
            param.put("kastid", kastServerId);
            // Example: kastID 42 sends kastid 42 with createnew 0; no kastID sends kastid 0 with
            // createnew 1.
            param.put("createnew", kastServerId == 0 ? 1 : 0);
            // "" for a plain submit, or the form message id set by submitFormWithKey.
            param.put("formmsgid", spareText);
            JSONObject request = new JSONObject();
            request.put("_mob_command", "ContentSendContentMessage");
            request.put("MobParam", param);

            // An empty path sends the request without a file.
            String path = params.getString("selectedMediaFullPathName", "");
            File file = path.isEmpty() ? null : new File(path);
            // The JSON is complete before any UI change. A JSONException therefore leaves the
            // panel hidden and the upload flag untouched.
            findViewById(R.id.newk_upload).setVisibility(View.VISIBLE);
            findViewById(R.id.newk_initialpbar).setVisibility(View.VISIBLE);
            findViewById(R.id.newk_cancelupload).setVisibility(View.VISIBLE);
            // Progress restarts at 0 percent for each send.
            spareCount = 0;
            // While this flag is set and the upload panel is visible, onBackPressed refuses to
            // leave the screen.
            AppContext.uploadInProgress = true;
            AppContext.uploadTimestamp = System.currentTimeMillis();
            // The callback gets the donut view so it can show the upload's progress.
            new ServerRequest(this, false, request.toString(), file, new ComposeKastUploadCallback(this, uploadProgress)).execute();
        } catch (JSONException ex) {
            viewUtils.showToast(getString(R.string.toast_errorsubmit), Toast.LENGTH_SHORT);
        }
    }

    /** Back to editing after a failed or cancelled send. */
    public void resetComposer() {
        // This undoes the panel and global flags that submitMessage set, and releases any
        // orientation lock through the DataStore.
        findViewById(R.id.newk_upload).setVisibility(View.GONE);
        uploadProgress.setVisibility(View.GONE);
        spareCount = 0;
        AppContext.uploadInProgress = false;
        AppContext.uploadTimestamp = 0;
        viewUtils.setOrientationLock(this, false);
    }

    public String formatFileSize(long bytes) {
        return viewUtils.formatFileSize(bytes);
    }

    public void showVideoSizeWarning(String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        builder.setTitle(R.string.video_too_large_title);
        // The warning text includes the picked file's current size, formatted by the DataStore.
        builder.setMessage(getString(R.string.video_too_large_msg, formatFileSize(new File(path).length())));
        builder.setPositiveButton(R.string.nw_ok, new ComposeMessageDismissListener2(this));
        builder.create().show();
    }

    void showMediaInfo() {
        TextView info = (TextView) findViewById(R.id.newk_mediasizeinfo);
        // With a file attached, the label reads its name, a space and its size, and the remove
        // button appears; without one, both are cleared.
        if (mediaPath.isEmpty()) {
            info.setText("");
            findViewById(R.id.newk_mediaremove).setVisibility(View.GONE);
        } else {
            info.setText(new File(mediaPath).getName() + " " + formatFileSize(new File(mediaPath).length()));
            findViewById(R.id.newk_mediaremove).setVisibility(View.VISIBLE);
        }
    }

    // ---------------------------------------------------------------- permissions and pickers

    /** True when the permission of the request code (103 storage, 104 location, 105 camera) is held. */
    public boolean requestPermission(int code) {
        // READ_EXTERNAL_STORAGE is not enforced below API 16, so it counts as held there. The
        // codes passed to PermissionHelper are the ones onRequestPermissionsResult switches on,
        // and any other code returns true.
        if (code == 103) {
            return Build.VERSION.SDK_INT < 16 || new PermissionHelper(this, "android.permission.READ_EXTERNAL_STORAGE", 103).ensurePermission();
        }
        if (code == 104) {
            return new PermissionHelper(this, "android.permission.ACCESS_FINE_LOCATION", 104).ensurePermission();
        }
        if (code == 105) {
            return new PermissionHelper(this, "android.permission.CAMERA", 105).ensurePermission();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result from a cancelled request, leaves the user where they were.
        // Only the first result is checked because each request asks for one permission.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        switch (requestCode) {
            case 103:
                // Resumes the picker with the type and option stored before the storage permission
                // was asked.
                handleMediaPermissionChoice(mediaPickerType, mediaPickerOption);
                break;
            case 104:
                if (useDirectLocation) {
                    onPermissionGranted();
                } else {
                    attachFormLocation();
                }
                break;
            case 105:
                if (cameraForScanner) {
                    openScanner();
                } else {
                    launchCamera();
                }
                break;
        }
    }

    /** Opens the picker of the type: 1 image (option 0 lets the user choose camera or library), 2 video, 3 audio, 4 document. */
    public void handleMediaPermissionChoice(int type, int option) {
        switch (type) {
            case 1:
                // Option 0 leaves the camera/library choice to the user through the shared chooser
                // dialog.
                if (option == 0) {
                    CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Add Photo!");
                    builder.setItems(options, new ComposeMessageAttachDialogListener(this, options));
                    builder.show();
                } else {
                    // Cleared so that a camera grant arriving later opens the camera and not the
                    // scanner. Types other than 1 to 4 open nothing.
                    cameraForScanner = false;
                    if (requestPermission(105)) {
                        launchCamera();
                    }
                }
                break;
            case 2:
                // Any app that can return video content may answer; VideoPathResolver later turns
                // its URI into a path.
                Intent video = new Intent(Intent.ACTION_GET_CONTENT);
                video.setType("video/*");
                startActivityForResult(video, VIDEO_REQUEST);
                break;
            case 3:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), AUDIO_REQUEST);
                break;
            case 4:
                startActivityForResult(new Intent(this, DocBrowserActivity.class), DOCUMENT_REQUEST);
                break;
        }
    }

    public void launchCamera() {
        // Without an output URI, the camera app returns only a small bitmap in the "data" extra,
        // which onActivityResult saves to the cache.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
    }

    public void pickImageFromLibrary() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST);
    }

    public void openScanner() {
        startActivityForResult(new Intent(this, ScannerActivity.class), SCAN_REQUEST);
    }

    String pathOf(Uri uri) {
        String[] columns = {MediaStore.Images.Media.DATA};
        // The DATA column is queried. uri.getPath() is the fallback when the query gives no cursor
        // or no row, and the cursor is closed before returning.
        Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(columns[0])) : uri.getPath();
        cursor.close();
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanning is checked before the RESULT_OK filter, so a cancelled or failed scan still
        // shows a toast. A missing valueformat is sent as "0".
        if (requestCode == SCAN_REQUEST) {
            if (resultCode == RESULT_OK && data != null) {
                formView.callJsWith3Args(scanFormName, scanFormId, String.valueOf(data.getIntExtra("valueformat", 0)), data.getStringExtra("rawvalue"));
            } else {
                viewUtils.showToast("Unable to scan", Toast.LENGTH_SHORT);
            }
            return;
        }
        // Any other cancelled pick, or one without data, is ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String path;
        int type;
        switch (requestCode) {
            case CAMERA_REQUEST:
                // The thumbnail bitmap is written to the cache, and its file path becomes the
                // attachment.
                path = new ImageProcessor(this).saveBitmapToCache((Bitmap) data.getExtras().get("data"));
                type = 1;
                break;
            case PICK_IMAGE_REQUEST:
                path = pathOf(data.getData());
                type = 1;
                break;
            case AUDIO_REQUEST:
                path = pathOf(data.getData());
                type = 3;
                break;
            case VIDEO_REQUEST:
                path = VideoPathResolver.resolvePath(this, data.getData());
                type = 2;
                break;
            case DOCUMENT_REQUEST:
                // The document's URI string is stored as the path, unlike the other types, which
                // are resolved to file paths.
                path = data.getData().toString();
                type = 4;
                break;
            case EDITOR_REQUEST:
                // The editor answers with the uploaded file's address for the form field.
                formView.setMediaFromGallery2(data.getStringExtra("url"), mediaPickerType, extraText);
                return;
            default:
                return;
        }
        // Type 2 goes to VideoEditorActivity and type 3 to AudioEditorActivity; every other type
        // goes to ImageEditorActivity. The editor's answer comes back under EDITOR_REQUEST.
        if (formId != 0) {
            // A form's file goes through the matching editor, which uploads it.
            Class<?> editor = type == 2 ? VideoEditorActivity.class : type == 3 ? AudioEditorActivity.class : ImageEditorActivity.class;
            Intent intent = new Intent(this, editor);
            intent.putExtra("selectedmedia", path);
            intent.putExtra("formId", formId);
            intent.putExtra("channelId", channelBundle.getLong("channelID"));
            intent.putExtra("uploadtype", 3);
            intent.putExtra("deviceId", viewUtils.deviceId);
            startActivityForResult(intent, EDITOR_REQUEST);
            return;
        }
        // mediaPath never holds null. A path that could not be resolved becomes "", while
        // mediaType still takes the picked type.
        mediaPath = path == null ? "" : path;
        mediaType = type;
        showMediaInfo();
        // The warning appears only with compression off. Example: a 20 MiB video is 20971520
        // bytes, over 16777216, so the warning is shown.
        if (type == 2 && new File(mediaPath).length() > MAX_MEDIA_SIZE && !compressVideoFlag) {
            showVideoSizeWarning(mediaPath);
        }
    }

    // ---------------------------------------------------------------- location for forms

    /** The form asked for the location under locationKey/locationKeyAlt; it is sent when known. */
    public void onPermissionGranted() {
        // The notifier may not exist yet, which counts the same as having no fix.
        Location location = AppContext.instance.notifier != null ? AppContext.instance.notifier.getCurrentLocation() : null;
        if (location != null) {
            sendFormWithLocation(locationKey, locationKeyAlt, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        } else {
            // Without a fix, the request is marked pending on this activity, the progress runnable
            // is posted and the app's notifier is started.
            locationPendingFlag = true;
            handler.post(new ComposeMessageProgressRunnable(this));
            AppContext.instance.startNotifier();
        }
    }

    /** The form needs a location with the kast; it is taken now or when the next fix arrives. */
    public void attachFormLocation() {
        Location location = AppContext.instance.notifier != null ? AppContext.instance.notifier.getCurrentLocation() : null;
        if (location != null) {
            formLat = String.valueOf(location.getLatitude());
            formLong = String.valueOf(location.getLongitude());
            // With a fix, the coordinates are stored first and the form checks run again, so the
            // submit continues with them.
            formView.submitValidations(true, false);
        } else {
            // Unlike onPermissionGranted, the pending mark here is the app-wide
            // AppContext.instance.locationPending, not this activity's locationPendingFlag.
            AppContext.instance.locationPending = true;
            handler.post(new ComposeMessageProgressRunnable(this));
            AppContext.instance.startNotifier();
        }
    }

    void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Hands {"lat":..,"long":..} to the page's JS function ident. */
    public void sendFormWithLocation(String ident, String mode, String lat, String lng) {
        dismissProgress();
        // If building the JSON fails, the page gets "". Example: lat "12.97" and lng "77.59"
        // become {"lat":"12.97","long":"77.59"}, with the values quoted as strings.
        String coords = "";
        try {
            JSONObject json = new JSONObject();
            json.put("lat", lat);
            json.put("long", lng);
            coords = json.toString();
        } catch (JSONException ex) {
        }
        formView.callJsWith2Args(ident, coords, mode);
    }

    // ---------------------------------------------------------------- values the form keeps

    public void putPref(String key, String value) {
        // Values live in a private preferences file named after this activity, so they outlast the
        // screen and are shared by every composer. commit writes them before returning.
        SharedPreferences prefs = getSharedPreferences("ComposeMessageActivity", Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).commit();
    }

    public void removePref(String key) {
        getSharedPreferences("ComposeMessageActivity", Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /** Returns the stored value of fieldname ("" when absent) to the named JS function. */
    public void bindFormField(String fieldname, String functionname, String callbackname, String contextdata) {
        // Reads the same preferences file putPref writes, so a value stored by one form can be
        // handed back to a later one.
        String value = getSharedPreferences("ComposeMessageActivity", Context.MODE_PRIVATE).getString(fieldname, "");
        formView.callJsWith4Args(functionname, callbackname, fieldname, value, contextdata);
    }

    // ---------------------------------------------------------------- screens the form opens

    /** Opens the composer for another form of a channel. */
    public void startComposeForForm(FormAsset asset, long serverChannelId) {
        MessageSender database = new MessageSender(this);
        // The channel is looked up by its server id. If the channel row is missing, the bundle
        // carries only name, ids and kastType.
        long channelId = database.getChannelIdByServerId(serverChannelId);
        Bundle args = new Bundle();
        args.putString("channelName", database.getChannelName(serverChannelId));
        args.putLong("serverChannelID", serverChannelId);
        args.putLong("channelID", channelId);
        Cursor cursor = database.getChannel(channelId);
        if (cursor.moveToFirst()) {
            args.putString("channelHandle", cursor.getString(cursor.getColumnIndexOrThrow("ChannelHandle")));
            args.putString("channelcategory", cursor.getString(cursor.getColumnIndexOrThrow("ChannelCategory")));
            args.putString("channelIconURL", cursor.getString(cursor.getColumnIndexOrThrow("ChannelLogo")));
            args.putInt("subscriberAuthType", cursor.getInt(cursor.getColumnIndexOrThrow("SubscriberAuthorType")));
            args.putInt("authorType", cursor.getInt(cursor.getColumnIndexOrThrow("AuthorType")));
            args.putInt("channelType", cursor.getInt(cursor.getColumnIndexOrThrow("ChannelType")));
        }
        cursor.close();
        args.putInt("kastType", 1);
        // Opens a new composer in form mode on top of this one; the current screen is not
        // finished.
        Intent intent = new Intent(this, ComposeMessageActivity.class);
        intent.putExtra("intentparam", args);
        intent.putExtra("isFormTab", true);
        intent.putExtra("formItem", asset);
        startActivity(intent);
    }

    public void openChannel(long channelId, long serverChannelId, String name) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("FragmentToPlace", "KastInbox");
        intent.putExtra("channelServerID", serverChannelId);
        intent.putExtra("channelID", channelId);
        intent.putExtra("channelName", name);
        intent.putExtra("channelDesc", "");
        intent.putExtra("openInbox", true);
        // CLEAR_TOP returns to an existing HomeActivity and drops the screens above it, this
        // composer included.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void openKastChat(long localKastId) {
        Intent intent = new Intent(this, KastActivity.class);
        // channelID is fixed at 0 for chat requests.
        intent.putExtra("kastID", localKastId);
        intent.putExtra("channelID", 0);
        intent.putExtra("requestFrom", "Chat");
        startActivity(intent);
    }

    public void startPaymentGateway(Bundle paymentBundle) {
        Intent intent = new Intent(this, PaymentGatewayActivity.class);
        intent.putExtra("paymentBundle", paymentBundle);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so the upload guard applies to it
        // too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A kast being sent keeps the screen until the upload ends.
        if (AppContext.uploadInProgress && findViewById(R.id.newk_upload).getVisibility() == View.VISIBLE) {
            // Both conditions must hold. Once resetComposer hides the panel, or while another
            // screen's upload has set the static flag, Back works normally.
            viewUtils.showToast(getString(R.string.request_in_progress), Toast.LENGTH_SHORT);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. The progress dialog is closed so it does not
        // outlive its window.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        dismissProgress();
    }
}
