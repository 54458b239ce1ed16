/*
 * Shows the forms of one channel and, when the channel has exactly one form, renders that form in
 * a FormView with its own submit button. The flow runs onCreateView, then setupList, then
 * loadFormList, which either fills a FormListAdapter or calls showForm. A list tap calls
 * openComposeScreen. For submission, attachLocation stores coordinates in
 * formLatitude/formLongitude and starts the form's validation; sendForm later reads those fields
 * when it builds the JSON request. Media picks leave with request codes 1017–1021 and pass through
 * an editor under 1022. The path that editor returns goes back into the form.
 */
package app.kast.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.AudioEditorActivity;
import com.lanlatro.ufaconnect.activities.CabinetExpandableListView;
import com.lanlatro.ufaconnect.activities.CabinetListActivity;
import com.lanlatro.ufaconnect.activities.ChatThreadList;
import com.lanlatro.ufaconnect.activities.ComposeMessageActivity;
import com.lanlatro.ufaconnect.activities.DirectoryNewActivity;
import com.lanlatro.ufaconnect.activities.DocBrowserActivity;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.ImageEditorActivity;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.activities.ScannerActivity;
import com.lanlatro.ufaconnect.activities.VideoEditorActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.utils.FormDownloader;
import com.lanlatro.ufaconnect.utils.LocationTracker;
import com.lanlatro.ufaconnect.utils.PermissionHelper;
import com.lanlatro.ufaconnect.videocompression.VideoPathResolver;
import com.lanlatro.ufaconnect.views.FormView;
import app.feed.FormAsset;
import app.kast.core.net.request.ServerRequest;
import app.ui.adapter.FormListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FormListFragment extends Fragment {
    /**
     * Index read from the "position" argument in onCreateView.
     */
    private int position;
    View rootView;
    Context context;
    private ListView formList;
    private ArrayList<FormAsset> forms;
    /**
     * Server id of the channel, read from the "channelserverid" argument. It selects which forms
     * are loaded, and onPickResult passes it to the editors as "channelId".
     */
    private long channelServerId = 0;
    FormView formView;
    /**
     * Absolute path of the last camera temp file, set by createImageFile. The 1017 result reads it
     * to open the image editor, so takePhoto must run first.
     */
    String mediaPath;
    Handler handler = null;
    String placeholder = "";
    /**
     * Taken from the first loaded form's createdAt and sent as "channelid" in sendForm, unlike
     * channelServerId, which comes from the arguments.
     */
    long serverChannelId = 0;
    /**
     * Local channel id, looked up from serverChannelId in loadFormList and placed in the bundle by
     * buildMessageBundle.
     */
    long channelId = 0;
    String channelName = "";
    String formName = "";
    /**
     * Set from the shown form's version in showForm, then sent as the form id in uploads, in
     * editor extras and in buildMessageBundle.
     */
    long formId = 0;

    /**
     * Coordinates filled by attachLocation and sent by sendForm as "formlat"/"formlong". They stay
     * empty strings until a location fix is available.
     */
    private String formLatitude = "";
    private String formLongitude = "";

    private ProgressDialog progressDialog;
    private ServerRequest request;

    boolean isSubmitting = false;

    String statusText = "";
    String errorText = "";

    boolean cameraPending = false;
    String submitKey = "";
    String submitTarget = "";
    boolean locationPending = false;

    String draftText = "";

    /**
     * Captured once when the fragment is constructed; onPickResult reads its deviceId for the
     * editor intents.
     */
    DataStore session = AppContext.instance.coreManager;
    public String sourceTag = "";
    public int sourceType = 0;
    int uploadPercent = 0;
    String mediaTag = "";
    int mediaIndex = 0;

    int mediaStartY = 0;
    SharedPreferences prefs;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the MessageSender, adapter and ServerRequest calls, which run after attachment.
        this.context = context;
    }

    /**
     * Opens the compose screen for a tapped form, using the form's createdAt as the server channel
     * id and its locale as the channel name. The remaining channel details are copied from the
     * local channel row.
     */
    private void openComposeScreen(FormAsset formAsset) {

        // Resolves the local channel id from the server id, then fetches that channel's row so its
        // handle, category, logo and type columns can be passed on.
        long channelID = new MessageSender(context).getChannelIdByServerId(formAsset.createdAt);
        Cursor cursor = new MessageSender(context).getChannel(channelID);

        Intent intent = new Intent(getActivity(), ComposeMessageActivity.class);
        Bundle args = new Bundle();
        args.putString("channelName", formAsset.locale);
        args.putLong("serverChannelID", formAsset.createdAt);
        args.putLong("channelID", channelID);
        args.putString("channelHandle", cursor.getString(cursor.getColumnIndexOrThrow("ChannelHandle")));
        args.putString("channelcategory", cursor.getString(cursor.getColumnIndexOrThrow("ChannelCategory")));
        args.putString("channelIconURL", cursor.getString(cursor.getColumnIndexOrThrow("ChannelLogo")));
        args.putInt("subscriberAuthType", cursor.getInt(cursor.getColumnIndexOrThrow("SubscriberAuthorType")));
        args.putInt("authorType", cursor.getInt(cursor.getColumnIndexOrThrow("AuthorType")));
        args.putInt("channelType", cursor.getInt(cursor.getColumnIndexOrThrow("ChannelType")));
        // kastType is fixed at 1, and the full FormAsset travels as "formItem" with isFormTab set,
        // so the compose screen knows it was opened from a form.
        args.putInt("kastType", 1);

        intent.putExtra("intentparam", args);
        intent.putExtra("isFormTab", true);
        intent.putExtra("formItem", formAsset);
        startActivity(intent);
    }

    /**
     * Routes to the screen matching the channel's stored ChannelType. Types 1–2 open the inbox, 3
     * the form gallery, 4–5 chat, 6 the cabinet and 7 the directory. Any other type, or a missing
     * row, opens nothing. The cursor is closed on every path.
     */
    public void openChannel(long channelID, long mServerChannelID, String channelName) {


        Cursor cursor = new MessageSender(AppContext.instance).getChannel(channelID);


        if (cursor.moveToFirst()) {
            int channelTypeID = cursor.getInt(cursor.getColumnIndex("ChannelType"));
            String channelHandle = cursor.getString(cursor.getColumnIndex("AccountHandle"));
            // The handle reads AccountHandle and the "name handle" ChannelHandle. Types 4/5 send
            // the first one, and types 6/7 send the second.
            String channelNameHandle = cursor.getString(cursor.getColumnIndex("ChannelHandle"));
            String channelCategory = cursor.getString(cursor.getColumnIndex("ChannelCategory"));
            String channelImage = cursor.getString(cursor.getColumnIndex("ChannelLogo"));
            String channelDesc = cursor.getString(cursor.getColumnIndex("ChannelDesc"));
            int subscriberAuthType = cursor.getInt(cursor.getColumnIndex("SubscriberAuthorType"));
            int authorType = cursor.getInt(cursor.getColumnIndex("AuthorType"));

            // Screens opened for result all use request code 26, which onActivityResult does not
            // route, so their results are ignored here.
            switch (channelTypeID) {
                case 1:
                case 2:
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("FragmentToPlace", "KastInbox");
                    intent.putExtra("channelServerID", mServerChannelID);
                    intent.putExtra("channelID", channelID);
                    intent.putExtra("channelName", channelName);
                    intent.putExtra("channelDesc", channelDesc);
                    intent.putExtra("openInbox", true);

                    startActivity(intent);
                    break;

                // For group channels the number of threads decides the target. With 0 threads,
                // chat opens with pthreadid 0; with 1, it opens that thread's _id; with more, a
                // thread list opens.
                case 4:
                case 5:
                    Cursor c_group_threads = new MessageSender(getActivity()).getGroupThreads(channelID);
                    if (c_group_threads.getCount() == 0) {
                        Intent lIntent = new Intent(getActivity(), KastChatActivity.class);
                        lIntent.putExtra("pthreadid", 0);
                        lIntent.putExtra("kastid", 0);
                        lIntent.putExtra("title", channelName);
                        lIntent.putExtra("channelid", channelID);
                        lIntent.putExtra("titlesub", channelHandle);

                        // Channel type 4 maps to thread type 4 and type 5 to thread type 3. The
                        // same mapping is repeated in the single-thread branch below.
                        if (channelTypeID == 4) {
                            lIntent.putExtra("threadtype", 4);

                        } else {
                            lIntent.putExtra("threadtype", 3);
                        }
                        startActivityForResult(lIntent, 26);

                    } else if (c_group_threads.getCount() == 1) {
                        c_group_threads.moveToFirst();
                        Intent lIntent = new Intent(getActivity(), KastChatActivity.class);
                        lIntent.putExtra("pthreadid", c_group_threads.getLong(c_group_threads.getColumnIndex("_id")));
                        lIntent.putExtra("kastid", 0);
                        lIntent.putExtra("title", channelName);
                        lIntent.putExtra("channelid", channelID);
                        lIntent.putExtra("titlesub", channelHandle);

                        if (channelTypeID == 4) {
                            lIntent.putExtra("threadtype", 4);

                        } else {
                            lIntent.putExtra("threadtype", 3);
                        }

                        startActivityForResult(lIntent, 26);

                    } else {
                        Intent lIntent = new Intent(getActivity(), ChatThreadList.class);
                        lIntent.putExtra("kastid", 0);
                        lIntent.putExtra("title", channelName);
                        lIntent.putExtra("channelid", channelID);

                        startActivityForResult(lIntent, 26);
                    }
                    c_group_threads.close();
                    break;

                case 6:
                    Intent lIntent;
                    // The show_old_cabinet_UI string resource chooses the layout. The value "0"
                    // opens the expandable list, and any other value opens the older list
                    // activity.
                    if (getActivity().getResources().getString(R.string.show_old_cabinet_UI).equals("0")) {
                        lIntent = new Intent(getActivity(), CabinetExpandableListView.class);
                    } else {
                        lIntent = new Intent(getActivity(), CabinetListActivity.class);
                    }

                    lIntent.putExtra("title", channelName);
                    lIntent.putExtra("channelid", channelID);
                    lIntent.putExtra("channelHandle", channelNameHandle);

                    startActivityForResult(lIntent, 26);
                    break;

                case 7:
                    Intent intentDirectory = new Intent(getActivity(), DirectoryNewActivity.class);

                    intentDirectory.putExtra("title", channelName);
                    intentDirectory.putExtra("channelid", channelID);
                    intentDirectory.putExtra("channelHandle", channelNameHandle);
                    intentDirectory.putExtra("channelcategory", channelCategory);
                    intentDirectory.putExtra("channelIconURL", channelImage);
                    intentDirectory.putExtra("subscriberAuthType", subscriberAuthType);
                    intentDirectory.putExtra("authorType", authorType);
                    intentDirectory.putExtra("channelType", channelTypeID);

                    startActivityForResult(intentDirectory, 26);
                    break;

                // Type 3 opens HomeActivity with the FormGalleryFrag fragment, carrying the same
                // extras as the inbox case.
                case 3:
                    Intent gIntent = new Intent(getActivity(), HomeActivity.class);
                    gIntent.putExtra("FragmentToPlace", "FormGalleryFrag");
                    gIntent.putExtra("channelServerID", mServerChannelID);
                    gIntent.putExtra("channelID", channelID);
                    gIntent.putExtra("channelName", channelName);
                    gIntent.putExtra("channelDesc", channelDesc);
                    gIntent.putExtra("openInbox", true);

                    startActivity(gIntent);
                    break;
            }
        }
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_form_list, container, false);

        // getArguments() must be non-null here. The channel id has to be read before setupList,
        // because loading the forms depends on it.
        position = getArguments().getInt("position", 0);
        channelServerId = getArguments().getLong("channelserverid", 0);
        setupList();
        return rootView;
    }

    private ArrayList<FormAsset> queryFormsByChannel(long channelServerId) {
        return new MessageSender(context).getFormsByChannel(channelServerId);
    }


    /**
     * Loads the channel's forms and records channel and form metadata from the first element. For
     * example, if that form has createdAt 42, then serverChannelId becomes 42 and channelId
     * becomes the local id mapped from 42. A null result leaves the view untouched.
     */
    private void loadFormList() {
        forms = queryFormsByChannel(channelServerId);

        if (forms != null) {
            serverChannelId = forms.get(0).createdAt;
            channelName = forms.get(0).locale;
            formName = forms.get(0).tagline;
            channelId = new MessageSender(context).getChannelIdByServerId(serverChannelId);

            // With exactly one form the list is skipped. The form renders inline on a white
            // background, and the submit button triggers attachLocation. Any other count shows the
            // adapter, with emptyView as its placeholder.
            if (forms.size() == 1) {
                rootView.findViewById(R.id.lv_form_list).setVisibility(View.GONE);
                rootView.findViewById(R.id.emptyView).setVisibility(View.GONE);
                rootView.findViewById(R.id.frag_form_list).setBackgroundColor(getResources().getColor(R.color.white));
                Button btnSubmit = (Button) rootView.findViewById(R.id.submitButton);
                btnSubmit.setVisibility(View.VISIBLE);
                btnSubmit.setText(R.string.submit);
                btnSubmit.setTextColor(getResources().getColor(R.color.white));
                btnSubmit.setOnClickListener(new FormListFragment.SubmitClickListener());
                showForm(forms.get(0));
            } else {
                IconTextView emptyView = (IconTextView) rootView.findViewById(R.id.emptyView);
                emptyView.setText(R.string.no_forms_available);

                // The adapter receives the same list object that FormItemClickListener indexes, so
                // a tap position maps straight to forms.get(position).
                FormListAdapter mAdminAdapter = new FormListAdapter(context, true, forms, null, channelServerId);
                formList.setAdapter(mAdminAdapter);


                formList.setEmptyView(emptyView);
            }
        }
    }

    private void setupList() {
        // formList must be assigned before loadFormList, because the multi-form branch sets the
        // adapter on it.
        formList = (ListView) rootView.findViewById(R.id.lv_form_list);
        loadFormList();
        formList.setOnItemClickListener(new FormListFragment.FormItemClickListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the media request codes 1017–1022 are handled. An exception thrown while processing
        // a pick is caught and discarded, so the form stays as it was.
        switch (requestCode) {

            case 1017:
            case 1018:
            case 1019:
            case 1020:
            case 1021:
            case 1022:
                try {
                    onPickResult(requestCode, resultCode, data);
                } catch (Exception e) {
                }
                break;
        }

    }

    /**
     * Handles the "Add Photo!" dialog by comparing the tapped label text. "Take Photo" needs
     * camera permission (code 105) first, "Choose from Library" opens the gallery, and "Cancel"
     * dismisses the dialog.
     */
    private class ChooserDialogListener implements DialogInterface.OnClickListener {
        private final CharSequence[] items;

        ChooserDialogListener(FormListFragment formListFragment, CharSequence[] items) {
            this.items = items;
        }

        public void onClick(DialogInterface dialog, int which) {
            if (items[which].equals("Take Photo")) {
                if (checkPermission(105)) {
                    takePhoto();
                }
            } else if (items[which].equals("Choose from Library")) {
                pickImage();
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * The submit button only gathers location; the form's own validation continues from
     * attachLocation.
     */
    private class SubmitClickListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            attachLocation();
        }


    }

    private class FormItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openComposeScreen(forms.get(position));
        }

    }


    private void pickAudio() {
        // Audio pick result comes back under 1020 and is routed to the audio editor.
        startActivityForResult(
                new Intent("android.intent.action.PICK", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
                1020
        );
    }

    /**
     * Launches the camera only if some app can handle IMAGE_CAPTURE. The output goes to a
     * FileProvider URI for a new temp file. If the file can't be created, nothing starts;
     * otherwise the result arrives under 1017.
     */
    final void takePhoto() {
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
            }
            if (photoFile != null) {
                takePictureIntent.putExtra("output",
                        FileProvider.getUriForFile(getActivity(), "com.lanlatro.ufaconnect.fileprovider", photoFile));
                startActivityForResult(takePictureIntent, 1017);
            }
        }
    }

    private void openDocBrowser() {
        startActivityForResult(new Intent(getActivity(), DocBrowserActivity.class), 1019);
    }

    final void pickImage() {
        // Gallery result comes back under 1018, where the content URI is turned into a file path.
        startActivityForResult(
                new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                1018
        );
    }

    final void openScanner() {
        startActivityForResult(new Intent(getActivity(), ScannerActivity.class), 401);
    }

    /**
     * Returns the tracker's current position, or null when Play services are unavailable, location
     * is disabled in the app's settings, or no tracker instance exists.
     */
    private LatLng currentLocation() {
        if (AppContext.instance.isPlayServicesAvailable(context)) {
            MessageSender preferences = new MessageSender(context);
            if (preferences.isLocationDisabled() != true) {
                LocationTracker location = AppContext.instance.notifier;
                if (location != null) {
                    return location.getCurrentLatLng();
                }
            }
        }
        return null;
    }

    /**
     * Shows the progress dialog, then either submits right away with the fix or records a pending
     * request and starts the tracker. It sets this fragment's locationPending field, while
     * attachLocation sets the AppContext one.
     */
    final void sendWithLocation() {
        LatLng gps = currentLocation();
        if (progressDialog != null && !progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }
        if (gps != null) {
            // Coordinates go as decimal strings; for example, latitude 12.5 becomes "12.5".
            submitForm(submitKey, submitTarget, String.valueOf(gps.latitude), String.valueOf(gps.longitude));
        } else {
            locationPending = true;
            AppContext.instance.startNotifier();
        }
    }

    final void attachLocation() {
        LatLng gps = currentLocation();
        if (progressDialog != null && !progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }
        // Only after coordinates are stored does validation start, so sendForm, when it runs,
        // sends them as formlat/formlong. Errors from the form view are swallowed.
        if (gps != null) {
            formLatitude = String.valueOf(gps.latitude);
            formLongitude = String.valueOf(gps.longitude);
            try {
                formView.submitValidations(true, false);
            } catch (Exception e) {
            }
        } else {
            // Without a fix, the pending flag is set on the shared AppContext and its location
            // tracker is started, and the progress dialog stays up.
            AppContext appInstance = AppContext.instance;
            appInstance.locationPending = true;
            appInstance.startNotifier();
        }
    }


    /**
     * Maps request codes to permissions: 103 is read storage (granted outright below API 16), 104
     * is fine location and 105 is camera. Any other code returns true. For the three known codes,
     * the helper's ensurePermission result is returned.
     */
    public boolean checkPermission(int i) {
        if (i != 103) {
            if (i != 104) {
                if (i != 105) {
                    return true;
                }
                return new PermissionHelper(getActivity(), "android.permission.CAMERA", 105).ensurePermission();
            }
            return new PermissionHelper(getActivity(), "android.permission.ACCESS_FINE_LOCATION", 104).ensurePermission();
        } else if (Build.VERSION.SDK_INT < 16) {
            return true;
        } else {
            return new PermissionHelper(getActivity(), "android.permission.READ_EXTERNAL_STORAGE", 103).ensurePermission();
        }
    }

    public String resolveVideoPath(Uri uri) {
        return VideoPathResolver.resolvePath(getActivity(), uri);
    }

    private void showPhotoChoice() {
        // These labels must match the strings ChooserDialogListener compares against exactly.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new ChooserDialogListener(this, items));
        builder.show();
    }

    private void showVideoChooser() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(intent, 1021);
    }


    private File createImageFile() throws IOException {

        // createTempFile adds its own unique digits after this prefix, so two photos taken in the
        // same millisecond still get distinct files in the app's private Pictures folder.
        String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpeg",         /* suffix */
                storageDir      /* directory */
        );
        mediaPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Sends a filled form to the server as a ContentSendContentMessage command. The progress
     * dialog is closed first. When web service access is 0, the method only shows a toast, using
     * the device block message if one exists and a generic denial otherwise, and then returns
     * without sending.
     */
    public void sendForm(Bundle params) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        DataStore appSession = AppContext.instance.coreManager;
        if (appSession.accessWebservices == 0) {
            String deviceBlockInfo = appSession.deviceBlockInfo;
            if (deviceBlockInfo != null && !deviceBlockInfo.isEmpty()) {
                DataStore currentSession = AppContext.instance.coreManager;
                currentSession.showToast(currentSession.deviceBlockInfo, Toast.LENGTH_SHORT);
            } else {
                AppContext.instance.coreManager.showToast(getString(R.string.access_denied), Toast.LENGTH_SHORT);
            }
            return;
        }
        String st = appSession.deviceId;
        String st_channelserverid = Long.toString(serverChannelId);
        String msgTitle = formName;


        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("deviceid", st);
            jsonObj.put("channelid", st_channelserverid);
            // Of the bundle keys, only msgContent, infoSourceURL, callbackNo, callbackcc,
            // locationLat, locationLong and formid are read. With buildMessageBundle's defaults,
            // lat and log are empty and the real position travels in formlat and formlong.
            String msgBody = AppContext.instance.sanitizeXml(params.getString("msgContent"));
            String infoSourceURL = params.getString("infoSourceURL");
            String callbackNo = params.getString("callbackNo");
            String callbackcc = params.getString("callbackcc");
            String locationLat = params.getString("locationLat");
            String locationLong = params.getString("locationLong");

            jsonObj.put("msgtitle", msgTitle);
            jsonObj.put("msgbody", msgBody);
            jsonObj.put("creditsource", "");
            jsonObj.put("creditsourceurl", infoSourceURL);
            jsonObj.put("callbacknumber", callbackNo);
            jsonObj.put("callbackcc", callbackcc);
            jsonObj.put("lat", locationLat);
            jsonObj.put("log", locationLong);

            // The remaining fields are sent as fixed values: not scheduled, no media, no editor
            // value, and zero class, state and kast ids.
            jsonObj.put("is_kastlater", 0);
            jsonObj.put("schedule_time", "");
            jsonObj.put("mediatype", 0);

            jsonObj.put("formid", params.getLong("formid"));
            jsonObj.put("editorvalue", "");
            jsonObj.put("editortype", 0);

            jsonObj.put("formlat", formLatitude);
            jsonObj.put("formlong", formLongitude);

            jsonObj.put("clsid", 0);
            jsonObj.put("stateid", 0);
            jsonObj.put("kastid", 0);
            jsonObj.put("createnew", 0);

            DataStore sessionStore = AppContext.instance.coreManager;
            // Orientation is locked before the request is built. The callback receives the same
            // DataStore, and the request only executes when a device id exists; otherwise an error
            // toast is shown.
            sessionStore.setOrientationLock(getActivity(), true);

            JSONObject job = new JSONObject();
            job.put("_mob_command", "ContentSendContentMessage");
            job.put("MobParam", jsonObj);

            request = new ServerRequest(context, false, job.toString(), null, new KastSubmitCallback(this, sessionStore));
            if (st != null) {
                request.execute();
            } else {
                AppContext.instance.coreManager.showToast(getString(R.string.error_went_wrong), Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes lat/long as a JSON string, such as {"lat":"1.5","long":"2.5"}, to a form script
     * function together with the identifier and mode. If JSON building fails, an empty string is
     * passed. The progress dialog is closed afterwards.
     */
    private void submitForm(String ident, String mode, String lat, String log) {

        final JSONObject params = new JSONObject();
        String submitArgs = "";

        try {
            params.put("lat", lat);
            params.put("long", log);

            submitArgs = String.valueOf(params);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        formView.callJsWith2Args(ident, submitArgs, mode);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Renders a form's HTML in the form view and wires its bridge callback. The Handler is created
     * lazily on the main looper the first time.
     */
    void showForm(FormAsset formAsset) {
        if (handler == null) {
            handler = new Handler(getActivity().getMainLooper());
        }
        formId = formAsset.version;

        rootView.findViewById(R.id.formView).setVisibility(View.VISIBLE);
        formView = (FormView) rootView.findViewById(R.id.formView);
        formView.setCallBack(new BridgeCallback(FormListFragment.this));

        formView.loadHtml(formAsset.description, false);

        if (AppContext.instance.coreManager.isNetworkConnected()) {
            // A form with a non-zero formId is downloaded again when any of its three status
            // values (width, height, depth) is 0. For example, width 1, height 0 and depth 1
            // triggers a download; 1, 1, 1 does not.
            if (formAsset.formId != 0 && (formAsset.width == 0 || formAsset.height == 0 || formAsset.depth == 0)) {
                Bundle params = new Bundle();
                params.putLong("formid", formId);
                params.putString("formhtml", formAsset.description);
                // Asset fields are repurposed here: title carries the view HTML, category the
                // fields XML, tagline the name and path the thumbnail.
                params.putString("viewhtml", formAsset.title);
                params.putString("formfieldsxml", formAsset.category);
                params.putString("formname", formAsset.tagline);
                params.putString("formthumbnail", formAsset.path);
                params.putInt("fxdstatus", formAsset.width);
                params.putInt("bhdstatus", formAsset.height);
                params.putInt("vhdstatus", formAsset.depth);

                new FormDownloader(params, new FormSubmitCallback(this), getActivity());
            }
        }

    }

    /**
     * All saved form values live in the private "FormListFrag" preferences. commit writes
     * synchronously before returning.
     */
    public void clearSavedState(String key) {
        prefs = getActivity().getSharedPreferences("FormListFrag", 0);
        prefs.edit().remove(key).commit();
    }

    // mediaType: 1 photo, 2 video, 3 audio, 4 document; for photos, mode 0 asks camera or library first
    void handlePhotoChoice(int mediaType, int mode) {
        // mediaType 0 and unknown types do nothing. A direct camera request (mode not 0) clears
        // cameraPending and opens the camera only when permission 105 is already granted.
        switch (mediaType) {
            case 0:
                return;
            case 1:
                if (mode == 0) {
                    showPhotoChoice();
                    return;
                }
                cameraPending = false;
                if (checkPermission(105)) {
                    takePhoto();
                    return;
                }
                return;
            case 2:
                showVideoChooser();
                return;
            case 3:
                pickAudio();
                return;
            case 4:
                openDocBrowser();
                return;
            default:
                return;
        }
    }

    /**
     * Builds the bundle that submitBundle passes on to sendForm. The channel fields come from
     * loadFormList and the form id from showForm, and every other entry is an empty string or zero
     * apart from editortype 1.
     */
    public Bundle buildMessageBundle(String content) {

        long resolvedChannelId = channelId;
        Bundle params = new Bundle();
        params.putString("channelName", channelName);
        params.putString("channelHandle", "");
        params.putLong("serverChannelID", serverChannelId);
        params.putLong("channelID", resolvedChannelId);
        params.putString("channelcategory", "");
        params.putString("channelIconURL", "");
        params.putInt("subscriberAuthType", 0);
        params.putInt("authorType", 0);
        params.putString("msgTitle", "");
        params.putString("msgContent", content);
        params.putString("infoSourceURL", "");
        params.putString("callbackNo", "");
        params.putString("callbackcc", "");
        params.putString("selectedMediaFullPathName", "");
        params.putInt("mediaType", 0);
        params.putString("locationLat", "");
        params.putString("locationLong", "");
        params.putLong("formid", formId);
        params.putString("editorvalue", "");
        params.putString("editorEmail", "");
        params.putString("editorCC", "");
        params.putString("editorMobile", "");
        params.putInt("editortype", 1);
        return params;
    }

    void submitBundle(Bundle params) {
        // Hides the soft keyboard of the focused view, if there is one, before sending, so it
        // doesn't stay over the progress UI.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        sendForm(params);
    }

    public void saveSetting(String key, String value) {
        prefs = getActivity().getSharedPreferences("FormListFrag", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Looks up the value saved under id (empty when none) and passes it to the form script along
     * with the field key, the new value, the id and the label.
     */
    public void fillFormField(String id, String fkey, String value, String vlabel) {
        prefs = getActivity().getSharedPreferences("FormListFrag", 0);
        String savedValue = prefs.getString(id, "");
        formView.callJsWith4Args(fkey, value, id, savedValue, vlabel);
    }

    /**
     * Opens a single kast with channel id 0 and "Chat" as its origin, under request code 24, which
     * is not handled here.
     */
    public void openKast(long kastId) {
        Intent intent = new Intent(getActivity(), KastActivity.class);
        intent.putExtra("kastID", kastId);
        intent.putExtra("channelID", 0);
        intent.putExtra("requestFrom", "Chat");
        startActivityForResult(intent, 24);
    }

    private void onPickResult(int requestCode, int resultCode, Intent data) {
        Uri selectedMediaUri;
        String imagePath;
        // -1 is Activity.RESULT_OK; cancelled or failed picks are ignored. Every editor is started
        // for result 1022 with upload type 3 and the channel id from the fragment's arguments.
        if (resultCode == -1) {
            long resolvedChannelId = channelServerId;
            switch (requestCode) {
                case 1017:
                    Intent imageCameraEditor = new Intent(getActivity(), ImageEditorActivity.class);
                    imageCameraEditor.putExtra("selectedmedia", mediaPath);
                    imageCameraEditor.putExtra("formId", formId);
                    imageCameraEditor.putExtra("channelId", resolvedChannelId);
                    imageCameraEditor.putExtra("uploadtype", 3);
                    imageCameraEditor.putExtra("deviceId", session.deviceId);
                    startActivityForResult(imageCameraEditor, 1022);
                    return;
                case 1018:
                    // The media store "_data" column holds the file path. If the resolver returns
                    // no cursor, the raw URI path is used instead.
                    String[] mediapath = new String[]{"_data"};
                    selectedMediaUri = data.getData();
                    Cursor imageCursor = getActivity().getContentResolver().query(selectedMediaUri, mediapath, null, null, null);
                    if (imageCursor != null) {
                        imageCursor.moveToFirst();
                        imagePath = imageCursor.getString(imageCursor.getColumnIndex(mediapath[0]));
                        imageCursor.close();
                    } else {
                        imagePath = selectedMediaUri.getPath();
                    }
                    Intent imageEditor = new Intent(getActivity(), ImageEditorActivity.class);
                    imageEditor.putExtra("selectedmedia", imagePath);
                    imageEditor.putExtra("formId", formId);
                    imageEditor.putExtra("channelId", resolvedChannelId);
                    imageEditor.putExtra("uploadtype", 3);
                    imageEditor.putExtra("deviceId", session.deviceId);
                    startActivityForResult(imageEditor, 1022);
                    return;
                // Document browser results are accepted without further handling.
                case 1019:
                    return;
                case 1020:
                    String[] audiopath = new String[]{"_data"};
                    selectedMediaUri = data.getData();
                    Cursor audioCursor = getActivity().getContentResolver().query(selectedMediaUri, audiopath, null, null, null);
                    if (audioCursor != null) {
                        audioCursor.moveToFirst();
                        imagePath = audioCursor.getString(audioCursor.getColumnIndex(audiopath[0]));
                        audioCursor.close();
                    } else {
                        imagePath = selectedMediaUri.getPath();
                    }
                    Intent audioEditor = new Intent(getActivity(), AudioEditorActivity.class);
                    audioEditor.putExtra("selectedmedia", imagePath);
                    audioEditor.putExtra("formId", formId);
                    audioEditor.putExtra("channelId", resolvedChannelId);
                    audioEditor.putExtra("uploadtype", 3);
                    audioEditor.putExtra("deviceId", session.deviceId);
                    startActivityForResult(audioEditor, 1022);
                    return;
                case 1021:
                    Uri selectedVideoUri = data.getData();
                    Intent videoEditor = new Intent(getActivity(), VideoEditorActivity.class);
                    videoEditor.putExtra("selectedmedia", resolveVideoPath(selectedVideoUri));
                    videoEditor.putExtra("formId", formId);
                    videoEditor.putExtra("channelId", resolvedChannelId);
                    videoEditor.putExtra("uploadtype", 3);
                    videoEditor.putExtra("deviceId", session.deviceId);
                    startActivityForResult(videoEditor, 1022);
                    return;
                // The editor returns the final path in "url". A non-empty path is placed into the
                // form at the current mediaIndex and mediaTag, and an empty one is dropped.
                case 1022:
                    String cameraImagePath = data.getStringExtra("url");
                    if (!cameraImagePath.isEmpty()) {
                        formView.setMediaFromGallery2(cameraImagePath, mediaIndex, mediaTag);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

}
