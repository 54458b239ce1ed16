/*
 * Builds the page of a kast that carries a form, on top of FormFragment's kast setup: onCreateView
 * reads the kast, wires the buttons and listeners, looks up whether this user already answered,
 * and calls bindForm. bindForm either loads the stored HTML into the FormView, or hands incomplete
 * parts to FormDownloader and returns without showing anything. The form page reaches back through
 * KastActionHandler into the methods here for drafts, stored key values, location, scanning, media
 * and payment. Results arrive through onActivityResult and onRequestPermissionsResult, which
 * answer the page through the FormView callJs methods. The two progress dialogs are static and
 * shared by every instance, and reloadState closes them.
 */
package app.kast.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.ChannelViewActivity;
import com.lanlatro.ufaconnect.activities.ComposeMessageActivity;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.activities.PaymentGatewayActivity;
import com.lanlatro.ufaconnect.activities.ScannerActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.FormDownloader;
import com.lanlatro.ufaconnect.views.FormView;

import app.feed.FormAsset;
import app.feed.KastActionStatus;
import app.kast.core.net.request.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A kast that carries a form to answer: the kast as FormFragment shows it, with the form below it.
 * The form page talks to the app through KastActionHandler; the answer is sent to the server with
 * the kast's ids, after payment when the form asks for one. A form already answered opens read
 * only with the stored answer.
 */
public class ChatNotifier extends FormFragment {

    /** Shown while an answer is being sent; shared, so a page that is rebuilt can still close it. */
    static ProgressDialog progressDialog;
    /** Shown while the answer of a form with media is being uploaded. */
    static ProgressDialog loadingDialog;

    /**
     * Set in onAttach and used as the owner of loadingDialog, so a dialog made for an earlier
     * activity is replaced instead of reused.
     */
    Activity activity;
    Handler mainHandler;
    /**
     * Created once per view in onCreateView; all form, draft and answer-status lookups of this
     * page go through it.
     */
    MessageSender database;
    FormView formView;
    /**
     * Null when no status is stored for this kast and user; bindForm treats that the same as not
     * answered.
     */
    KastActionStatus actionStatus;
    String userId;
    /**
     * Filled by bindForm from the stored form row and stays "" when no row is found.
     */
    String formName = "";
    boolean isFormActive = false;
    /**
     * Set at the start of every bindForm call, even one that returns early to download, so
     * refreshData repeats the same mode.
     */
    boolean readOnly = false;
    boolean forceSubmit = false;
    boolean isDraft = false;
    int refreshIndex;
    int retryCount;
    int pendingAction;
    int uploadSuffix;
    int selectionMode;
    int previewFlag;
    String senderName = "";
    String dateText = "";
    String thumbnail = "";
    /**
     * Empty until loadGateway starts a payment; it is then sent as "lktransid" with the answer and
     * handed back to the page after payment.
     */
    String transactionId = "";
    /**
     * Gateway id from the payment result; "" when the result carries none.
     */
    String gatewayId = "";

    // linked channel, form or kast of the kast
    int linkType;
    /**
     * The default "0" is kept when the kast bundle has no "link_id"; linkType 0 hides the linked
     * button.
     */
    String linkId = "0";
    long linkChannelId;

    // media that the form page asked for
    String pendingMediaPath = "";
    /**
     * Kept so that the media picker can be restarted with the same type after the permission
     * result with code 103, and so the picked file goes to the page with its type.
     */
    int pendingMediaType;
    int pendingMediaLimit;

    // location that the form page asked for
    String latitude = "";
    String longitude = "";
    // device location last got for the form, sent with its answer
    String locationLat = "";
    String locationLng = "";
    /**
     * Chooses, on the permission result with code 104, between answering the page now
     * (submitFormWithLocation) and only asking for an update (onPermissionGranted).
     */
    boolean locationRequested;
    /**
     * Set with the channel and form ids when no current location is known, so the waiting request
     * can be answered once an update arrives.
     */
    boolean pendingLocation;
    long pendingChannelId;
    long pendingFormId;

    // code scan that the form page asked for
    String scanTag = "";
    String scanSource = "";
    /**
     * Chooses, on the permission result with code 105, between starting the scanner and taking a
     * photo.
     */
    boolean scanRequested;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this page can only be attached to an Activity; any other Context throws
        // ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        // Replaces FormFragment.onCreateView entirely, so the same argument must be read here; a
        // missing "kastID" reads as 0.
        this.kastId = getArguments().getLong("kastID");
        this.savedState = savedInstance;
        this.rootView = inflater.inflate(R.layout.fragment_kast_form, parent, false);
        database = new MessageSender(getActivity());
        mainHandler = new Handler(getActivity().getMainLooper());
        userId = String.valueOf(AppContext.instance.coreManager.userId);
        new ProgressDialogRunnable(this).run();

        // Must run before the reads below, since it fills kast and the ids and media fields that
        // they and loadContent use.
        setupKast(this.kastId, this.rootView);
        // Copies mediaMode, which setupKast read from "isshareable".
        selectionMode = mediaMode;
        previewFlag = kast.getInt("ispreviewmedia");
        senderName = kast.getString("kastedby", "");
        dateText = kast.getString("createdon", "");
        thumbnail = kast.getString("thumbnail", "");
        linkType = kast.getInt("link_type");
        linkId = kast.getString("link_id", "0");
        linkChannelId = kast.getLong("link_channel");
        // loadContent also gives the pay button FormFragment's PaymentClickListener; the next line
        // runs after it so this page's listener is the one that stays.
        loadContent();
        rootView.findViewById(R.id.f_mk_paybtn).setOnClickListener(new PaymentBundleClickListener(this));

        View titleView = rootView.findViewById(R.id.f_mk_MsgTitle);
        titleView.setOnLongClickListener(new MessageTitleLongClickListener(this));
        rootView.findViewById(R.id.f_mk_Msgtext).setOnLongClickListener(new MessageTextLongClickListener2(this));
        View linked = rootView.findViewById(R.id.f_mk_linked);
        // linkType 0 means the kast links to nothing, so the linked button is hidden.
        if (linkType != 0) {
            linked.setVisibility(View.VISIBLE);
            linked.setOnClickListener(new KastSubmitClickListener(this));
        } else {
            linked.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.f_mk_chatbtn).setOnClickListener(new KastInfoClickListener(this));
        rootView.findViewById(R.id.f_mk_commentsbtn).setOnClickListener(new CommentsClickListener(this));
        rootView.findViewById(R.id.saveForm).setOnClickListener(new SubmitClickListener3(this));
        rootView.findViewById(R.id.cancelForm).setOnClickListener(new SubmitClickListener4(this));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));
        rootView.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangeListener2(this));

        formView = (FormView) rootView.findViewById(R.id.formPlayer);
        // The callback must be set before bindForm loads any page, so the page's calls are never
        // lost.
        formView.setCallBack(new KastActionHandler(this));
        actionStatus = database.getActionStatus(kastServerId, AppContext.instance.coreManager.userId);
        // Example: no stored status gives false, so the fill-in form is shown with its save and
        // cancel controls.
        bindForm(actionStatus != null && actionStatus.answered);
        return this.rootView;
    }

    @Override
    void registerReceiver() {
        super.registerReceiver();
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationReceiver, new android.content.IntentFilter("LOCATION_UPDATE"));
    }

    @Override
    void unregisterReceiver() {
        super.unregisterReceiver();
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);
    }

    /**
     * Field initializers and the block below run after FormFragment's own field initializers, so
     * these receivers replace the base ones before onCreate registers anything; locationReceiver
     * is likewise already set when registerReceiver uses it.
     */
    final LocationReceiver2 locationReceiver = new LocationReceiver2(this);

    {
        // this page's own download receivers, registered by FormFragment in place of the plain ones
        startedReceiver = new ItemActiveReceiver(this);
        progressReceiver = new DownloadProgressReceiver(this);
        successReceiver = new MediaItemReceiver(this);
        failedReceiver = new ItemClosedReceiver(this);
    }

    /**
     * Loads the stored form into the form view: the answer view when the form is answered, else
     * the form to fill in. Parts of the form that are not stored yet are downloaded first, and the
     * form is loaded again once they arrive.
     */
    void bindForm(boolean answered) {
        readOnly = answered;
        // When no row exists for formServerId, found stays false and the empty strings below are
        // loaded as the page.
        Cursor cursor = database.getFormByServerId(formServerId);
        String formHtml = "";
        String viewHtml = "";
        String fieldsXml = "";
        String thumbnailPath = "";
        boolean complete = false;
        boolean found = false;
        if (cursor.moveToFirst()) {
            found = true;
            formHtml = cursor.getString(cursor.getColumnIndex("HtmlDataBody"));
            viewHtml = cursor.getString(cursor.getColumnIndex("ViewHtmlDataBody"));
            fieldsXml = cursor.getString(cursor.getColumnIndex("XmlDataField"));
            formName = cursor.getString(cursor.getColumnIndex("FormName"));
            thumbnailPath = cursor.getString(cursor.getColumnIndex("FormThumbnail"));
            // The form counts as complete only when all three parts (fields, body and answer view)
            // are marked downloaded; a single 0 sends it to the downloader.
            complete = cursor.getInt(cursor.getColumnIndex("FieldDownloadStatus")) != 0
                    && cursor.getInt(cursor.getColumnIndex("BodyDownloadStatus")) != 0
                    && cursor.getInt(cursor.getColumnIndex("ViewBodyDownloadStatus")) != 0;
        }
        cursor.close();
        // Offline, an incomplete form is still loaded from whatever is stored instead of waiting.
        if (found && !complete && AppContext.instance.coreManager.isNetworkConnected()) {
            Bundle assetBundle = new Bundle();
            assetBundle.putLong("formid", formServerId);
            assetBundle.putString("formhtml", formHtml);
            assetBundle.putString("viewhtml", viewHtml);
            assetBundle.putString("formfieldsxml", fieldsXml);
            assetBundle.putString("formname", formName);
            assetBundle.putString("formthumbnail", thumbnailPath);
            // The stored values go to the downloader with PaymentIdCallback as its callback; this
            // call returns without showing the form view.
            new FormDownloader(assetBundle, new PaymentIdCallback(this), getActivity());
            return;
        }
        // True only while the fillable form is shown, never for the answer view.
        isFormActive = !answered;
        formView.setVisibility(View.VISIBLE);
        // The second argument is true only for the fill-in form, false for the read-only answer
        // view.
        formView.loadHtml(answered ? viewHtml : formHtml, !answered);
        // Save and cancel are hidden for an answered form, so a read-only answer cannot be sent
        // again from here.
        rootView.findViewById(R.id.formControls).setVisibility(answered ? View.GONE : View.VISIBLE);
    }

    /** Keeps the answer typed so far as a draft of this form. */
    void persistDraft() {
        // Marks the page as holding a draft; the answer text is saved as it is, with the draft
        // flag true.
        isDraft = true;
        database.saveFormData(formServerId, formXmlData, true);
        viewUtils.showToast(getString(R.string.form_draft_saved), Toast.LENGTH_SHORT);
    }

    /**
     * Sends the answer (formXmlData) of this kast's form to the server; FormSubmitCallback2 takes
     * the answer.
     */
    void sendFormData(String formKey) {
        // With no network nothing is sent and no dialog is shown.
        if (!viewUtils.ensureNetwork()) {
            return;
        }
        try {
            // Ids come from setupKast; lat and long are "" until sendLocation has run, and
            // lktransid is "" when no payment was started.
            JSONObject param = new JSONObject();
            param.put("deviceid", AppContext.instance.coreManager.deviceId);
            param.put("channelid", channelServerId);
            param.put("kastid", kastServerId);
            param.put("formid", formServerId);
            param.put("formkey", formKey);
            param.put("formdata", formXmlData);
            param.put("lat", locationLat);
            param.put("long", locationLng);
            param.put("lktransid", transactionId);
            JSONObject request = new JSONObject();
            request.put("_mob_command", "ContentSubmitKastForm");
            request.put("MobParam", param);
            // The static dialog is rebuilt when it is missing or belongs to another activity, so
            // it always belongs to the current one.
            if (loadingDialog == null || loadingDialog.getOwnerActivity() != activity) {
                loadingDialog = new ProgressDialog(activity);
                loadingDialog.setOwnerActivity(activity);
                loadingDialog.setMessage(getString(R.string.loading_text));
                loadingDialog.setCancelable(false);
            }
            // Shown before the request starts; it is not cancelable, so it stays until reloadState
            // dismisses it.
            loadingDialog.show();
            new ServerRequest(getActivity(), false, request.toString(), null, new FormSubmitCallback2(this, "")).execute();
        } catch (JSONException e) {
        }
    }

    /** Closes the dialogs that an answer left open. */
    static void reloadState() {
        // Static so it works without an instance; the null and isShowing checks make a second call
        // harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    SharedPreferences values() {
        // One private preferences file for every form and kast, so keys from different forms share
        // one namespace.
        return getActivity().getSharedPreferences("ChatNotifier", Context.MODE_PRIVATE);
    }

    /** Keeps a value for the form page under its key. */
    void setLocalKeyValue(String key, String value) {
        // commit writes at once on the calling thread, so a read right after sees the value.
        values().edit().putString(key, value).commit();
    }

    /** Hands the value kept under a key ("" when none) back to the form page's callback. */
    void getLocalKeyValue(String key, String callback, String defaultValue, String requestId) {
        // defaultValue is not used as the fallback; it goes to the page unchanged together with
        // the key, the stored value and the request id.
        String value = values().getString(key, "");
        formView.callJsWith4Args(callback, defaultValue, key, value, requestId);
    }

    void deleteLocalKeyValue(String key) {
        // Removing a key that is not stored changes nothing.
        values().edit().remove(key).commit();
    }

    void showStatusDialog(String message) throws UnsupportedEncodingException {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Status");
        // The message is URL-decoded, so for example "Form+sent%21" is shown as "Form sent!".
        builder.setMessage(URLDecoder.decode(message, "UTF-8"));
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /** Loads the form again in its current state. */
    void refreshData() {
        // Uses the mode of the last bindForm call, so an answered form reloads read only.
        bindForm(readOnly);
    }

    /**
     * Answers the form page's location request with the current location when it is known;
     * otherwise the answer waits for the next location update.
     */
    void submitFormWithLocation() {
        LatLng current = null;
        // No notifier counts as no known location, and the request then waits like any other.
        if (AppContext.instance.notifier != null) {
            current = AppContext.instance.notifier.getCurrentLatLng();
        }
        if (current != null) {
            sendLocation(channelServerId, formServerId, String.valueOf(current.latitude), String.valueOf(current.longitude));
        } else {
            pendingLocation = true;
            pendingChannelId = channelServerId;
            pendingFormId = formServerId;
            // Starts location updates; the answer arrives through the LOCATION_UPDATE receiver
            // registered in registerReceiver.
            AppContext.instance.startNotifier();
        }
    }

    /** Hands a location to the form page, through the callbacks it named for the two values. */
    void sendLocation(long channelId, long formId, String lat, String lng) {
        // Kept so that sendFormData sends this location with the answer.
        locationLat = lat;
        locationLng = lng;
        // Example: lat "12.5" and lng "77.1" are handed over as {"lat":"12.5","long":"77.1"}.
        formView.callJsWith2Args(latitude, locationJson(lat, lng), longitude);
    }

    /** The form needs the device location before it is sent: asks for a location update. */
    void onPermissionGranted() {
        // The shared flag is the only difference from the path taken by submitFormWithLocation; no
        // answer is given to the page here.
        AppContext.instance.locationPending = true;
        AppContext.instance.startNotifier();
    }

    void startScan() {
        // Request code 401 is the one onActivityResult reads as a scan result.
        startActivityForResult(new Intent(getActivity(), ScannerActivity.class), 401);
    }

    /** Picks media for the form page: 1 image, 2 video, 3 audio, 4 document. */
    void startMediaPicker(int type, int limit) {
        // Only type 1 shows these options; PhotoOptionsListener gets the same array, so its order
        // must stay in step with it.
        CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
        pickMedia(type, options, new PhotoOptionsListener(this, options));
    }

    void takePhoto() {
        // Without an output file the camera returns a small bitmap in the "data" extra, which
        // pickedMediaPath reads for code 1017.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1017);
    }

    void pickFromLibrary() {
        // Code 1018 is resolved to a file path by mediaPath.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1018);
    }

    /** Opens the payment gateway for a payment record of this form. */
    void loadGateway(Bundle payment) {
        // The id is kept before the gateway opens, so the result and the later answer both carry
        // the same transaction id.
        transactionId = payment.getString("lkTransId", "");
        Intent intent = new Intent(getActivity(), PaymentGatewayActivity.class);
        intent.putExtra("paymentBundle", payment);
        startActivityForResult(intent, 301);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan and payment results are handled before the result code check, since a payment
        // result is read whatever that code is.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 401) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The code format is passed as text, "0" when the extra is missing, followed by
                // the raw value.
                formView.callJsWith3Args(scanTag, scanSource,
                        String.valueOf(data.getIntExtra("valueformat", 0)), data.getStringExtra("rawvalue"));
            } else {
                viewUtils.showToast("Unable to scan", Toast.LENGTH_SHORT);
            }
            return;
        }
        // Missing extras become status 0 and message "", and the status goes to the page both as
        // text and as a number.
        if (requestCode == 301 && data != null) {
            int paymentStatus = data.getIntExtra("paymentStatus", 0);
            gatewayId = data.getStringExtra("gwTransId") == null ? "" : data.getStringExtra("gwTransId");
            String message = data.getStringExtra("txmessage") == null ? "" : data.getStringExtra("txmessage");
            formView.callJsPostPay(String.valueOf(paymentStatus), message, transactionId, paymentStatus);
            return;
        }
        // The codes left are media picks; a cancelled or empty pick is ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Codes outside 1017 to 1021 give null, so nothing reaches the page.
        String path = pickedMediaPath(requestCode, data);
        if (path != null) {
            formView.setMediaFromGallery2(path, pendingMediaType, pendingMediaPath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A refusal has already been told to the user, and nothing is started.
        if (!permissionGranted(grantResults)) {
            return;
        }
        // 103 restarts the media picker, 104 goes on with location, 105 goes on with the camera
        // for a scan or a photo; other codes do nothing.
        switch (requestCode) {
            case 103:
                startMediaPicker(pendingMediaType, pendingMediaLimit);
                break;
            case 104:
                if (locationRequested) {
                    submitFormWithLocation();
                } else {
                    onPermissionGranted();
                }
                break;
            case 105:
                if (scanRequested) {
                    startScan();
                } else {
                    takePhoto();
                }
                break;
        }
    }
}
