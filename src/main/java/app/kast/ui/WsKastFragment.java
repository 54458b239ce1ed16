/*
 * Displays one or more kasts, passed in as a JSON array string in the arguments, and drives their
 * interactive parts: a media thumbnail, like/dislike or rating buttons, linked channel/form/kast
 * shortcuts and an embedded form. Every element is bound into the same root view, so the fields
 * describe the last kast bound and all later methods work from them. Pickers, camera, scanner,
 * cropper and media editors answer through onActivityResult into handleMediaResult or the form's
 * JavaScript calls. Permission answers come through the host WS_KastActivity. Changes are queued
 * as XML messages on AppContext.instance.coreManager.
 */
package app.kast.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.soundcloud.android.crop.Crop;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.AudioEditorActivity;
import com.lanlatro.ufaconnect.activities.CabinetExpandableListView;
import com.lanlatro.ufaconnect.activities.CabinetListActivity;
import com.lanlatro.ufaconnect.activities.ChannelViewActivity;
import com.lanlatro.ufaconnect.activities.ChatThreadList;
import com.lanlatro.ufaconnect.activities.ComposeMessageActivity;
import com.lanlatro.ufaconnect.activities.DirectoryActivity;
import com.lanlatro.ufaconnect.activities.DirectoryNewActivity;
import com.lanlatro.ufaconnect.activities.DocBrowserActivity;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.ImageEditorActivity;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.activities.ScannerActivity;
import com.lanlatro.ufaconnect.activities.VideoEditorActivity;
import com.lanlatro.ufaconnect.activities.WS_KastActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.FormDownloader;
import com.lanlatro.ufaconnect.utils.JsBridge;
import com.lanlatro.ufaconnect.utils.ImageProcessor;
import com.lanlatro.ufaconnect.utils.MediaHelper;
import com.lanlatro.ufaconnect.views.FormView;
import com.lanlatro.ufaconnect.views.KastSocialBar;
import com.lanlatro.ufaconnect.views.ThumbMediaPlayer;
import com.lanlatro.ufaconnect.videocompression.VideoPathResolver;

import app.kast.shared.listeners.ItemClickHandler;
import app.kast.shared.listeners.PermissionListener;
import app.feed.FormAsset;
import app.feed.KastEvent;
import app.feed.MediaItem2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.lanlatro.ufaconnect.core.DataStore;

/**
 * onKastEvent has an empty body, so kast events change nothing on this page.
 */
public class WsKastFragment extends Fragment implements ThumbMediaPlayer.MediaClickListener, ItemClickHandler, PermissionListener {

    /**
     * Assigned in onCreateView before any binding. bindKastView receives it as v, while
     * updateMediaPlayer, submitFormUpdate, loadFormData and onFormClosed read this field directly,
     * so none of them may run before the layout is inflated.
     */
    public View rootView;
    ThumbMediaPlayer thumbMediaPlayer;
    /**
     * Name, handle, category and logo come from the local channel row looked up in bindKastView
     * and are forwarded by openComposeMessage. sourceUrl and channelOcn come from the kast JSON.
     * jsonArrayString is the raw argument string, passed on unchanged to the compose screens.
     */
    String channelName, channelHandle, channelCategory, channelLogo, sourceUrl = "", channelOcn = "", jsonArrayString;
    String linkChannel = "";
    String url, mediaUrl, myRating;
    /**
     * Overwritten from the kast JSON on every bindKastView call, so after a multi-kast array they
     * hold the last element's values. approvalStatus and mediaIndex are reset to 0 there rather
     * than read.
     */
    int urlContent, urlType, mediaIndex, mediaSize, approvalStatus, status, subscriberAuthorType;
    int channelType, cursorAuthorType = 0;

    long channelId, serverChannelId, mediaProgress, stateId;
    /**
     * Holds the channelid of the last array element once onCreateView's loop finishes; that one id
     * decides authorType.
     */
    long lastChannelId = 0;
    public JSONArray kastArray;
    int isShareable = 0;
    int isLdr, peopleRated;
    boolean canDelete = false;
    int authorType = 0;
    String kastedBy = "";
    /**
     * Set in onCreate from AppContext.instance.coreManager. openImageEditorFromCrop reads its
     * deviceId, so onCreate must have run before a crop result arrives.
     */
    DataStore device;
    /**
     * 0 means the bound kast has no form, and bindKastView then skips the form player. The value
     * is also sent to the media editors and in the form update message.
     */
    long formId = 0;
    FormView formView = null;
    long kastId;
    int kastContentType = 0;
    Typeface iconFont;
    boolean autoLink = true;
    int linkType = 0;
    long linkId = 0L;
    int kastFlag;
    KastSocialBar socialBar;
    public Activity activity;
    long classId;
    int publishType = 0;
    String pdText = "";
    String paValue = "0";
    String pcValue = "";
    /**
     * Created on the main looper the first time loadFormData runs, then reused.
     */
    Handler handler = null;
    SharedPreferences prefs;
    String htmlFormBody = "", viewHtmlBody = "", xmlFormFields = "";
    /**
     * Only ever set to true in this class and never back to false, so it carries over between
     * kasts bound into the same fragment.
     */
    boolean isEdittable = false;
    /**
     * Decides what a granted camera permission (request 105) starts: the barcode scanner when
     * true, the camera when false. handleMediaSourceChoice clears it before asking for the camera.
     */
    boolean cameraFromScan = false;
    /**
     * Built once with the fragment and handed to every FormView that loadFormData sets up, so all
     * forms on this page report through the same KastServerCallback.
     */
    JsBridge.JsBridgeListener uploadCallback = new KastServerCallback(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The page registers as the host's permission handler only when it is the visible one and
        // the host is a WS_KastActivity. Among several pages the shown one wins, and
        // setUserVisibleHint re-registers as the user moves between them.
        if (getUserVisibleHint() && activity instanceof WS_KastActivity) {
            ((WS_KastActivity) activity).permissionHandler = this;
        }
    }

    /** The page shown takes the answers to the permission requests that its host makes for it. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() instanceof WS_KastActivity) {
            ((WS_KastActivity) getActivity()).permissionHandler = this;
        }
    }
    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The icon font is read from assets once per creation and applied to every icon TextView
        // in bindKastView and loadFormData, so it must exist before onCreateView binds the kasts.
        iconFont = Typeface.createFromAsset(getActivity().getAssets(),
                "fontawesome-webfont.ttf");
        device = AppContext.instance.coreManager;
        // A dialog kept from an earlier creation is reused. Either way it is made non-cancelable,
        // with key presses handed to DismissKeyListener; submitFormWithLocation shows it while a
        // location is awaited.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DismissKeyListener(this));
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ws__kast, container,
                false);
        // The argument key is spelled "jasonarray". The same string is kept in jsonArrayString and
        // forwarded to ComposeMessageActivity.
        jsonArrayString = getArguments().getString("jasonarray");
        try {
            // Only the JSONArray constructor can throw JSONException here. On malformed text the
            // exception is printed, nothing is bound, and lastChannelId stays 0 for the lookup
            // below.
            kastArray = new JSONArray(jsonArrayString);
            // Elements must be JSON objects. Each is bound into the same rootView, so later
            // elements overwrite earlier ones: with an array of three kasts, only the third stays
            // on screen and in the fields.
            for(int index=0; index < kastArray.length(); index++) {
                bindKastView(kastArray.optJSONObject(index), rootView);
                lastChannelId = kastArray.optJSONObject(index).optLong("channelid");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The author type comes from the local channel row of the last element's channel. With no
        // row, cursorAuthorType keeps its value, 0 on a fresh fragment.
        Cursor cursor1 = new MessageSender(getContext()).getChannelByServerId2(lastChannelId);
        if (cursor1 != null) {
            if(cursor1.moveToFirst()) {
                cursorAuthorType =cursor1.getInt(cursor1.getColumnIndex("AuthorType"));
            }
        }
        authorType = cursorAuthorType;

        return rootView;
    }

    /**
     * Request 1020 returns to handleMediaResult's audio branch, which resolves the picked item to
     * a file path through the MediaStore DATA column.
     */
    private void pickAudio() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1020);
    }
    /**
     * Request 1018 is resolved to a file path in handleMediaResult's gallery branch and passed to
     * the image editor.
     */
    final void pickImageFromGallery()
    {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1018);
    }

    /**
     * The camera app returns a small preview Bitmap in the "data" extra. handleMediaResult
     * (request 1017) saves it to a cache file before opening the image editor.
     */
    final void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 1017);
    }

    
    /**
     * Sends formContent, the description of the last bound kast, URL-encoded as UTF-8, inside an
     * XML message tagged mtype 46 with the device, kast and form ids. UTF-8 is a charset every
     * Java platform must support, so the declared exception does not arise from the encoding. The
     * message id joins kastedBy and formId: with kastedBy empty and formId 12 it is
     * "FORMUPDATE12".
     */
    void submitFormUpdate() throws UnsupportedEncodingException {

        String formUpdateKastXML = "<lkkast><mtype>46</mtype><deviceid>" + AppContext.instance.coreManager.deviceId
                + "</deviceid>"
                + "<kastid>" + kastId + "</kastid>"
                + "<formid>" + formId + "</formid>"
                + "<formcontent>" + URLEncoder.encode(formContent, "UTF-8") + "</formcontent></lkkast>";

        String messageId = "FORMUPDATE" + kastedBy + formId;

        AppContext.instance.coreManager.queueOutgoingMessage(formUpdateKastXML, 46, messageId, true, "");

        AppContext.instance.coreManager.showToast(getString(R.string.form_update_requested), Toast.LENGTH_SHORT);

        // After queueing, the form controls are hidden and descendant focus is blocked, so the
        // fields can no longer be edited, and the read-only view HTML is reloaded. onFormClosed
        // restores descendant focus.
        rootView.findViewById(R.id.formControls).setVisibility(View.GONE);
        ((ViewGroup) rootView.findViewById(R.id.parent)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        formView.loadHtml(viewHtmlBody, true);

    }

    ProgressDialog progressDialog;


    /**
     * Returns null when Play services are unavailable, location is blocked in the local settings,
     * or no notifier exists; otherwise it returns the notifier's current fix.
     */
    private LatLng getLastLocation() {
        if (AppContext.instance.isPlayServicesAvailable(getContext())) {
            if (!new MessageSender(getContext()).isLocationBlocked()) {
                if (AppContext.instance.notifier != null)
                    return AppContext.instance.notifier.getCurrentLatLng();
            }
        }
        return null;
    }
    final void scanBarcode() {
        Intent scanIntent = new Intent(getActivity(), ScannerActivity.class);
        startActivityForResult(scanIntent, 401);
    }
    /**
     * Shows the progress dialog; an exception from show, for example when the window is gone, is
     * ignored. It then either sends the fix at once, or sets awaitingLocation and starts the
     * notifier. On the second path the dialog stays up, because in this class only
     * sendFormWithCoordinates dismisses it.
     */
    final void submitFormWithLocation() {
        LatLng mlatLng = getLastLocation();
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                try {
                    progressDialog.show();
                } catch (Exception e) {
                }
            }
        }
        if (mlatLng != null) {
            sendFormWithCoordinates(lat, lng, String.valueOf(mlatLng.latitude), String.valueOf(mlatLng.longitude));
        } else {
            awaitingLocation = true;
            AppContext.instance.startNotifier();
        }
    }
    /**
     * Wraps the current coordinates as a JSON string, so 12.5 and 77.1 become
     * {"lat":"12.5","long":"77.1"} with both values kept as strings. It passes latitude, that
     * string and longitude to the form's JavaScript in that order.
     */
    private void sendFormWithCoordinates(String latitude, String longitude, String currentLat, String currentLong) {
        JSONObject obj = new JSONObject();
        String Location = "";
        try {

            obj.put("lat", currentLat);
            obj.put("long", currentLong);

            Location = String.valueOf(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        formView.callJsWith2Args(latitude, Location, longitude);

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sent back to the form together with a scan result (request 401).
     */
    String scanTarget = "", scanTargetSub = "";
    String lat = "", lng = "";
    String formContent;
    /**
     * Set by submitFormWithLocation when no fix is available yet; nothing in this class clears it.
     */
    boolean awaitingLocation = false;

    /**
     * Builds a single MediaItem2 from the fields bindKastView has just set and hands it to the
     * ThumbMediaPlayer. It must therefore run after those fields and the title view are filled.
     */
    protected void updateMediaPlayer() {

        // A media kast without a url has nothing to play
        if (urlContent != 0 && mediaUrl.isEmpty()) {
            urlType = 0;
            urlContent = 0;
        }

        thumbMediaPlayer = (ThumbMediaPlayer) rootView.findViewById(R.id.ThumbMedia);
        MediaItem2 potd = new MediaItem2();

        // Several MediaItem2 fields carry other values: url holds the channel name, duration the
        // server channel id, fileSize the kast id and expiry the form id. previewPath is the media
        // url with "pv" appended, so ".../a.mp4" gives ".../a.mp4pv".
        potd.id = (int) kastId;
        potd.urlType = urlType;
        potd.mediaUrl = mediaUrl;
        potd.mediaType = urlContent;
        potd.mediaSize = mediaSize;
        potd.flags = kastFlag;
        potd.filePath = mediaUrl;
        potd.previewPath = mediaUrl + "pv";
        potd.progress = (int) mediaProgress;
        // The caption is read back from the title view, which bindKastView fills before calling
        // this method.
        potd.caption = ((TextView) rootView.findViewById(R.id.f_mk_MsgTitle)).getText().toString();
        potd.url = channelName;
        potd.duration = serverChannelId;
        potd.fileSize = kastId;
        potd.expiry = formId;
        potd.type = MediaItem2.MediaType.KAST_MEDIA;
        potd.shareable = isShareable == 1;
        final ArrayList<MediaItem2> mediaItems = new ArrayList<MediaItem2>();
        mediaItems.add(potd);


        thumbMediaPlayer.setWebstoreMedia(mediaItems, false);
    }

    /**
     * Title of the last bound kast. loadFormData declares a local title that hides this field
     * there.
     */
    String title = "";

    /**
     * Formats the json content of a kast and displays it in the layout
     *
     * @param kast the json object containing kast details
     * @param v    the view that holds the kast details in the layout
     */
    public void bindKastView(JSONObject kast, View v) {
        TextView titleView = (TextView) v.findViewById(R.id.f_mk_MsgTitle);
        TextView descView = (TextView) v.findViewById(R.id.f_mk_Msgtext);
        WebView richTextView = (WebView) v.findViewById(R.id.f_mk_richtext);
        TextView historyView = (TextView) v.findViewById(R.id.f_mk_CreatedOn);
        TextView linkedKast = (TextView) v.findViewById(R.id.f_mk_linked);
        TextView actionBackground = (TextView) v.findViewById(R.id.f_mk_actionbackground);
        TextView postCall = (TextView) v.findViewById(R.id.f_mk_callnow);
        TextView postCallMsg = (TextView) v.findViewById(R.id.f_mk_megnow);
        TextView viewLocation = (TextView) v.findViewById(R.id.f_mk_viewlocation);
        // A missing title or description becomes an empty string. The description is kept in
        // formContent, which submitFormUpdate later sends as the form content.
        title = kast.optString("title", "");
        titleView.setText(title);
        formContent = kast.optString("description", "");
        kastContentType = kast.optInt("kc");

        // A kc value of 0 shows the description as plain text. Any other value renders it as HTML
        // in a WebView with JavaScript, zoom and a wide viewport turned on; from API 11 the zoom
        // buttons are hidden.
        if (kastContentType == 0) {
            descView.setVisibility(View.VISIBLE);
            richTextView.setVisibility(View.GONE);
            descView.setText(formContent);
        } else {
            descView.setVisibility(View.GONE);
            richTextView.setVisibility(View.VISIBLE);
            richTextView.getSettings().setJavaScriptEnabled(true);
            richTextView.getSettings().setBuiltInZoomControls(true);
            richTextView.getSettings().setUseWideViewPort(true);
            richTextView.getSettings().setLoadWithOverviewMode(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                richTextView.getSettings().setDisplayZoomControls(false);
            }
            // The viewport tag is prepended so the HTML is laid out at device width and scale 1.
            // The empty base URL leaves relative links without a base.
            String richHtml = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" + formContent;
            richTextView.loadDataWithBaseURL("", richHtml, "text/html", "UTF-8", "");
        }

        // channelid is read twice: as a long into channelId, and through optInt into
        // serverChannelId. url is copied into both url and mediaUrl, and optString keeps mediaUrl
        // non-null for updateMediaPlayer. channelType is fixed at 2 for every kast shown here.
        channelId = kast.optLong("channelid");
        kastId = kast.optLong("kastid");
        urlContent = kast.optInt("urlcontent");
        urlType = kast.optInt("urltype");
        url = kast.optString("url", "");
        mediaUrl = kast.optString("url", "");
        mediaIndex = 0;
        mediaSize = kast.optInt("mediasize");
        mediaProgress = 0;
        approvalStatus = 0;
        serverChannelId = kast.optInt("channelid");
        sourceUrl = kast.optString("sourceurl", "");
        kastedBy = kast.optString("kastedby");
        channelOcn = kast.optString("ocn");
        isShareable = kast.optInt("isshareable");
        canDelete = kast.optInt("candelete") == 1;
        channelType = 2;

        // A positive st is stored as the kast's social property. If st is 4, or the kast was
        // already rated locally, fresh social data is requested from the server, and the buttons
        // are then bound from the local store. An st of 0 or below leaves the social views
        // untouched.
        status = kast.optInt("st");

        if (status > 0) {
            MessageSender limeKastStore = new MessageSender(getContext());
            limeKastStore.addSocialKastProperty(kastId, status);
            if (status == 4 || new MessageSender(AppContext.instance).isKastRated(kastId)) {
                requestSocialUpdates(kastId); // 76
            }
            bindSocialButtons(v);
        }

        historyView.setVisibility(View.INVISIBLE);

        // The call button appears only for a non-empty callbacknumber. The map button appears only
        // when lat is neither empty nor exactly "0", so "0.0" still shows it. Either one turns on
        // the shared action background.
        String latitude = kast.optString("lat");
        String longitude = kast.optString("long");
        String callbacknumber = kast.optString("callbacknumber");
        if (!callbacknumber.isEmpty()) {
            actionBackground.setVisibility(View.VISIBLE);
            postCall.setVisibility(View.VISIBLE);
            postCall.setTypeface(iconFont);
            postCallMsg.setTypeface(iconFont);
            postCall.setOnClickListener(new CallClickListener(this, callbacknumber));
        }
        if (!latitude.isEmpty() && !(latitude.equals("0"))) {
            actionBackground.setVisibility(View.VISIBLE);
            viewLocation.setVisibility(View.VISIBLE);
            viewLocation.setTypeface(iconFont);
            viewLocation.setOnClickListener(new OpenMapClickListener(this, latitude, longitude));

        }
        // Must be set before updateMediaPlayer, which copies it into the media item's flags.
        kastFlag = 1;

        updateMediaPlayer();
        if (!sourceUrl.isEmpty()) {
            actionBackground.setVisibility(View.VISIBLE);
            TextView infoUrl = (TextView) v.findViewById(R.id.f_mk_info_url);
            infoUrl.setVisibility(View.VISIBLE);
            infoUrl.setTypeface(iconFont);
            infoUrl.setOnClickListener(new OpenUrlClickListener(this));
        } else {
            v.findViewById(R.id.f_mk_info_url).setVisibility(View.GONE);
        }
        // With uid 1 the kast id is shown as a tag, so kastid 345 shows "#345"; otherwise the view
        // keeps its layout visibility.
        if (kast.optInt("uid") == 1) {
            ((TextView) v.findViewById(R.id.f_mk_uniqueid)).setText("#" + kastId);
            v.findViewById(R.id.f_mk_uniqueid).setVisibility(View.VISIBLE);
        }

        // Text selection is turned off (API 11 and up) so long presses on the description and the
        // title reach the long-click listeners set next.
        if (Build.VERSION.SDK_INT >= 11)
            ((TextView) v.findViewById(R.id.f_mk_Msgtext)).setTextIsSelectable(false);

        descView.setOnLongClickListener(new TextSelectLongClickListener(this));

        if (Build.VERSION.SDK_INT >= 11)
            ((TextView) v.findViewById(R.id.f_mk_MsgTitle)).setTextIsSelectable(false);

        titleView.setOnLongClickListener(new KastTitleLongClickListener(this));

        // These are read with opt defaults, so missing keys give 0 or empty strings. pd, pa and pc
        // are kept as raw strings.
        classId = kast.optLong("clsid");
        stateId = kast.optLong("stateid");
        publishType = kast.optInt("pt");
        pdText = kast.optString("pd");
        paValue = kast.optString("pa");
        pcValue = kast.optString("pc");
        formId = kast.optLong("formid");
        int editorType = kast.optInt("editortype");
        String editorValue = "";

        if (editorType == 1) {
            editorValue = "" + "";
        }

        // isForm is 1 for any non-zero formid and is passed on to loadFormData.
        int isForm = formId != 0 ? 1 : 0;
        // The local channel row for this kast's channel fills the name, handle, category, logo and
        // subscriber author type that openComposeMessage uses. With no row, those fields keep
        // their earlier values, which are null on a fresh fragment.
        Cursor channelCursor = new MessageSender(getContext()).getChannelByServerId2(serverChannelId);
        if (channelCursor != null) {
            if (channelCursor.moveToFirst()) {
                channelName = channelCursor.getString(channelCursor.getColumnIndex("ChannelName"));
                channelHandle = channelCursor.getString(channelCursor.getColumnIndex("ChannelHandle"));
                channelCategory = channelCursor.getString(channelCursor.getColumnIndex("ChannelCategory"));
                channelLogo = channelCursor.getString(channelCursor.getColumnIndex("ChannelLogo"));
                subscriberAuthorType = channelCursor.getInt(channelCursor.getColumnIndex("SubscriberAuthorType"));
            }
            channelCursor.close();

        }

        // With auto_link 1, every kind of link in the description becomes clickable. Otherwise
        // addLinks runs with an empty mask and link clicks are turned off.
        autoLink = kast.optInt("auto_link") == 1;
        linkChannel = kast.optString("link_channel");
        linkType = kast.optInt("link_type");
        linkId = kast.optInt("link_id");
        if (autoLink) {

            Linkify.addLinks(descView, Linkify.ALL);
            descView.setLinksClickable(true);
        } else {
            Linkify.addLinks(descView, 0);
            descView.setLinksClickable(false);
        }
        // link_type picks the shortcut icon. 1 always shows the channel icon; 3 shows the kast
        // icon only when the linked kast exists locally; 0 hides it; any other value leaves the
        // view as it was.
        switch (linkType) {
            case 1:
                linkedKast.setText(R.string.linked_channel_icon);
                linkedKast.setVisibility(View.VISIBLE);
                linkedKast.setTypeface(iconFont);
                break;
            // The form icon needs a stored form asset, isChannelMissing true and isFormAvailable
            // true. If the asset exists and the channel check passes but the availability check
            // fails, the visibility is left unchanged. link_channel must parse as a long here, or
            // Long.parseLong throws NumberFormatException.
            case 2:
                FormAsset formAsset = new MessageSender(AppContext.instance).getFormAsset(linkId, Long.parseLong(linkChannel));
                if (formAsset != null) {
                    Boolean canSubmit = new MessageSender(getContext()).isChannelMissing(Long.parseLong(linkChannel));
                    Boolean isFormForUpdate = new MessageSender(AppContext.instance).isFormAvailable(Long.parseLong(linkChannel), formAsset.version);
                    if (canSubmit) {
                        if (isFormForUpdate) {
                            linkedKast.setText(R.string.linked_form_icon);
                            linkedKast.setVisibility(View.VISIBLE);
                            linkedKast.setTypeface(iconFont);
                        }
                    } else {
                        linkedKast.setVisibility(View.GONE);
                    }
                } else {
                    linkedKast.setVisibility(View.GONE);
                }
                break;
            case 3:
                long localKastId = new MessageSender(AppContext.instance).getLocalKastId(linkId);
                if (localKastId == 0) {
                    linkedKast.setVisibility(View.GONE);
                } else {
                    linkedKast.setText(R.string.linked_kast_icon);
                    linkedKast.setVisibility(View.VISIBLE);
                    linkedKast.setTypeface(iconFont);
                }
                break;
            case 0:
                linkedKast.setVisibility(View.GONE);
                break;
        }
        // The click listener is attached for any non-zero link type, even when the icon was hidden
        // above.
        if (linkType != 0)
            linkedKast.setOnClickListener(new WsKastRefreshClickListener(this));

        // The classification text is shown only when both the class id and the state id are
        // non-zero.
        if (classId != 0 && stateId != 0) {
            String classificationText = new MessageSender(getContext()).getClassificationText(classId, stateId);
            ((TextView) v.findViewById(R.id.classificationDetail)).setText(classificationText);
            v.findViewById(R.id.classificationDetail).setVisibility(View.VISIBLE);
        }

        // With a form, the plain description is hidden and the FormView takes over. The FormView
        // gets the kast id as its formId and the server channel id as its userId, and formReady is
        // reset before loadFormData fills it.
        if (formId != 0) { // show form view
            v.findViewById(R.id.f_mk_Msgtext).setVisibility(View.GONE);
            this.formView = (FormView) v.findViewById(R.id.formPlayer);
            formView.setVisibility(View.VISIBLE);
            formView.formReady = false;
            formView.formId = kastId;
            formView.userId = serverChannelId;
            loadFormData(isForm, editorType, editorValue);

        } else { //Check for text editor conditions
            // Without a form, the bottom action button stays hidden, and edit rights come only
            // from a verified mobile number or email that matches editorValue.
            v.findViewById(R.id.fki_bottomactionbtn).setVisibility(View.GONE);

            switch (editorType) {
                case 1:
                    if (AppContext.instance.coreManager.isMobileNoVerified == 1 && editorValue.equalsIgnoreCase(AppContext.instance.coreManager.mobileNo))
                        isEdittable = true;
                    break;
                case 2:
                    if (AppContext.instance.coreManager.isEmailVerified && editorValue.equalsIgnoreCase(AppContext.instance.coreManager.userEmail))
                        isEdittable = true;
                    break;
            }

            if (isEdittable && authorType >= 1) {
                ((Button) v.findViewById(R.id.fki_bottomactionbtn)).setTypeface(iconFont);
                v.findViewById(R.id.fki_bottomactionbtn).setVisibility(View.GONE);
                v.findViewById(R.id.fki_bottomactionbtn).setOnClickListener(new ViewIdClickListener(this));
            }
        }
        // The social bar is built unless the channel author type is 0 and the kast has no
        // kastedby. If bindFooter returns true, the bottom spacer under the text is shown.
        if (authorType == 0 && kastedBy.isEmpty()) {
        } else {
            socialBar = new KastSocialBar(getActivity(), v, 0L, authorType, kastedBy, sourceUrl, kastId, serverChannelId, channelOcn);

            if (socialBar.bindFooter()) {

                ((TextView) v.findViewById(R.id.f_mk_Msgtextbottomspace)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * These values are held between asking for media and getting the answer. handleMediaResult
     * passes mediaItemType and mediaTargetId to the form along with an editor result, and
     * onRequestPermissionsResult replays mediaItemType and mediaChoiceIndex when media permission
     * (103) is granted.
     */
    int mediaItemType = 0;
    int mediaChoiceIndex = 0;
    String mediaTargetId = "";

    /**
     * Routes results by request code. Each block tests its own code independently rather than
     * through one else-if chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9162 comes back from a gallery pick meant for cropping and starts the cropper. The crop
        // result itself returns under Crop.REQUEST_CROP.
        if (requestCode == 9162 && resultCode == Activity.RESULT_OK) {                         // gallery path

            Uri resultUri = data.getData();
            cropImage(resultUri);
        } else if (requestCode == Crop.REQUEST_CROP) {

            openImageEditorFromCrop(resultCode, data);
        }
        // -1 is Activity.RESULT_OK. The scanned text and its numeric format go to the form
        // together with the scan target values. Any other result, including a cancel, shows
        // "Unable to scan".
        if (requestCode == 401) { // for scanner
            if (resultCode == -1) {
                String rawValue = data.getStringExtra("rawvalue");
                int valueFormat = data.getIntExtra("valueformat", 0);
                formView.callJsWith3Args(scanTarget, scanTargetSub, String.valueOf(valueFormat), rawValue);
            } else {
                AppContext.instance.coreManager.showToast("Unable to scan", Toast.LENGTH_SHORT);
            }
        }
        // paymentStatus 1 is reported as success, and 3 shows the transaction message in a dialog.
        // Every other value, including a missing one read as 0, is reported as failure.
        if (requestCode == 301) { // for payment
            int status = data.getIntExtra("paymentStatus", 0);
            if (status == 1) {
                AppContext.instance.coreManager.showToast("Payment Successful.", Toast.LENGTH_SHORT);
            } else if (status == 3) {
                String message = data.getStringExtra("txmessage");
                showStatusDialog(message);
            } else {
                AppContext.instance.coreManager.showToast("Payment Unsuccessful", Toast.LENGTH_SHORT);
            }
        }
        // Picker and editor results are passed on only when they succeeded and carry data;
        // handleMediaResult repeats the same check.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // media pickers and the media editors
            switch (requestCode) {
                case 1017:
                case 1018:
                case 1019:
                case 1020:
                case 1021:
                case 1022:
                    handleMediaResult(requestCode, resultCode, data);
                    break;
            }
        }
        // 1032 is the compose screen started by openComposeMessage. A result of 1033 closes the
        // whole host activity.
        if (requestCode == 1032 && resultCode == 1033) {
            this.getActivity().finish();
        }
    }

    /**
     * Creates /LK and then /LK/imageprocesser under the app files directory; mkdir makes one level
     * at a time, so the parent must come first. The output file is named by the current time in
     * milliseconds. The cropper is started from the host activity on the image prepared by
     * MediaHelper, so its result reaches the Crop.REQUEST_CROP branch only if the activity passes
     * it on. A failure to start is ignored.
     */
    private void cropImage(Uri uri) {
        File dir = new File(this.activity.getFilesDir() + "/LK");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File dir2 = new File(this.activity.getFilesDir() + "/LK/imageprocesser");
        if (!dir2.exists()) {
            dir2.mkdir();
        }

        Uri destination = Uri.fromFile(new File(this.activity.getFilesDir() + "/LK/imageprocesser", Long.toString(System.currentTimeMillis())));
        Uri imageUri = new MediaHelper(this.activity).processImageForUpload(uri, false);
        try {
            Crop.of(imageUri, destination).start(this.activity);
        } catch (Exception e) {
            e.getMessage();
        }


    }

    /**
     * Started with request 1019, one of the media codes that onActivityResult hands to
     * handleMediaResult.
     */
    private void openDocBrowser() {
        Intent browseIntent = new Intent(getActivity(), DocBrowserActivity.class);
        startActivityForResult(browseIntent, 1019);
    }

    private void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1021);
    }

    /**
     * Shows the payment transaction message from request 301 with a single OK button, which only
     * closes the dialog.
     */
    private void showStatusDialog(String response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Status");
        builder.setMessage(response);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * When the form closes, descendants may take focus again after submitFormUpdate blocked it,
     * and the compose screen opens for the current channel.
     */
    @Override
    public void onFormClosed(int clickId) {
        ((ViewGroup) rootView.findViewById(R.id.parent)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.openComposeMessage();
    }

    /**
     * Every value comes from the fields of the last bound kast. Request 1032 lets onActivityResult
     * close the host when the compose screen answers 1033.
     */
    void openComposeMessage() {
        Intent intent = new Intent(getActivity(), ComposeMessageActivity.class);
        Bundle intentparams = new Bundle();
        intentparams.putString("channelName", channelName);
        intentparams.putLong("serverChannelID", serverChannelId);
        intentparams.putLong("channelID", channelId);
        intentparams.putString("channelHandle", channelHandle);
        intentparams.putString("channelcategory", channelCategory);
        intentparams.putString("channelIconURL", channelLogo);
        intentparams.putInt("subscriberAuthType", subscriberAuthorType);
        intentparams.putInt("authorType", authorType);
        intentparams.putInt("channelType", channelType);
        intentparams.putInt("kastType", 1);
        intent.putExtra("intentparam", intentparams);
        intent.putExtra("localkastId", kastId);
        intent.putExtra("iswebstore", true);
        intent.putExtra("jsonarray", jsonArrayString);

        startActivityForResult(intent,1032);
    }

    /**
     * Loads the stored form for formId into the FormView. A complete stored form is shown at once
     * and made editable. An incomplete one is downloaded first when the network is up, and the
     * edit arguments go to DelayedCallback instead. bindKastView calls this only for a non-zero
     * formId, so isForm is always 1 here and the non-download path always makes the form editable.
     */
    void loadFormData(int isForm, int editorType, String editorValue) {
        if (handler == null)
            handler = new Handler(getActivity().getMainLooper());
        // The upload callback is attached before any HTML loads, so events from the very first
        // load already reach it.
        formView.setCallBack(uploadCallback);
        Cursor cursor = new MessageSender(AppContext.instance).getFormByServerId(formId);
        String title = "";
        String thumbnailPath = "";
        int isXmlFormSaved = 0;
        int isHtmlFormSaved = 0;
        int isViewHtmlFormSaved = 0;
        boolean formFound = false;

        // Only the first matching row is read. With no row, nothing is downloaded, and the view
        // HTML held from an earlier form, empty on a fresh fragment, is loaded.
        if (cursor.moveToFirst()) {
            htmlFormBody = cursor.getString(cursor.getColumnIndex("HtmlDataBody"));
            viewHtmlBody = cursor.getString(cursor.getColumnIndex("ViewHtmlDataBody"));
            xmlFormFields = cursor.getString(cursor.getColumnIndex("XmlDataField"));
            title = cursor.getString(cursor.getColumnIndex("FormName"));
            thumbnailPath = cursor.getString(cursor.getColumnIndex("FormThumbnail"));
            isXmlFormSaved = cursor.getInt(cursor.getColumnIndex("FieldDownloadStatus"));
            isHtmlFormSaved = cursor.getInt(cursor.getColumnIndex("BodyDownloadStatus"));
            isViewHtmlFormSaved = cursor.getInt(cursor.getColumnIndex("ViewBodyDownloadStatus"));
            formFound = true;
        }
        cursor.close();
        // Download the form only when a known form is incomplete and the network is available
        if (formFound && (isXmlFormSaved == 0 || isHtmlFormSaved == 0 || isViewHtmlFormSaved == 0) && AppContext.instance.coreManager.ensureNetwork()) {
            // The bundle passes the form id, plus whatever bodies, name and thumbnail are already
            // stored, to FormDownloader. On this path the edit checks and loadHtml of the else
            // branch are skipped.
            Bundle assetBundle = new Bundle();
            assetBundle.putLong("formid", formId);
            assetBundle.putString("formhtml", htmlFormBody);
            assetBundle.putString("viewhtml", viewHtmlBody);
            assetBundle.putString("formfieldsxml", xmlFormFields);
            assetBundle.putString("formname", title);
            assetBundle.putString("formthumbnail", thumbnailPath);

            new FormDownloader(assetBundle, new DelayedCallback(this, isForm, editorType, editorValue), activity);

        } else {
            // A non-zero isForm, or a verified mobile number or email that matches editorValue,
            // makes the form editable. The view HTML is then loaded with true as the second
            // argument.
            rootView.findViewById(R.id.fki_bottomactionbtn).setVisibility(View.GONE);
            if (isForm == 1) {
                isEdittable = true;
            }

            switch (editorType) {
                case 1:
                    if (AppContext.instance.coreManager.isMobileNoVerified == 1 && editorValue.equalsIgnoreCase(AppContext.instance.coreManager.mobileNo))
                        isEdittable = true;
                    break;
                case 2:
                    if (AppContext.instance.coreManager.isEmailVerified && editorValue.equalsIgnoreCase(AppContext.instance.coreManager.userEmail))
                        isEdittable = true;
                    break;
            }
            formView.loadHtml(viewHtmlBody, true);
        }
        // Save and cancel are wired only for an editable form. On the download path this test uses
        // whatever value isEdittable already held.
        if (isEdittable) {
            if (authorType >= 1) {
                ((Button) rootView.findViewById(R.id.fki_bottomactionbtn)).setTypeface(iconFont);
                rootView.findViewById(R.id.fki_bottomactionbtn).setVisibility(View.GONE);
                rootView.findViewById(R.id.fki_bottomactionbtn).setOnClickListener(new IdClickListener(this));
            }
            rootView.findViewById(R.id.saveForm).setOnClickListener(new SubmitClickListener(this));
            rootView.findViewById(R.id.cancelForm).setOnClickListener(new FocusClickListener(this));
        }
        // Kasts with isshareable 0 get the form's long-click handler.
        if (isShareable == 0)
            formView.attachLongClickHandler(getContext());
    }
    /**
     * Queues an XML message tagged mtype 76 for the kast. Its id is "SOCIAL_LATEST" plus the kast
     * id, so kast 42 gives "SOCIAL_LATEST42".
     */
    private void requestSocialUpdates(long kastId) { // 76
        String socialXML = "<lkkast><mtype>76</mtype><deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid><kastid>" + kastId + "</kastid></lkkast>";
        AppContext.instance.coreManager.queueOutgoingMessage(socialXML, 76, "SOCIAL_LATEST" + kastId, true, "");
    }

    /**
     * Assigned only by bindSocialButtons when the store returns properties. updateSocialLabels and
     * updateRatingLabels write to these views, so they must not run before that.
     */
    IconButton dislikeButton;
    IconButton likeButton;
    IconTextView averageRatingView;
    IconButton myRatingButton;
    /**
     * Reads the stored social properties of the kast. With none, nothing is bound and the buttons
     * stay unassigned.
     */
    private void bindSocialButtons(View v) {
        MessageSender limeKastStore = new MessageSender(AppContext.instance);
        Bundle bundle = limeKastStore.getSocialKastProperties(kastId);

        if(bundle != null) {

            LinearLayout likewrapper = (LinearLayout) v.findViewById(R.id.ll_like_dislike);
            LinearLayout ratingwrapper = (LinearLayout) v.findViewById(R.id.ll_rating);
            dislikeButton = (IconButton) v.findViewById(R.id.ib_dislike);
            likeButton = (IconButton) v.findViewById(R.id.ib_like);
            averageRatingView = (IconTextView) v.findViewById(R.id.ib_average_rating);
            myRatingButton = (IconButton) v.findViewById(R.id.ib_my_rating);

            // Everything starts hidden and the labels are filled first; socialType then reveals a
            // layout. Types 1 and 5 show like only, 2 and 6 show like and dislike, and 3 and 4
            // show rating. A type of 0, or an unknown value, leaves everything hidden.
            likewrapper.setVisibility(View.GONE);
            ratingwrapper.setVisibility(View.GONE);
            dislikeButton.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
            averageRatingView.setVisibility(View.GONE);
            myRatingButton.setVisibility(View.GONE);

            int socialType = bundle.getInt("socialType");
            int likeCount, dislikeCount;
            isLdr = bundle.getInt("isLDR");
            myRating = bundle.getString("myRating");
            String averageRating = bundle.getString("averageRating");
            peopleRated = bundle.getInt("peopleRated");
            likeCount = bundle.getInt("likeCount");
            dislikeCount = bundle.getInt("dislikeCount");

            updateSocialLabels(isLdr, likeCount, dislikeCount);
            updateRatingLabels(myRating, averageRating, peopleRated);
            if (socialType != 0) {
                switch (socialType) {
                    case 1:
                        likewrapper.setVisibility(View.VISIBLE);
                        ratingwrapper.setVisibility(View.GONE);
                        dislikeButton.setVisibility(View.GONE);
                        likeButton.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        likewrapper.setVisibility(View.VISIBLE);
                        ratingwrapper.setVisibility(View.GONE);
                        dislikeButton.setVisibility(View.VISIBLE);
                        likeButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        likewrapper.setVisibility(View.GONE);
                        ratingwrapper.setVisibility(View.VISIBLE);
                        // In type 3 the average is shown only after the user has acted (isLDR
                        // non-zero); type 4 always shows it.
                        if (isLdr == 0) {
                            averageRatingView.setVisibility(View.GONE);
                            myRatingButton.setVisibility(View.VISIBLE);
                        } else {
                            averageRatingView.setVisibility(View.VISIBLE);
                            myRatingButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        likewrapper.setVisibility(View.GONE);
                        ratingwrapper.setVisibility(View.VISIBLE);
                        averageRatingView.setVisibility(View.VISIBLE);
                        myRatingButton.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        likewrapper.setVisibility(View.VISIBLE);
                        ratingwrapper.setVisibility(View.GONE);
                        dislikeButton.setVisibility(View.GONE);
                        likeButton.setVisibility(View.VISIBLE);
                        // Types 5 and 6 show counts even before the user has acted. They use label
                        // modes 3 (like only) and 4 (both unselected) in place of the plain
                        // Like/Dislike text.
                        if (isLdr == 0) {
                            updateSocialLabels(3, likeCount, dislikeCount);
                        }
                        break;
                    case 6:
                        likewrapper.setVisibility(View.VISIBLE);
                        ratingwrapper.setVisibility(View.GONE);
                        dislikeButton.setVisibility(View.VISIBLE);
                        likeButton.setVisibility(View.VISIBLE);
                        if (isLdr == 0) {
                            updateSocialLabels(4, likeCount, dislikeCount);
                        }
                        break;
                }
                // The listeners keep the counts as they were at bind time, so they do not see
                // later changes unless the buttons are bound again.
                likeButton.setOnClickListener(new FirstOptionClickListener(this, likeCount, dislikeCount));
                dislikeButton.setOnClickListener(new SecondOptionClickListener(this, likeCount, dislikeCount));
            }

            // The rating button gets its listener even when socialType is 0 and it stays hidden.
            myRatingButton.setOnClickListener(new ShareOptionClickListener(this, averageRating));
        }
    }

    /**
     * Chooses the label set from isLdr. 1 marks like as selected, 2 marks dislike, 3 updates only
     * the like count, 4 shows both counts unselected, and any other value, including 0, shows
     * plain "Like" and "Dislike" with no counts. For example, isLdr 2 with 5 likes and 2 dislikes
     * gives a selected dislike icon with CountFormatter's text for 2 and an unselected like icon
     * with its text for 5.
     */
    void updateSocialLabels(int isLdr, int likeCount, int dislikeCount) {
        switch (isLdr) {
            case 3:
                likeButton.setText(getString(R.string.not_selected_like_icon) + " " + CountFormatter.format(likeCount));
                break;

            case 1:
                dislikeButton.setText(getString(R.string.not_selected_dislike_icon) + " " + CountFormatter.format(dislikeCount));
                likeButton.setText(getString(R.string.selected_like_icon) + " " + CountFormatter.format(likeCount));
                break;
            case 2:
                dislikeButton.setText(getString(R.string.selected_dislike_icon) + " " + CountFormatter.format(dislikeCount));
                likeButton.setText(getString(R.string.not_selected_like_icon) + " " + CountFormatter.format(likeCount));
                break;

            case 4:
                dislikeButton.setText(getString(R.string.not_selected_dislike_icon) + " " + CountFormatter.format(dislikeCount));
                likeButton.setText(getString(R.string.not_selected_like_icon) + " " + CountFormatter.format(likeCount));
                break;
            default:
                dislikeButton.setText(getString(R.string.not_selected_dislike_icon) + " Dislike");
                likeButton.setText(getString(R.string.not_selected_like_icon) + " Like");
                break;
        }

    }
    void updateRatingOnServer(long kastId, int isLDR, String rating) {
        int likeCount = 0;
        int dislikeCount = 0;
        String myRating = "0";

        // The user's action becomes the server counts. isLDR 1 sends like 1, 2 sends dislike 1,
        // and 3 sends the rating rounded to a whole number, so "3.6" becomes 4; every other case
        // sends zeros. rating must parse as a number when isLDR is 3, or Double.parseDouble
        // throws.
        switch(isLDR) {

            case 1:
                likeCount = 1;
                break;

            case 2:
                dislikeCount = 1;
                break;

            case 3:
                myRating = rating;
                break;

        }

        String statusXml = "<lkkast><mtype>75</mtype><deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid>" +
                "<kastid>" + kastId + "</kastid>" +
                "<like>" + likeCount + "</like>" +
                "<dislike>" + dislikeCount + "</dislike>" +
                "<rating>" + Math.round(Double.parseDouble(myRating)) + "</rating>" +
                "</lkkast>";

        // Queued as mtype 75 with id "UPDATE_SOCIAL" plus the kast id. The local store then
        // records isLDR and the rating string as given, not rounded.
        AppContext.instance.coreManager.queueOutgoingMessage(statusXml, 75, "UPDATE_SOCIAL" + kastId, true, "");
        Bundle bundle = new Bundle();
        bundle.putInt("isLDR", isLDR);
        bundle.putLong("serverkastid", kastId);
        bundle.putString("myRating", rating);
        new MessageSender(getActivity()).updateSocialRating(1, bundle);
    }

    /**
     * Both strings must be non-null. Only exactly "0" means no rating; anything else is parsed, so
     * "0.0" shows as a rating. An average of "4.26" from 120 raters shows "4.3/5", a new line, the
     * user icon and CountFormatter's text for 120. A personal "3.6" shows "4/5" and then "You".
     * Each icon name sits in braces with a colour and a 20dp size for the icon views.
     */
    void updateRatingLabels(String myRating, String averageRating, int peopleRated) {
        if (!averageRating.equals("0")) {
            averageRatingView.setText("{" + getString(R.string.given_rating_icon) + " #f59b43 20dp} " + roundTo(Double.parseDouble(averageRating), 1) + "/5\n" + getString(R.string.user_icn) + " " + CountFormatter.format(peopleRated));
        } else {
            averageRatingView.setText("{" + getString(R.string.not_given_rating_icon) + " #f59b43 20dp}");
        }
        if (!myRating.equals("0")) {
            myRatingButton.setText("{" + getString(R.string.given_rating_icon) + " #0A0A0A 20dp} " + Math.round(Double.parseDouble(myRating)) + "/5\nYou");
        } else {
            myRatingButton.setText("{" + getString(R.string.not_given_rating_icon) + " #0A0A0A 20dp} Rate this");
        }

    }


    /**
     * Scales by 10 to the power decimalPoints, rounds half up, and scales back. roundTo(4.26, 1)
     * takes 42.6, rounds it to 43, then divides by 10 to give 4.3.
     */
    private static double roundTo(double value, int decimalPoints) {
        double d = (int) Math.pow(10d, decimalPoints);
        value = value * d;
        value = Math.round(value);
        return value / d;
    }

    /**
     * Opens a kast screen with requestFrom "Chat" and request 24. openChannelForKast passes
     * channelId 0 here when it has only the kast id.
     */
    public void openKast(long kastId, long channelId) {
        Intent postCallKastIntent = new Intent(getActivity(), KastActivity.class);
        postCallKastIntent.putExtra("kastID", kastId);
        postCallKastIntent.putExtra("channelID", channelId);
        postCallKastIntent.putExtra("requestFrom", "Chat");
        startActivityForResult(postCallKastIntent, 24);
    }

    /**
     * Follows a link of the given type. For a channel (1), an approved channel opens through
     * openChannelById, a channel allowed to open shows its details as unsubscribed, and anything
     * else gets a not-found toast. For a form (2) and a kast (3), the channel checks run on
     * linkId, while getFormAsset and getLocalKastId take linkChannelId as their first argument.
     * Any failed check ends in a toast.
     */
    void openChannelForKast(int type, long linkId, long linkChannelId) {
        switch (type) {
            case 1: // linked channel
                long LocalChannelId = new MessageSender(AppContext.instance).getLocalChannelId(linkId);
                if (new MessageSender(getContext()).isChannelApproved(linkId)) {
                    openChannelById(LocalChannelId, linkId, new MessageSender(AppContext.instance).getChannelName(linkId));
                } else {
                    boolean isAllowToOpen = new MessageSender(AppContext.instance).isChannelAllowedToOpen(linkId);
                    if (isAllowToOpen) {
                        Intent channelDetailIntent = new Intent(getContext(), ChannelViewActivity.class);
                        channelDetailIntent.putExtra("channelID", LocalChannelId);
                        channelDetailIntent.putExtra("isSubscribed", false);
                        // approvalStatus is the value bindKastView resets to 0.
                        channelDetailIntent.putExtra("approvalstatus", approvalStatus);
                        startActivity(channelDetailIntent);
                    } else {
                        AppContext.instance.coreManager.showToast(getString(R.string.toast_chnlnotfound), Toast.LENGTH_SHORT);
                    }

                }
                break;
            case 2: // linked form
                if (new MessageSender(getContext()).isChannelApproved(linkId)) {
                    if (new MessageSender(getContext()).isChannelMissing(linkId)) {
                        FormAsset formAssetItem = new MessageSender(AppContext.instance).getFormAsset(linkChannelId, linkId);
                        // A missing asset passes this check and then reaches the form_not_found
                        // toast. An asset whose availability check fails gets the plain "FORM Not
                        // found" text instead.
                        Boolean isFormForUpdate = formAssetItem == null || new MessageSender(AppContext.instance).isFormAvailable(linkId, formAssetItem.version);
                        if (isFormForUpdate) {
                            if (formAssetItem != null) {
                                startComposeForForm(formAssetItem, linkId);
                            } else {
                                AppContext.instance.coreManager.showToast(getString(R.string.form_not_found), Toast.LENGTH_SHORT);
                            }
                        } else {
                            AppContext.instance.coreManager.showToast("FORM Not found", Toast.LENGTH_SHORT);
                        }
                    } else {
                        AppContext.instance.coreManager.showToast(getString(R.string.form_cannot_submit), Toast.LENGTH_SHORT);
                    }
                } else {
                    AppContext.instance.coreManager.showToast(getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
                }
                break;
            case 3: // linked kast
                if (new MessageSender(getContext()).isChannelApproved(linkId)) {
                    long locaLinkId = new MessageSender(AppContext.instance).getLocalKastId(linkChannelId);
                    if (locaLinkId != 0) {
                        openKast(locaLinkId, 0);
                    } else {
                        AppContext.instance.coreManager.showToast(getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
                    }
                } else {
                    AppContext.instance.coreManager.showToast(getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Opens the compose screen on the form tab. formItem.createdAt serves as the server channel
     * id, both to find the local channel and in the extras. The handle, category, logo and author
     * types come from that local row. The screen is started without a request code, so no result
     * comes back here.
     */
    void startComposeForForm(FormAsset formItem, long linkId) {
        long local_channelID = new MessageSender(AppContext.instance).getLocalChannelId(formItem.createdAt);
        String channelName = new MessageSender(AppContext.instance).getChannelName(linkId);
        Cursor c = new MessageSender(AppContext.instance).getChannelById(local_channelID);
        Intent intent = new Intent(getActivity(), ComposeMessageActivity.class);

        Bundle intentparams = new Bundle();
        intentparams.putString("channelName", channelName);
        intentparams.putLong("serverChannelID", formItem.createdAt);
        intentparams.putLong("channelID", local_channelID);
        intentparams.putString("channelHandle", c.getString(c.getColumnIndexOrThrow("ChannelHandle")));
        intentparams.putString("channelcategory", c.getString(c.getColumnIndexOrThrow("ChannelCategory")));
        intentparams.putString("channelIconURL", c.getString(c.getColumnIndexOrThrow("ChannelLogo")));
        intentparams.putInt("subscriberAuthType", c.getInt(c.getColumnIndexOrThrow("SubscriberAuthorType")));
        intentparams.putInt("authorType", c.getInt(c.getColumnIndexOrThrow("AuthorType")));
        intentparams.putInt("channelType", c.getInt(c.getColumnIndexOrThrow("ChannelType")));
        intentparams.putInt("kastType", 1);
        intent.putExtra("intentparam", intentparams);
        intent.putExtra("isFormTab", true);
        intent.putExtra("formItem", formItem);
        intent.putExtra("iswebstore", true);
        intent.putExtra("jsonarray", jsonArrayString);
        startActivity(intent);
    }

    /**
     * Opens the screen that fits the local channel's ChannelType. 1 and 2 open the kast inbox in
     * HomeActivity, 3 opens the form gallery there, 6 a cabinet, 7 a directory, and 4 and 5 a
     * chat. Other types, or no row for channelIds, open nothing, and the cursor is closed either
     * way.
     */
    public void openChannelById(long channelIds, long linkId, String channelName) {
        Cursor c = new MessageSender(AppContext.instance).getChannelById(channelIds);
        if (c.moveToFirst()) {
            int channelType = c.getInt(c.getColumnIndex("ChannelType"));
            String category = c.getString(c.getColumnIndex("AccountHandle"));
            String channelHandle = c.getString(c.getColumnIndex("ChannelHandle"));
            String channelCategory = c.getString(c.getColumnIndex("ChannelCategory"));
            String channelLogo = c.getString(c.getColumnIndex("ChannelLogo"));
            String desc = c.getString(c.getColumnIndex("ChannelDesc"));
            int subscriberAuthorType = c.getInt(c.getColumnIndex("SubscriberAuthorType"));
            int authorType = c.getInt(c.getColumnIndex("AuthorType"));

            switch (channelType) {
                case 1:
                case 2: {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("FragmentToPlace", "KastInbox");
                    intent.putExtra("channelServerID", linkId);
                    intent.putExtra("channelID", channelIds);
                    intent.putExtra("channelName", channelName);
                    intent.putExtra("channelDesc", desc);
                    intent.putExtra("openInbox", true);

                    startActivity(intent);
                    break;
                }
                case 6: // Cabinet
                {

                    Intent intent;
                    Resources res = getActivity().getResources();
                    // The resource flag show_old_cabinet_UI picks the screen: "0" selects
                    // CabinetExpandableListView, and any other value selects CabinetListActivity.
                    String Layoutvalue = res.getString(R.string.show_old_cabinet_UI);
                    if (Layoutvalue.equals("0")) {
                        intent = new Intent(getActivity(), CabinetExpandableListView.class);

                    } else {
                        intent = new Intent(getActivity(), CabinetListActivity.class);
                    }
                    intent.putExtra("title", channelName);
                    intent.putExtra("channelid", channelIds);
                    intent.putExtra("channelHandle", channelHandle);
                    startActivityForResult(intent, 26);
                    break;
                }
                case 7: // Directory
                {
                    Intent intent;

                    // The resource flag enable_new_dir picks the screen: "0" selects
                    // DirectoryActivity, and any other value selects DirectoryNewActivity.
                    String enableNewDir = getContext().getResources().getString(R.string.enable_new_dir);
                    if (enableNewDir.equals("0")) {
                        intent = new Intent(getActivity(), DirectoryActivity.class);

                    } else {
                        intent = new Intent(getActivity(), DirectoryNewActivity.class);
                    }
                    intent.putExtra("title", channelName);
                    intent.putExtra("channelid", channelIds);
                    intent.putExtra("channelHandle", channelHandle);
                    intent.putExtra("channelcategory", channelCategory);
                    intent.putExtra("channelIconURL", channelLogo);
                    intent.putExtra("subscriberAuthType", subscriberAuthorType);
                    intent.putExtra("authorType", authorType);
                    intent.putExtra("channelType", channelType);
                    startActivityForResult(intent, 26);
                    break;
                }
                case 3: {
                    // initiate from HomeActivity
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("FragmentToPlace", "FormGalleryFrag");
                    intent.putExtra("channelServerID", linkId);
                    intent.putExtra("channelID", channelIds);
                    intent.putExtra("channelName", channelName);
                    intent.putExtra("channelDesc", desc);
                    intent.putExtra("openInbox", true);

                    startActivity(intent);
                    break;
                }
                case 4: // chat
                case 5:
                {
                    MessageSender webStoreTools = new MessageSender(getActivity());
                    // The number of default chat threads decides the target. None opens a new chat
                    // with thread id 0, exactly one opens that thread by its _id, and more than
                    // one opens the thread list. Type 4 channels use threadtype 4 and type 5
                    // channels use 3.
                    Cursor chatList = webStoreTools.queryDefaultChatThread(channelIds);
                    if (chatList.getCount() == 0) {
                        Intent intent = new Intent(getActivity(), KastChatActivity.class);
                        intent.putExtra("pthreadid", 0);
                        intent.putExtra("kastid", 0);
                        intent.putExtra("title", channelName);
                        intent.putExtra("channelid", channelIds);
                        intent.putExtra("titlesub", category);

                        if (channelType == 4) {
                            intent.putExtra("threadtype", 4);
                        } else {
                            intent.putExtra("threadtype", 3);
                        }

                        startActivityForResult(intent, 26);
                    } else if (chatList.getCount() == 1) {
                        // show chat messages
                        chatList.moveToFirst();
                        Intent i = new Intent(getActivity(), KastChatActivity.class);
                        long threadId = chatList.getLong(chatList.getColumnIndex("_id"));
                        i.putExtra("pthreadid", threadId);

                        i.putExtra("kastid", 0);
                        i.putExtra("title", channelName);
                        i.putExtra("channelid", channelIds);
                        i.putExtra("titlesub", category);

                        if (channelType == 4)
                            i.putExtra("threadtype", 4);
                        else
                            i.putExtra("threadtype", 3);

                        startActivityForResult(i, 26);
                    } else {
                        // show chat thread list
                        Intent intent = new Intent(getActivity(), ChatThreadList.class);
                        intent.putExtra("kastid", 0);
                        intent.putExtra("title", channelName);
                        intent.putExtra("channelid", channelIds);

                        startActivityForResult(intent, 26);
                    }

                    chatList.close();
                    break;
                }
            }
        }
        c.close();
    }

    /**
     * -1 is RESULT_OK. The file name is the part of the crop output URI after the last
     * "/LK/imageprocesser/", so ".../LK/imageprocesser/12345" gives "12345". The path is rebuilt
     * under the app files directory before the image editor opens with upload type 3.
     */
    private void openImageEditorFromCrop(int resultCode, Intent data) {
        if (resultCode == -1) {
            String fileName = Crop.getOutput(data).toString().split("/LK/imageprocesser/")[Crop.getOutput(data).toString().split("/LK/imageprocesser/").length - 1];
            String croppedPath = activity.getFilesDir() + "/LK/imageprocesser/" + fileName;
            Intent photoEditIntent = new Intent(activity, ImageEditorActivity.class);
            photoEditIntent.putExtra("selectedmedia", croppedPath);
            photoEditIntent.putExtra("formId", formId);
            photoEditIntent.putExtra("channelId", serverChannelId);
            photoEditIntent.putExtra("uploadtype", 3);
            photoEditIntent.putExtra("deviceId", device.deviceId);
            startActivityForResult(photoEditIntent, 5);
        }
    }

    /**
     * Every editor here is started with request 1022, so its answer returns to the last case,
     * which passes the new file to the form. The outer check repeats the one made in
     * onActivityResult.
     */
    private void handleMediaResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            switch (requestCode) {
                case 1017: // camera capture
                    // The camera's "data" extra is a Bitmap preview. It is written to the cache,
                    // and that file's path goes to the image editor.
                    Bundle extras = intent.getExtras();
                    Bitmap mp = (Bitmap) extras.get("data");
                    String path = new ImageProcessor(getActivity()).saveBitmapToCache(mp);
                    Intent photoEditIntent = new Intent(activity, ImageEditorActivity.class);
                    photoEditIntent.putExtra("selectedmedia", path);
                    photoEditIntent.putExtra("formId", formId);
                    photoEditIntent.putExtra("channelId", serverChannelId);
                    photoEditIntent.putExtra("uploadtype", 3);
                    photoEditIntent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);
                    startActivityForResult(photoEditIntent, 1022);
                    break;
                case 1020: // audio pick
                    Uri audioUri = intent.getData();
                    String[] audioData = {MediaStore.Audio.Media.DATA};

                    // The path comes from the MediaStore DATA column. When the query returns no
                    // cursor, the URI's own path is used.
                    Cursor audioCursor = activity.getContentResolver().query(audioUri, audioData, null, null, null);
                    String audiopath = "";
                    if (audioCursor != null) {

                        int column_index = audioCursor.getColumnIndex(audioData[0]);
                        audioCursor.moveToFirst();
                        audiopath = audioCursor.getString(column_index);
                        audioCursor.close();
                    } else {

                        audiopath = audioUri.getPath();
                    }
                    // Open audio editor for link selection or file copy
                    Intent audioEditIntent = new Intent(activity, AudioEditorActivity.class);
                    audioEditIntent.putExtra("selectedmedia", audiopath);
                    audioEditIntent.putExtra("formId", formId);
                    audioEditIntent.putExtra("channelId", serverChannelId);
                    audioEditIntent.putExtra("uploadtype", 3);
                    audioEditIntent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);
                    startActivityForResult(audioEditIntent, 1022);
                    break;

                case 1021: // video pick
                    Uri uri = intent.getData();
                    String videopath = resolveVideoPath(uri);
                    Intent vidEditIntent = new Intent(activity, VideoEditorActivity.class);
                    vidEditIntent.putExtra("selectedmedia", videopath);
                    vidEditIntent.putExtra("formId", formId);
                    vidEditIntent.putExtra("channelId", serverChannelId);
                    vidEditIntent.putExtra("uploadtype", 3);
                    vidEditIntent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);
                    startActivityForResult(vidEditIntent, 1022);
                    break;
                case 1018: // gallery pick
                    // Both branches resolve the path the same way, through the DATA column. They
                    // fall back to the URI path when the cursor is null, empty or lacks the
                    // column, and differ only in which context reaches the content resolver.
                    if (Build.VERSION.SDK_INT < 10) {
                        Uri imageuri = intent.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor imagecursor = getActivity().getContentResolver().query(imageuri, filePathColumn, null, null, null);
                        String filePath;
                        if (imagecursor != null) {
                            int columnIndex = imagecursor.getColumnIndex(filePathColumn[0]);
                            if (imagecursor.moveToFirst() && columnIndex >= 0)
                                filePath = imagecursor.getString(columnIndex);
                            else
                                filePath = imageuri.getPath();
                            imagecursor.close();

                        } else {

                            filePath = imageuri.getPath();
                        }
                        photoEditIntent = new Intent(activity, ImageEditorActivity.class);
                        photoEditIntent.putExtra("selectedmedia", filePath);
                        photoEditIntent.putExtra("formId", formId);
                        photoEditIntent.putExtra("channelId", serverChannelId);
                        photoEditIntent.putExtra("uploadtype", 3);
                        photoEditIntent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);
                        startActivityForResult(photoEditIntent, 1022);
                    } else {
                        Uri imageuri = intent.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor imagecursor = activity.getContentResolver().query(imageuri, filePathColumn, null, null, null);
                        String filePath;
                        if (imagecursor != null) {
                            int columnIndex = imagecursor.getColumnIndex(filePathColumn[0]);
                            if (imagecursor.moveToFirst() && columnIndex >= 0)
                                filePath = imagecursor.getString(columnIndex);
                            else
                                filePath = imageuri.getPath();
                            imagecursor.close();
                        } else {
                            filePath = imageuri.getPath();
                        }

                        // Open image editor for link selection or file copy
                        Intent launchedit = new Intent(activity, ImageEditorActivity.class);
                        launchedit.putExtra("selectedmedia", filePath);
                        launchedit.putExtra("formId", formId);
                        launchedit.putExtra("channelId", serverChannelId);
                        launchedit.putExtra("uploadtype", 3);
                        launchedit.putExtra("deviceId", AppContext.instance.coreManager.deviceId);
                        startActivityForResult(launchedit, 1022);
                    }

                    break;
                case 1022: // back from a media editor
                    // The editor must return a "url" extra. An empty one leaves the form
                    // untouched; otherwise the file goes to the form with the saved item type and
                    // target id.
                    String filePathForThumbnail = intent.getStringExtra("url");
                    if (!filePathForThumbnail.isEmpty()) {
                        this.formView.setMediaFromGallery2(filePathForThumbnail, mediaItemType, mediaTargetId);
                    }

                    break;

            }
        }


    }
    public String resolveVideoPath(Uri path) {

        return VideoPathResolver.resolvePath(getContext(), path);
    }
    /**
     * Stores one string per form field id in the private "WSKastFragment" preferences file. commit
     * writes synchronously before returning.
     */
    public void savePreference(String id, String paramName) {
        prefs = getActivity().getSharedPreferences(
                "WSKastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(id, paramName);
        editor.commit();
    }

    /**
     * Looks up the value last saved for formfieldname, or empty when there is none. It passes the
     * label value, callback flag, field name, that previous value and the target id to the form's
     * JavaScript, in that order. Nothing happens once the fragment is detached.
     */
    public void sendFormAnswer(String formfieldname, String labelvalue, String isCallback, String targetid){
        String prevValue = "";
         if(getActivity() != null) {
             prefs = getActivity().getSharedPreferences(
                     "WSKastFragment", Context.MODE_PRIVATE);
             prevValue = prefs.getString(formfieldname, "");

             formView.callJsWith4Args(labelvalue, isCallback, formfieldname, prevValue, targetid);

         }
    }

    /**
     * Removes the stored value for one field id from the same preferences file.
     */
    public void removePreference(String id){
        prefs = getActivity().getSharedPreferences(
                "WSKastFragment", Context.MODE_PRIVATE);
        prefs.edit().remove(id).commit();
    }

    @Override
    public void onKastEvent(KastEvent event) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Counts as granted only when exactly one result came back and it is PERMISSION_GRANTED.
        // An empty array from an interrupted request counts as denied.
        boolean result =  (grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED);


        // 105 is the camera, also used for the scanner through cameraFromScan. 104 resumes the
        // location submit, and 103 replays the saved media choice. Other codes are ignored.
        switch (requestCode) {
            case 105: { // camera
                if (result) {
                    if(cameraFromScan) {
                        scanBarcode();
                    }
                    else {
                        captureImage();
                    }
                } else {
                    AppContext.instance.coreManager.showToast("Camera access permission denied.", Toast.LENGTH_SHORT);
                }
                break;
            }
            case 104: { // location
                if (result) {
                    submitFormWithLocation();
                } else {
                    AppContext.instance.coreManager.showToast("Location access permission denied.", Toast.LENGTH_SHORT);
                }
                break;
            }
            case 103: { // media
                if (result) {
                    handleMediaSourceChoice(mediaItemType, mediaChoiceIndex);
                } else {
                    AppContext.instance.coreManager.showToast("Media access permission denied.", Toast.LENGTH_SHORT);
                }
                break;
            }
        }
    }
    /**
     * Item types are 1 image, 2 video, 3 audio and 4 document; any other value does nothing. For
     * an image, choice 0 asks for camera or library, and any other choice goes straight to the
     * camera.
     */
    void handleMediaSourceChoice(int itemtype, int choiceIndex) {
        switch (itemtype) {
            case 1: { // image

                if (choiceIndex == 0) {
                  showMediaSourceDialog();
                } else {
                    cameraFromScan = false;
                    // The host must be a WS_KastActivity. When requestPermission returns true, the
                    // camera opens now. Otherwise a later grant for 105 reaches
                    // onRequestPermissionsResult, which opens the camera because cameraFromScan
                    // was just cleared.
                    if (((WS_KastActivity) getActivity()).requestPermission(105)) {
                        captureImage();
                    }
                }
                break;
            }
            case 3: { // audio
                pickAudio();
                break;
            }

            case 2: { // video
                pickVideo();
                break;
            }
            case 4: { // document
                openDocBrowser();
                break;
            }
        }
    }
    /**
     * Offers three choices. PhotoChoiceListener receives the same array together with the
     * fragment.
     */
    private void showMediaSourceDialog() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new PhotoChoiceListener(this, items));
        builder.show();
    }
}
