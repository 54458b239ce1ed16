/*
 * Shows one stored kast: onCreateView reads the kast bundle through setupKast into fields, then
 * loadContent fills the text, the action buttons, the media player and the social footer from
 * them. That order matters, since loadContent, bindActions and bindData only read fields that
 * setupKast has set. Download progress reaches the page through four local broadcast receivers,
 * registered in onCreate and removed in onDestroy; subclasses replace them before onCreate runs.
 * The class also holds the helpers that a form page uses: opening linked channels, forms and
 * kasts, picking media and turning the result into a file path, checking permission results and
 * building a location JSON.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.ChannelViewActivity;
import com.lanlatro.ufaconnect.activities.ComposeMessageActivity;
import com.lanlatro.ufaconnect.activities.DocBrowserActivity;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.ImageProcessor;
import com.lanlatro.ufaconnect.views.KastSocialBar;
import com.lanlatro.ufaconnect.views.ThumbMediaPlayer;

import app.download.DownloadItem;
import app.download.DownloadManager;
import app.feed.FormAsset;
import app.feed.KastEvent;
import app.feed.MediaItem2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * One kast of the kast pager: its title and text, its media, its call-back, location and source
 * links, the social footer, and a pay or form button when the kast carries one. The kast is read
 * by its local id (argument "kastID") as the bundle that the database keeps for it, keyed as the
 * server sent it (title, description, url, ...) plus the local state of its media.
 * Subclasses show the kast in another layout and take the media downloads themselves.
 */
public class FormFragment extends Fragment implements ThumbMediaPlayer.MediaClickListener {

    public View rootView;
    Context context;
    /**
     * Kept from onCreateView; it is not read in this class.
     */
    Bundle savedState;
    /**
     * Never null after setupKast; a kast that is not stored gives an empty bundle, so every read
     * below gets 0 or its default.
     */
    Bundle kast;
    /**
     * Read when the fragment is constructed, so AppContext.instance must already exist by then.
     */
    DataStore viewUtils = AppContext.instance.coreManager;
    /**
     * Loaded in onCreate, which runs before onCreateView and so before bindActions applies it to
     * the action icons.
     */
    Typeface iconFont;

    long kastId;
    long kastServerId;
    long channelId;
    long channelServerId;
    String title = "";
    String channelHandle = "";

    // media of the kast
    ThumbMediaPlayer thumbPlayer;
    /**
     * 0 means the kast has no media, and bindData hides the player.
     */
    public int mediaType;
    int mediaSize;
    int mediaMode;
    int progress;
    int status;
    /**
     * Starts equal to status and is what bindData gives the media item.
     */
    int downloadState;
    int autoDownload;
    String url = "";
    public String localPath = "";
    String fileName = "";
    String extraInfo = "";
    String sourceUrl = "";
    long lastViewedOn;
    long duration;
    long fileSize;
    long expiry;

    KastSocialBar socialBar;

    // payment and form of the kast
    long formServerId;
    String formXmlData = "";
    /**
     * "" or "0" hides the pay button.
     */
    String amount = "";
    String currency = "";
    String formKey = "";
    String formIdText = "0";
    int submitFlag;

    /**
     * Field initializers, so the receivers exist before onCreate registers them; a subclass may
     * assign its own before that.
     */
    BroadcastReceiver startedReceiver = new ItemReadyReceiver(this);
    BroadcastReceiver progressReceiver = new ItemProgressReceiver2(this);
    BroadcastReceiver successReceiver = new ItemShareReceiver(this);
    BroadcastReceiver failedReceiver = new ItemFailedReceiver(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every instance loads the font again from the assets.
        iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        // Registering in onCreate and removing in onDestroy keeps the receivers across a view that
        // is destroyed and built again.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        this.kastId = getArguments().getLong("kastID");
        this.savedState = savedInstance;
        this.rootView = inflater.inflate(R.layout.fragment_kast, parent, false);
        // setupKast must come first, because loadContent reads the fields it fills.
        setupKast(this.kastId, this.rootView);
        loadContent();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, while getContext() still gives this page's context.
        unregisterReceiver();
        super.onDestroy();
    }

    /** Follows the downloads of the kast's media. */
    void registerReceiver() {
        // Each download action goes to its own receiver; subclasses override this, call super and
        // add their own.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getContext());
        broadcasts.registerReceiver(startedReceiver, new IntentFilter("DownloadManager.Action.Started"));
        broadcasts.registerReceiver(progressReceiver, new IntentFilter("DownloadManager.Action.Progress"));
        broadcasts.registerReceiver(successReceiver, new IntentFilter("DownloadManager.Action.Success"));
        broadcasts.registerReceiver(failedReceiver, new IntentFilter("DownloadManager.Action.Failed"));
    }

    void unregisterReceiver() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getContext());
        // Unregisters the same field values that registerReceiver registered, so those fields must
        // not change in between.
        broadcasts.unregisterReceiver(startedReceiver);
        broadcasts.unregisterReceiver(progressReceiver);
        broadcasts.unregisterReceiver(successReceiver);
        broadcasts.unregisterReceiver(failedReceiver);
    }

    /** Reads the stored kast with this local id into the fields that the page shows. */
    void setupKast(long kastId, View root) {
        this.kastId = kastId;
        // Reads the kast and its poll with a new MessageSender on each call.
        kast = new MessageSender(getActivity()).getKastDetailsWithPoll(kastId);
        if (kast == null) {
            kast = new Bundle();
        }
        kastServerId = kast.getLong("kastid");
        channelServerId = kast.getLong("channelid");
        channelId = kast.getLong("localchannelid");
        channelHandle = kast.getString("channelhandle", "");
        title = kast.getString("title", "");

        mediaType = kast.getInt("urlcontent");
        url = kast.getString("url", "");
        mediaSize = kast.getInt("mediasize");
        localPath = kast.getString("mediapath", "");
        fileName = kast.getString("medianame", "");
        progress = kast.getInt("mediaprogress");
        status = kast.getInt("mediadlstatus");
        // Both start from "mediadlstatus"; later download events may change them.
        downloadState = status;
        lastViewedOn = kast.getLong("lastviewedon");
        duration = kast.getLong("mediaduration");
        fileSize = kast.getLong("mediafilesize");
        expiry = kast.getLong("mediaexpiry");
        autoDownload = kast.getInt("autodownload");
        // "isshareable" drives mediaMode; bindData treats only 1 as shareable.
        mediaMode = kast.getInt("isshareable");
        extraInfo = channelHandle;
        sourceUrl = kast.getString("sourceurl", "");

        formServerId = kast.getLong("formid");
        // Example: form id 42 gives "42"; a kast without a form gives "0".
        formIdText = String.valueOf(formServerId);
        formKey = kast.getString("formkey", "");
        submitFlag = kast.getInt("editortype");
        formXmlData = kast.getString("formxml", "");
        amount = kast.getString("pa", "");
        currency = kast.getString("pc", "");
    }

    /** Fills the page from the fields read by setupKast. */
    void loadContent() {
        TextView titleView = (TextView) rootView.findViewById(R.id.f_mk_MsgTitle);
        TextView textView = (TextView) rootView.findViewById(R.id.f_mk_Msgtext);
        titleView.setText(title);
        textView.setText(kast.getString("description", ""));
        // Runs after setText, since links are found in the text the view holds at that moment;
        // web, email, phone and map addresses all become links.
        Linkify.addLinks(textView, Linkify.ALL);
        // setTextIsSelectable exists only from API 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 11) {
            titleView.setTextIsSelectable(false);
            textView.setTextIsSelectable(false);
        }
        String createdOn = kast.getString("createdon", "");
        TextView dateView = (TextView) rootView.findViewById(R.id.f_mk_CreatedOn);
        // An empty date hides the date view instead of showing an empty line.
        if (!createdOn.isEmpty()) {
            dateView.setText(viewUtils.formatLocalTime(createdOn));
            dateView.setVisibility(View.VISIBLE);
        } else {
            dateView.setVisibility(View.GONE);
        }

        // The action buttons are bound before the media player; neither depends on the other.
        bindActions();
        bindData();

        String kastedBy = kast.getString("kastedby", "");
        // The footer is built from the same bundle; "ocn" is passed as read, "" when missing.
        socialBar = new KastSocialBar(getActivity(), rootView, kastId, kast.getInt("authortype"), kastedBy,
                title, kastServerId, channelServerId, kast.getString("ocn", ""));
        socialBar.bindFooter();
        // Each call adds another scroll listener, so loadContent is meant to run once per view.
        rootView.getViewTreeObserver().addOnScrollChangedListener(new ScrollListener(this));
    }

    /** The call-back, location, source, pay and form buttons, each shown only when the kast has it. */
    void bindActions() {
        View actionBackground = rootView.findViewById(R.id.f_mk_actionbackground);
        // Hidden first and shown again only when a call, location or source link exists; pay and
        // form buttons do not affect it.
        actionBackground.setVisibility(View.GONE);

        TextView callView = (TextView) rootView.findViewById(R.id.f_mk_callnow);
        String callbackNumber = kast.getString("callbacknumber", "");
        if (!callbackNumber.isEmpty()) {
            actionBackground.setVisibility(View.VISIBLE);
            callView.setVisibility(View.VISIBLE);
            callView.setTypeface(iconFont);
            callView.setOnClickListener(new KastCallClickListener(this, callbackNumber));
        } else {
            callView.setVisibility(View.GONE);
        }

        TextView locationView = (TextView) rootView.findViewById(R.id.f_mk_viewlocation);
        String latitude = kast.getString("lat", "");
        String longitude = kast.getString("long", "");
        // Only the latitude is checked: "" or "0" hides the location button whatever the longitude
        // holds.
        if (!latitude.isEmpty() && !latitude.equals("0")) {
            actionBackground.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.VISIBLE);
            locationView.setTypeface(iconFont);
            locationView.setOnClickListener(new MapClickListener(this, latitude, longitude));
        } else {
            locationView.setVisibility(View.GONE);
        }

        TextView sourceView = (TextView) rootView.findViewById(R.id.f_mk_info_url);
        if (!sourceUrl.isEmpty()) {
            actionBackground.setVisibility(View.VISIBLE);
            sourceView.setVisibility(View.VISIBLE);
            sourceView.setTypeface(iconFont);
            sourceView.setOnClickListener(new UrlClickListener(this));
        } else {
            sourceView.setVisibility(View.GONE);
        }

        View payButton = rootView.findViewById(R.id.f_mk_paybtn);
        if (!amount.isEmpty() && !amount.equals("0")) {
            payButton.setVisibility(View.VISIBLE);
            payButton.setOnClickListener(new PaymentClickListener(this));
        } else {
            payButton.setVisibility(View.GONE);
        }

        View formButton = rootView.findViewById(R.id.fki_bottomactionbtn);
        // A kast with form id 0 has no form, so no form button is shown.
        if (formServerId != 0) {
            formButton.setVisibility(View.VISIBLE);
            formButton.setOnClickListener(new SubmitClickListener2(this));
        } else {
            formButton.setVisibility(View.GONE);
        }
    }

    /** Shows the media of the kast in the thumbnail player; a kast without media hides it. */
    protected void bindData() {
        thumbPlayer = (ThumbMediaPlayer) rootView.findViewById(R.id.ThumbMedia);
        // With no media the player is hidden and no media item is built.
        if (mediaType == 0) {
            thumbPlayer.setVisibility(View.GONE);
            return;
        }
        thumbPlayer.setVisibility(View.VISIBLE);
        MediaItem2 item = new MediaItem2();
        item.id = (int) kastId;
        item.kastId = kastId;
        item.serverKastId = kastServerId;
        item.mediaType = mediaType;
        item.mediaSize = mediaSize;
        item.progress = progress;
        item.downloadState = downloadState;
        item.filePath = localPath;
        item.fileName = fileName;
        // Example: channelId 7 and kastId 15 give <files dir>/LK/7/15pv.png.
        item.previewPath = getContext().getFilesDir() + "/LK/" + channelId + "/" + kastId + "pv.png";
        item.lastViewed = lastViewedOn;
        item.caption = title;
        item.url = url;
        item.duration = duration;
        item.fileSize = fileSize;
        item.expiry = expiry;
        item.type = MediaItem2.MediaType.KAST_MEDIA;
        // Only the value 1 counts as true for both flags; any other number is false.
        item.shareable = mediaMode == 1;
        item.autoDownload = autoDownload == 1;
        ArrayList<MediaItem2> items = new ArrayList<>();
        items.add(item);
        // The player always gets a list of exactly one item, the kast's own media.
        thumbPlayer.setMedia(items, this, false);
    }

    /**
     * Opens the form that the kast links to, in the compose screen. A form that is not stored yet
     * is asked from the server (type 65) and opens once it is tapped again after arriving.
     */
    void sendFormRequest(String key, long formId, int flag) {
        // The form is looked up by the kast's server channel id and the given form id.
        FormAsset form = new MessageSender(AppContext.instance).getFormAsset(channelServerId, formId);
        if (form == null) {
            // The request carries the device id and form id and is queued under the tag "Form_"
            // plus the form id; nothing opens now.
            String requestXml = "<lkkast><mtype>65</mtype><deviceid>" + AppContext.instance.coreManager.deviceId
                    + "</deviceid><formid>" + formId + "</formid></lkkast>";
            AppContext.instance.coreManager.queueOutgoingMessage(requestXml, 65, "Form_" + formId, true, "");
            viewUtils.showToast(getString(R.string.form_update_requested), Toast.LENGTH_SHORT);
            return;
        }
        // The compose screen gets the channel of this kast, kast type 1, the form, its key and the
        // editor type.
        Bundle params = new Bundle();
        params.putString("channelName", kast.getString("channelname", ""));
        params.putLong("serverChannelID", channelServerId);
        params.putLong("channelID", channelId);
        params.putString("channelHandle", channelHandle);
        params.putInt("kastType", 1);
        Intent intent = new Intent(getActivity(), ComposeMessageActivity.class);
        intent.putExtra("intentparam", params);
        intent.putExtra("isFormTab", true);
        intent.putExtra("formItem", form);
        intent.putExtra("formkey", key);
        intent.putExtra("editortype", flag);
        startActivity(intent);
    }

    /** Opens what the kast links to: 1 a channel, 2 a form, 3 a kast. */
    void openLink(int type, long id, long channelId) {
        // Any type other than 1, 2 or 3 does nothing.
        switch (type) {
            case 1: {
                // The server channel id is turned into the local id and name before opening.
                long localChannelId = new MessageSender(AppContext.instance).getLocalChannelId(id);
                openChannel(localChannelId, id, new MessageSender(AppContext.instance).getChannelName(id));
                break;
            }
            case 2: {
                // Here channelId is a server channel id, as getFormAsset takes it.
                FormAsset form = new MessageSender(AppContext.instance).getFormAsset(channelId, id);
                if (form != null) {
                    openKastForm(form, channelId);
                } else {
                    viewUtils.showToast(getString(R.string.form_not_found), Toast.LENGTH_SHORT);
                }
                break;
            }
            case 3: {
                long localKastId = new MessageSender(AppContext.instance).getLocalKastId(id);
                // A local id of 0 means the kast is not stored on the device.
                if (localKastId != 0) {
                    openKast(localKastId, 0);
                } else {
                    viewUtils.showToast(getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
                }
                break;
            }
        }
    }

    void openKastForm(FormAsset form, long serverChannelId) {
        Bundle params = new Bundle();
        // Unlike sendFormRequest, the channel name and local id are looked up from the server
        // channel id, and no form key or editor type is passed.
        params.putString("channelName", new MessageSender(AppContext.instance).getChannelName(serverChannelId));
        params.putLong("serverChannelID", serverChannelId);
        params.putLong("channelID", new MessageSender(AppContext.instance).getLocalChannelId(serverChannelId));
        params.putInt("kastType", 1);
        Intent intent = new Intent(getActivity(), ComposeMessageActivity.class);
        intent.putExtra("intentparam", params);
        intent.putExtra("isFormTab", true);
        intent.putExtra("formItem", form);
        startActivity(intent);
    }

    void openKast(long localKastId, long channelId) {
        Intent intent = new Intent(getActivity(), KastActivity.class);
        intent.putExtra("kastID", localKastId);
        intent.putExtra("channelID", channelId);
        intent.putExtra("requestFrom", "Chat");
        // Started for a result with code 24.
        startActivityForResult(intent, 24);
    }

    void openChannel(long localChannelId, long serverChannelId, String channelName) {
        Intent intent = new Intent(getActivity(), ChannelViewActivity.class);
        intent.putExtra("channelID", localChannelId);
        // Only the local channel id is handed to the channel screen.
        startActivity(intent);
    }

    /** A tap on media that is not on the device starts its download, as MediaItemView's download button does. */
    @Override
    public void onKastEvent(KastEvent event) {
        // The event must be a MediaItem2, or the cast throws ClassCastException.
        String path = ((MediaItem2) event).filePath;
        // A null path or one that is not a file starts the download; media already on the device
        // does nothing here.
        if (path == null || !new File(path).isFile()) {
            DownloadItem download = new DownloadItem();
            // The download uses this page's url and kastId, not fields of the tapped item, and is
            // kept in a folder named after the local channel id.
            download.url = url;
            download.id = kastId;
            download.folder = "" + channelId;
            download.type = 2;
            // Called only after url, id and folder are set, which it reads.
            download.computeFilePath();
            DownloadManager.start(download, true, AppSettings.awsConfigured);
        }
    }

    /**
     * Picks media for the form page: 1 image (a dialog of the photo options, answered by
     * photoOptions), 2 video, 3 audio, 4 document.
     */
    void pickMedia(int type, CharSequence[] options, DialogInterface.OnClickListener photoOptions) {
        // Video, audio and document picks return with codes 1021, 1020 and 1019; any other type
        // does nothing.
        switch (type) {
            case 1: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                builder.setTitle("Add Photo!");
                builder.setItems(options, photoOptions);
                builder.show();
                break;
            }
            case 2: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, 1021);
                break;
            }
            case 3:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 1020);
                break;
            case 4:
                startActivityForResult(new Intent(getActivity(), DocBrowserActivity.class), 1019);
                break;
        }
    }

    /** The file of media picked for the form page (request codes 1017 to 1021), or null. */
    String pickedMediaPath(int requestCode, Intent data) {
        switch (requestCode) {
            case 1017:
                // The camera's bitmap is saved to the cache and that file's path is returned.
                return new ImageProcessor(getActivity()).saveBitmapToCache((Bitmap) data.getExtras().get("data"));
            case 1018:
            case 1020:
            case 1021:
                // Library, audio and video picks are content addresses that mediaPath resolves to
                // a file.
                return mediaPath(data.getData());
            case 1019:
                // The document browser's address is returned as text, without resolving it.
                return data.getData().toString();
        }
        return null;
    }

    /** The file behind a picked content address, or the address's own path when none is known. */
    String mediaPath(Uri uri) {
        String[] column = {MediaStore.MediaColumns.DATA};
        // Asks the content provider for the file path column of the picked item.
        Cursor cursor = getActivity().getContentResolver().query(uri, column, null, null, null);
        // With no cursor, or with no row, the address's own path is returned instead.
        if (cursor == null) {
            return uri.getPath();
        }
        String path = uri.getPath();
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(column[0]));
        }
        cursor.close();
        return path;
    }

    /** Whether the permission asked for was given; a refusal is told to the user. */
    boolean permissionGranted(int[] grantResults) {
        // An empty result, as when the request is cancelled, counts as refused; only the first
        // permission is checked.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            viewUtils.showToast("Permission denied.", Toast.LENGTH_SHORT);
        }
        return granted;
    }

    /** A location as the form page takes it: {"lat": lat, "long": lng}. */
    static String locationJson(String lat, String lng) {
        JSONObject location = new JSONObject();
        try {
            // Both values are put as strings, so "12.5" and "77.1" give
            // {"lat":"12.5","long":"77.1"}.
            location.put("lat", lat);
            location.put("long", lng);
        } catch (JSONException e) {
        }
        return location.toString();
    }
}
