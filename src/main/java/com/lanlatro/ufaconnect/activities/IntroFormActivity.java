/*
 * Hosts a web form from the "introid" extra inside a FormView, with IntroFormCallback set as the
 * page's callback, and acts on the page's requests. A media request goes from handleMediaChoice
 * through a permission check to the camera, a picker or the scanner. onActivityResult sends each
 * picked file to the matching editor activity, and the editor's uploaded url goes back into the
 * page through setMediaFromGallery2. Location requests use the last fix or start the tracker and
 * wait for the LOCATION_UPDATE broadcast. The pending and scan fields carry a request's target
 * across these round trips, so they must be set before the request starts.
 */
package com.lanlatro.ufaconnect.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.ImageProcessor;
import com.lanlatro.ufaconnect.utils.PermissionHelper;
import com.lanlatro.ufaconnect.videocompression.VideoPathResolver;
import com.lanlatro.ufaconnect.views.FormView;

import org.json.JSONException;
import org.json.JSONObject;

import app.feed.FormAsset;

/**
 * Full-screen intro form a channel asks for before subscribing. Opened with the form body
 * ("introid"), "formid" and "channelserverid"; the data the page submits goes back as "introdata"
 * with result code 1.
 */
public class IntroFormActivity extends BaseActivity {

    /**
     * The codes are distinct so that onActivityResult can route each answer; the scanner uses 401,
     * outside the 1017–1022 range.
     */
    static final int CAMERA_CAPTURE_REQUEST_CODE = 1017;
    static final int PICK_IMAGE_REQUEST_CODE = 1018;
    static final int DOCUMENT_PICK_REQUEST_CODE = 1019;
    static final int AUDIO_PICK_REQUEST_CODE = 1020;
    static final int VIDEO_PICK_REQUEST_CODE = 1021;
    static final int EDITOR_REQUEST_CODE = 1022;
    static final int SCAN_REQUEST_CODE = 401;

    /**
     * Points at this same activity.
     */
    public Activity hostActivity = this;
    public Handler handler;
    public FormView formView;

    /**
     * Both default to 0 when the extras are missing and are forwarded unchanged to every editor.
     */
    long formId = 0;
    long channelServerId = 0;
    /**
     * finishWithIntroData sends this as it stands, so it is "" if nothing set it beforehand.
     */
    String introData = "";

    /**
     * These name the page function and field that receive a scan; they are read when
     * SCAN_REQUEST_CODE returns.
     */
    String scanFormId = "", scanFieldId = "";
    boolean scanRequested = false;

    /**
     * These are the target of a location request. locationPending is set when no fix was available
     * and the tracker had to be started.
     */
    String pendingFormId = "", pendingFieldId = "";
    boolean locationPending = false;

    String pendingText = "";
    /**
     * lastIndex is passed as the media type when storage permission comes back and as the index
     * given to setMediaFromGallery2. pendingMode is the mode for the retried handleMediaChoice.
     */
    int lastIndex = 0;
    int pendingMode = 0;

    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver locationReceiver = new IntroFormLocationReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_form);

        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Built on the main looper, so work posted to it runs on the UI thread.
        handler = new Handler(getMainLooper());

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_intro_form_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        ViewUtils.applyToolbarBackground(toolbar);
        TextView title = (TextView) findViewById(R.id.a_intro_form_title);
        title.setText(getString(R.string.fill_intro));
        ViewUtils.styleTextAsHeading(title);
        findViewById(R.id.a_intro_form_back).setOnClickListener(new IntroFormBackListener(this));
        findViewById(R.id.submit_btn).setOnClickListener(new IntroFormSubmitListener(this));

        Intent intent = getIntent();
        formId = intent.getLongExtra("formid", 0);
        channelServerId = intent.getLongExtra("channelserverid", 0);
        String formBody = intent.getStringExtra("introid");

        // Registered before the page loads, so a fix broadcast within the app can reach the
        // receiver whenever a location request is waiting.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));

        formView = (FormView) findViewById(R.id.introForm);
        formView.setCallBack(new IntroFormCallback(this));
        // Cleared before loading so that the form is not treated as ready until the new page sets
        // it.
        formView.formReady = false;
        // A missing body loads an empty page rather than passing null.
        formView.loadHtml(formBody != null ? formBody : "", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would keep a reference
        // to this finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
    }

    /** The page handed over its data: it goes back to the caller with result code 1. */
    void finishWithIntroData() {
        Intent result = new Intent();
        result.putExtra("introdata", introData);
        // The result code is 1, not RESULT_OK, so callers must test for 1.
        setResult(1, result);
        finish();
    }

    /** The page's title. */
    void deliverText(String text) {
        ((TextView) findViewById(R.id.a_intro_form_title)).setText(text);
    }

    /** Stores a value for the page under its key, in this screen's private preferences. */
    void deliverResult(String key, String value) {
        SharedPreferences prefs = getSharedPreferences("IntroFormActivity", MODE_PRIVATE);
        // commit() writes synchronously, so a sendValues that runs right after reads the new
        // value.
        prefs.edit().putString(key, value).commit();
    }

    /** Reads a stored value (empty when never saved) and hands it to the page's callback. */
    void sendValues(String key, String callback, String first, String second) {
        String value = getSharedPreferences("IntroFormActivity", MODE_PRIVATE).getString(key, "");
        // The page function gets, in order: first, the key, the stored value, second.
        formView.callJsWith4Args(callback, first, key, value, second);
    }

    /**
     * 104 is location, 103 storage and 105 camera; unknown codes count as granted. A missing
     * permission is asked for, and onRequestPermissionsResult carries the work on.
     */
    public boolean checkPermission(int permissionCode) {
        switch (permissionCode) {
            case 104:
                return new PermissionHelper(this, Manifest.permission.ACCESS_FINE_LOCATION, 104).ensurePermission();
            case 103:
                return new PermissionHelper(this, Manifest.permission.READ_EXTERNAL_STORAGE, 103).ensurePermission();
            case 105:
                return new PermissionHelper(this, Manifest.permission.CAMERA, 105).ensurePermission();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(reqCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as denied, so the
        // toast shows and no pending action runs.
        boolean granted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            AppContext.instance.coreManager.showToast("Permission denied.", Toast.LENGTH_SHORT);
            return;
        }
        switch (reqCode) {
            case 105:
                // Camera permission serves both the scanner and the camera; scanRequested, set
                // before the check, decides which one opens.
                if (scanRequested) {
                    openScanner();
                } else {
                    captureImage();
                }
                break;
            case 104:
                onPermissionGranted();
                break;
            case 103:
                // The media choice is retried with the stored lastIndex and pendingMode.
                handleMediaChoice(lastIndex, pendingMode);
                break;
        }
    }

    /**
     * Location permission is there: the last fix goes to the page at once; without one the
     * tracker is started and IntroFormLocationReceiver finishes the work.
     */
    void onPermissionGranted() {
        LatLng latLng = null;
        // A stored fix is used only when Play services are present, location is not disabled and
        // the notifier exists; otherwise the code takes the tracker path.
        if (AppContext.instance.isPlayServicesAvailable(this) && !new MessageSender(this).isLocationDisabled()
                && AppContext.instance.notifier != null) {
            latLng = AppContext.instance.notifier.getCurrentLatLng();
        }
        if (latLng != null) {
            submitLocation(pendingFormId, pendingFieldId, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
        } else {
            locationPending = true;
            // The fix then arrives as a broadcast, and locationPending marks that a request is
            // waiting for it.
            AppContext.instance.startNotifier();
        }
    }

    /** Sends {"lat":..,"long":..} to the page function named by form, with the field id. */
    void submitLocation(String form, String id, String lat, String lng) {
        String coords = "";
        try {
            JSONObject coordsJson = new JSONObject();
            coordsJson.put("lat", lat);
            coordsJson.put("long", lng);
            // The values are put in as strings, so the result looks like
            // {"lat":"12.5","long":"3.25"} with the numbers quoted.
            coords = String.valueOf(coordsJson);
        } catch (JSONException e) {
            // If this fails, coords stays "" and the page function is still called with it.
            e.printStackTrace();
        }
        formView.callJsWith2Args(form, coords, id);
    }

    // Media type 1: photo, 2: video, 3: audio, 4: document. For photos, mode 0 offers camera or
    // gallery; any other mode goes to the camera.
    void handleMediaChoice(int type, int mode) {
        if (type == 1) {
            if (mode == 0) {
                // The same array goes to the listener so that the tapped index can be matched to
                // its label.
                final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setTitle("Add Photo!");
                builder.setItems(options, new IntroFormPhotoChoiceListener(this, options));
                builder.show();
            } else {
                // Cleared so that a camera grant arriving later opens the camera, not the scanner.
                scanRequested = false;
                // When permission is missing, the capture is started later by
                // onRequestPermissionsResult case 105.
                if (checkPermission(105)) {
                    captureImage();
                }
            }
        } else if (type == 2) {
            // The video, audio and document pickers start without a permission check; only the
            // photo path checks camera permission.
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, VIDEO_PICK_REQUEST_CODE);
        } else if (type == 3) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), AUDIO_PICK_REQUEST_CODE);
        } else if (type == 4) {
            startActivityForResult(new Intent(this, DocBrowserActivity.class), DOCUMENT_PICK_REQUEST_CODE);
        }
    }

    void captureImage() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_CAPTURE_REQUEST_CODE);
    }

    void pickImage() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST_CODE);
    }

    void openScanner() {
        startActivityForResult(new Intent(this, ScannerActivity.class), SCAN_REQUEST_CODE);
    }

    void openKastActivity(long kastId, int channelId) {
        Intent intent = new Intent(this, KastActivity.class);
        intent.putExtra("kastID", kastId);
        // The int channel id is stored as a long extra.
        intent.putExtra("channelID", (long) channelId);
        intent.putExtra("requestFrom", "Chat");
        // Request code 24 has no case in onActivityResult, so the answer from KastActivity is
        // ignored.
        startActivityForResult(intent, 24);
    }

    /** Opens a subscribed channel's inbox on the home screen. */
    void showChannel(long channelId, long serverChannelId, String channelName) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("FragmentToPlace", "KastInbox");
        intent.putExtra("channelServerID", serverChannelId);
        intent.putExtra("channelID", channelId);
        intent.putExtra("channelName", channelName);
        intent.putExtra("openInbox", true);
        startActivity(intent);
    }

    /** Opens a channel's form for composing; the form's createdAt is the channel's server id. */
    void showForm(FormAsset form, long serverChannelId) {
        // The form's createdAt is turned into the local channel id, which then selects the channel
        // row.
        long localChannelId = new MessageSender(AppContext.instance).getLocalChannelId(form.createdAt);
        Cursor channel = new MessageSender(AppContext.instance).getChannel(localChannelId);
        // An empty cursor ends with a toast; the cursor is closed on both paths.
        if (!channel.moveToFirst()) {
            channel.close();
            AppContext.instance.coreManager.showToast(getString(R.string.form_not_found), Toast.LENGTH_SHORT);
            return;
        }
        Bundle bundle = new Bundle();
        // The name comes from serverChannelId, while the serverChannelID extra below is taken from
        // form.createdAt.
        bundle.putString("channelName", new MessageSender(AppContext.instance).getChannelName(serverChannelId));
        bundle.putLong("serverChannelID", form.createdAt);
        bundle.putLong("channelID", localChannelId);
        bundle.putString("channelHandle", channel.getString(channel.getColumnIndexOrThrow("ChannelHandle")));
        bundle.putString("channelcategory", channel.getString(channel.getColumnIndexOrThrow("ChannelCategory")));
        bundle.putString("channelIconURL", channel.getString(channel.getColumnIndexOrThrow("ChannelLogo")));
        bundle.putInt("subscriberAuthType", channel.getInt(channel.getColumnIndexOrThrow("SubscriberAuthorType")));
        bundle.putInt("authorType", channel.getInt(channel.getColumnIndexOrThrow("AuthorType")));
        bundle.putInt("channelType", channel.getInt(channel.getColumnIndexOrThrow("ChannelType")));
        bundle.putInt("kastType", 1);
        channel.close();

        Intent intent = new Intent(this, ComposeMessageActivity.class);
        intent.putExtra("intentparam", bundle);
        intent.putExtra("isFormTab", true);
        intent.putExtra("formItem", form);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Scans are handled before the general result check because a failed or cancelled scan
        // still needs its toast.
        if (requestCode == SCAN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing valueformat becomes "0". The page gets scanFormId, scanFieldId, the
                // format and the raw value.
                formView.callJsWith3Args(scanFormId, scanFieldId, String.valueOf(data.getIntExtra("valueformat", 0)), data.getStringExtra("rawvalue"));
            } else {
                AppContext.instance.coreManager.showToast("Unable to scan", Toast.LENGTH_SHORT);
            }
            return;
        }
        // Any other cancelled or empty answer is dropped without a message.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            switch (requestCode) {
                case CAMERA_CAPTURE_REQUEST_CODE: {
                    // The camera's "data" extra holds a Bitmap, which is saved to the cache so
                    // that the editor gets a file path.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    openEditor(ImageEditorActivity.class, new ImageProcessor(this).saveBitmapToCache(photo));
                    break;
                }
                case PICK_IMAGE_REQUEST_CODE:
                    // The content Uri is turned into a file path through the given media column
                    // before the editor opens.
                    openEditor(ImageEditorActivity.class, BlogComposeActivity.pathOf(this, data.getData(), MediaStore.Images.Media.DATA));
                    break;
                case AUDIO_PICK_REQUEST_CODE:
                    openEditor(AudioEditorActivity.class, BlogComposeActivity.pathOf(this, data.getData(), MediaStore.Audio.Media.DATA));
                    break;
                case VIDEO_PICK_REQUEST_CODE:
                    openEditor(VideoEditorActivity.class, VideoPathResolver.resolvePath(this, data.getData()));
                    break;
                case DOCUMENT_PICK_REQUEST_CODE:
                    openEditor(PDFEditorActivity.class, BlogComposeActivity.pathOf(this, data.getData(), MediaStore.Files.FileColumns.DATA));
                    break;
                case EDITOR_REQUEST_CODE: {
                    // The editor answers with the uploaded media in "url".
                    String url = data.getStringExtra("url");
                    // A null or empty url, as from a cancelled editor that still returned data,
                    // leaves the page unchanged.
                    if (url != null && !url.isEmpty()) {
                        formView.setMediaFromGallery2(url, lastIndex, pendingText);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a camera answer without extras, gives one generic toast.
            AppContext.instance.coreManager.showToast("Something went wrong", Toast.LENGTH_SHORT);
        }
    }

    /** Every picked file goes through its editor, which uploads it (upload type 3). */
    private void openEditor(Class<?> editor, String path) {
        // Every editor shares EDITOR_REQUEST_CODE, so all uploads land in the same case of
        // onActivityResult, whatever the media kind.
        Intent intent = new Intent(this, editor);
        intent.putExtra("selectedmedia", path);
        intent.putExtra("formId", formId);
        intent.putExtra("channelId", channelServerId);
        intent.putExtra("uploadtype", 3);
        // The device id is read at launch and sent with the other extras the editor uses to build
        // its upload request.
        intent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);
        startActivityForResult(intent, EDITOR_REQUEST_CODE);
    }
}
