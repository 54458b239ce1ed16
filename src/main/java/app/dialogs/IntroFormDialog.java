/*
 * Hosts an HTML form in a FormView inside a dialog fragment and connects it to native pickers,
 * location and channel screens. Callers use showForm, which stores the form file, form id, channel
 * id and completion callback before showing; onCreateView then loads that file and wires the
 * submit, cancel and expand buttons. Pickers start under request codes 1017–1022. Camera, gallery,
 * audio and video results are forwarded to an editor activity, whose result returns under
 * IMAGE_EDITOR_REQUEST_CODE and is handed back to the form as a url. Field values persist in the
 * private preferences file "IntroFormDialog", and location broadcasts arrive through a local
 * receiver that onDestroy unregisters.
 */
package app.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import com.google.android.gms.maps.model.LatLng;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.AudioEditorActivity;
import com.lanlatro.ufaconnect.activities.CabinetExpandableListView;
import com.lanlatro.ufaconnect.activities.CabinetListActivity;
import com.lanlatro.ufaconnect.activities.ChatThreadList;
import com.lanlatro.ufaconnect.activities.ComposeMessageActivity;
import com.lanlatro.ufaconnect.activities.DirectoryActivity;
import com.lanlatro.ufaconnect.activities.DirectoryNewActivity;
import com.lanlatro.ufaconnect.activities.DocBrowserActivity;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.ImageEditorActivity;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.activities.VideoEditorActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.ImageProcessor;
import com.lanlatro.ufaconnect.utils.LocationTracker;
import com.lanlatro.ufaconnect.videocompression.VideoPathResolver;
import com.lanlatro.ufaconnect.views.FormView;
import app.feed.FormAsset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be opened through showForm rather than plain show, because onCreateView loads formViewFile,
 * which only showForm assigns in this class.
 */
public class IntroFormDialog extends DialogFragment {
    /**
     * Captured in onAttach and used for intents, the content resolver and alert builders,
     * including the one SubmitListener creates.
     */
    Context context;
    /**
     * Assigned in onCreateView; every call into the form, for JS callbacks and for media and
     * location results, goes through it, so those paths need the view to exist.
     */
    FormView formView;
    /**
     * HTML file name given to showForm and passed to FormView.loadHtml.
     */
    String formViewFile;
    /**
     * Completion listener from showForm; it may be null, which ExpandListener checks before
     * calling onComplete.
     */
    Callback callback;
    /**
     * Dismissed by submitLocation when non-null and showing.
     */
    ProgressDialog RingProgressDialog;

    /**
     * Name of the form's JS function, and the tag it receives, when a scan result arrives under
     * request code 401.
     */
    String kastScanTag = "";
    String kastScanCallback = "";
    boolean ready = false;

    String formText = "";
    String formTitle = "";

    /**
     * Re-fetched from the activity by each preference method before use.
     */
    SharedPreferences sharedpreferences;
    /**
     * Created on the attaching context's main looper, so anything posted to it runs on the UI
     * thread.
     */
    Handler mainThread;

    //---------------------- Done with declarations

    public interface Callback {
        void onComplete();
        void onCompleteWith(String info);
    }

    /**
     * Runs before onCreate, so context and mainThread are ready for the lifecycle methods and
     * listeners that follow.
     */
    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        context = c;
        mainThread = new Handler(c.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for local "LOCATION_UPDATE" broadcasts; onDestroy removes the registration.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));

        int delay = 1000; //milliseconds
        // A Handler built without a looper binds to the calling thread's looper; onCreate runs on
        // the main thread, so ShowWaitDialogTask runs there after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new ShowWaitDialogTask(this), delay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Registers the same receiver with the same filter again and schedules
        // ShowProgressDialogTask, also after 1000 ms.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));

        int delay = 1000; //milliseconds
        Handler handler = new Handler();
        handler.postDelayed(new ShowProgressDialogTask(this), delay);

        View view = inflater.inflate(R.layout.intro_from_dialog, container, false);

        formView = (FormView) view.findViewById(R.id.introForm);
        // FormDialogListener receives both the fragment and the root view and becomes the
        // FormView's callback target.
        FormDialogListener listener = new FormDialogListener(this, view);
        formView.setCallBack(listener);

        // Clears formReady before formViewFile starts loading; the second loadHtml argument is
        // passed as false.
        formView.formReady = false;
        formView.loadHtml(formViewFile, false);

        View submit = view.findViewById(R.id.submit_btn);
        // Submit goes through SubmitListener's confirmation, cancel only dismisses, and expand
        // also fires the callback.
        submit.setOnClickListener(new SubmitListener(this));

        View cancel = view.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new CancelListener(this));

        // getDialog is non-null only when the fragment is shown as a dialog, which showForm does.
        getDialog().setTitle(R.string.fill_intro);

        View expand = view.findViewById(R.id.expand_btn);
        expand.setOnClickListener(new ExpandListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy precedes onDetach, so getActivity still returns the host here.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(locationReceiver);
    }

    /**
     * Writes one string into the "IntroFormDialog" file; commit writes synchronously on the
     * calling thread, and its boolean result is not checked.
     */
    public void savePreference(String key, String value) {
        sharedpreferences = getActivity().getSharedPreferences("IntroFormDialog", android.content.Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value); // Storing string
        editor.commit(); // commit changes
    }

    /**
     * Removes the key, so a later submitField for it sends an empty string.
     */
    public void clearPreference(String key) {
        sharedpreferences = getActivity().getSharedPreferences("IntroFormDialog", android.content.Context.MODE_PRIVATE);
        sharedpreferences.edit().remove(key).commit();
    }

    /**
     * Returns without calling the form when the fragment is detached. Otherwise it reads the
     * stored value, which is "" when the key was never saved or was cleared, and calls
     * callJsWith4Args with callback, height, key, value and width, in an order that differs from
     * this method's parameters. Example: key "phone" saved as "555" yields
     * callJsWith4Args(callback, height, "phone", "555", width).
     */
    public void submitField(final String key, final String callback, final String height, final String width) {
        if (getActivity() == null) return;
        sharedpreferences = getActivity().getSharedPreferences("IntroFormDialog", android.content.Context.MODE_PRIVATE);
        String value = sharedpreferences.getString(key, "");

        formView.callJsWith4Args(callback, height, key, value, width);

    }

    //---------------------- Done with form callback methods

    public String compressVideo(Uri uri) {
        // Returns VideoPathResolver's file path for the uri, using the fragment's context; this
        // method does no other processing.
        String videoPath = VideoPathResolver.resolvePath(getContext(), uri);
        return videoPath;
    }

    /**
     * The distinct codes 1017–1022 let onActivityResult route results; codes 24, 26 and 401, used
     * elsewhere in this class, fall outside this range.
     */
    final int DOCUMENT_PICK_REQUEST_CODE = 1019;
    final int AUDIO_PICK_REQUEST_CODE = 1020;
    final int VIDEO_PICK_REQUEST_CODE = 1021;
    final int IMAGE_EDITOR_REQUEST_CODE = 1022;
    final int CAMERA_CAPUTRE_REQUEST_CODE = 1017;
    final int PICK_IMAGE_REQUEST_CODE = 1018;
    //---------------------- Done with definitions for request codes

    String penddingTag = "";
    /**
     * Media type and field tag forwarded to setMediaFromGallery2 when an editor result returns;
     * they start as 0 and "".
     */
    int pendingType = 0;
    /**
     * Set by showForm and sent as the formId and channelId extras to every editor activity.
     */
    long formId = 0;
    long channelId = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a scan result, reads "rawvalue" and the int "valueformat" (0 when absent), then
        // calls kastScanCallback with kastScanTag, the format as a string and the value.
        if (requestCode == 401) {
            if (resultCode == Activity.RESULT_OK) {
                String scanResult = data.getStringExtra("rawvalue");
                int valueType = data.getIntExtra("valueformat", 0);

                formView.callJsWith3Args(kastScanCallback, kastScanTag, String.valueOf(valueType), scanResult);

            } else {
                // Any non-OK result for request 401, including a cancel, shows a short toast.
                AppContext.instance.coreManager.showToast("Unable to scan", Toast.LENGTH_SHORT);
            }
        }

        // The two ifs are independent; any other code, such as 24 or 26 from openKast and
        // openChannel, falls through with no action.
        if ( (requestCode == CAMERA_CAPUTRE_REQUEST_CODE) || (requestCode == PICK_IMAGE_REQUEST_CODE)
                || (requestCode == VIDEO_PICK_REQUEST_CODE) || (requestCode == IMAGE_EDITOR_REQUEST_CODE)
                || (requestCode == DOCUMENT_PICK_REQUEST_CODE) || (requestCode == AUDIO_PICK_REQUEST_CODE)) {
            handleMediaResult(requestCode, resultCode, data);
        }
    }

    /**
     * Cancelled results and results without data are ignored. Each pick case resolves a file path
     * and opens an editor activity with uploadtype 3, the form and channel ids and the device id,
     * always under IMAGE_EDITOR_REQUEST_CODE, so the editor's answer re-enters this method.
     * Example: pickImage returns under 1018, the path goes to ImageEditorActivity under 1022, and
     * that activity's "url" result is passed to setMediaFromGallery2 with pendingType and
     * penddingTag.
     */
    private void handleMediaResult(int requestCode, int resultCode, Intent data) {
        long localChannelId = channelId;

        String selectedImagePath;
        String[] files;

        if ((resultCode == Activity.RESULT_OK) && (data != null)) {

                Intent intent;

                switch (requestCode)
                {
                    case CAMERA_CAPUTRE_REQUEST_CODE:
                        // ACTION_IMAGE_CAPTURE without an output uri returns a thumbnail Bitmap in
                        // the "data" extra; it is saved to the cache to obtain a path for the
                        // editor.
                        Bitmap photo = (Bitmap) data.getExtras().get("data");

                        ImageProcessor imageProcessor = new ImageProcessor(context);
                        selectedImagePath = imageProcessor.saveBitmapToCache(photo);

                        intent = new Intent(context, ImageEditorActivity.class);
                        intent.putExtra("selectedmedia", selectedImagePath);
                        intent.putExtra("formId", formId);
                        intent.putExtra("channelId", localChannelId);
                        intent.putExtra("uploadtype", 3);
                        intent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);
                        startActivityForResult(intent, IMAGE_EDITOR_REQUEST_CODE);

                        break;

                    case PICK_IMAGE_REQUEST_CODE:
                        if (Build.VERSION.SDK_INT < 10)
                        {
                            Uri selectedImage = data.getData();
                            files = new String[]{ MediaStore.Images.Media.DATA };
                            // Reads the DATA column of the first row to get a file path; when the
                            // resolver returns no cursor, the Uri's own path is used.
                            Cursor cursor = context.getContentResolver().query(selectedImage, files,
                                    null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();

                                int columnIndex = cursor.getColumnIndex(files[0]);
                                selectedImagePath = cursor.getString(columnIndex);
                                cursor.close();
                            }
                            else {
                                selectedImagePath = selectedImage.getPath();
                            }

                            intent = new Intent(context, ImageEditorActivity.class);
                            intent.putExtra("selectedmedia", selectedImagePath);
                            intent.putExtra("formId", formId);
                            intent.putExtra("channelId", localChannelId);
                            intent.putExtra("uploadtype", 3);
                            intent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);
                            startActivityForResult(intent, IMAGE_EDITOR_REQUEST_CODE);

                        }
                        else
                        {
                            Uri selectedImage = data.getData();
                            files = new String[]{ MediaStore.Images.Media.DATA };
                            Cursor cursor = context.getContentResolver().query(selectedImage, files,
                                    null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();

                                int columnIndex = cursor.getColumnIndex(files[0]);
                                selectedImagePath = cursor.getString(columnIndex);
                                cursor.close();
                            }
                            else {
                                selectedImagePath = selectedImage.getPath();
                            }

                            intent = new Intent(context, ImageEditorActivity.class);
                            intent.putExtra("selectedmedia", selectedImagePath);
                            intent.putExtra("formId", formId);
                            intent.putExtra("channelId", localChannelId);
                            intent.putExtra("uploadtype", 3);
                            intent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);
                            startActivityForResult(intent, IMAGE_EDITOR_REQUEST_CODE);
                        }

                        break;
                    case AUDIO_PICK_REQUEST_CODE:
                        // Audio is resolved the same way as images but goes to
                        // AudioEditorActivity; it still requests IMAGE_EDITOR_REQUEST_CODE, so its
                        // result reaches the form by the same route.
                        Uri selectedAudio = data.getData();
                        files = new String[]{ MediaStore.Images.Media.DATA };
                        Cursor cursor = context.getContentResolver().query(selectedAudio, files,
                                null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(files[0]);
                            selectedImagePath = cursor.getString(columnIndex);
                            cursor.close();
                        }
                        else {
                            selectedImagePath = selectedAudio.getPath();
                        }

                        intent = new Intent(context, AudioEditorActivity.class);
                        intent.putExtra("selectedmedia", selectedImagePath);
                        intent.putExtra("formId", formId);
                        intent.putExtra("channelId", localChannelId);
                        intent.putExtra("uploadtype", 3);
                        intent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);
                        startActivityForResult(intent, IMAGE_EDITOR_REQUEST_CODE);

                        break;

                    case VIDEO_PICK_REQUEST_CODE:
                        Uri selectedVideo = data.getData();
                        files = new String[]{ MediaStore.Images.Media.DATA };

                        // Video paths come from VideoPathResolver rather than from a MediaStore
                        // query.
                        String videoPath = compressVideo(selectedVideo);

                        intent = new Intent(context, VideoEditorActivity.class);
                        intent.putExtra("selectedmedia", videoPath);
                        intent.putExtra("formId", formId);
                        intent.putExtra("channelId", localChannelId);
                        intent.putExtra("uploadtype", 3);
                        intent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);
                        startActivityForResult(intent, IMAGE_EDITOR_REQUEST_CODE);

                        break;

                    case IMAGE_EDITOR_REQUEST_CODE:
                        // The editor returns the media location as the "url" string extra, which
                        // is forwarded together with pendingType and penddingTag.
                        String uriData = data.getStringExtra("url");
                        formView.setMediaFromGallery2(uriData, pendingType, penddingTag);
                        break;

                }
        }
    }

    /**
     * Created when the fragment is constructed, so the same instance is registered in onCreate and
     * onCreateView and removed in onDestroy.
     */
    BroadcastReceiver locationReceiver = new LocationReceiver(this);

    /**
     * PhotoSourceListener compares the tapped label's text against these same strings, so changing
     * one requires changing the other.
     */
    final void showPhotoOptions() {
        final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context , R.style.MyAlertDialogStyle);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new PhotoSourceListener(this, options));
        builder.show();
    }

    /**
     * No output uri is given, so the result carries only a thumbnail, which handleMediaResult
     * reads from the "data" extra.
     */
    final void capturePhoto() {
        Intent captureImage = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(captureImage, CAMERA_CAPUTRE_REQUEST_CODE);
    }

    /**
     * Gallery pick from external image storage; its result arrives under PICK_IMAGE_REQUEST_CODE.
     */
    final void pickImage() {
        Intent pictureActionIntent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(pictureActionIntent, PICK_IMAGE_REQUEST_CODE);
    }

    final void pickVideo() {
        Intent videoActionIntent = new Intent();
        videoActionIntent.setType("video/*");
        videoActionIntent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(videoActionIntent, VIDEO_PICK_REQUEST_CODE);
    }

    /**
     * Audio pick from external audio storage, handled under AUDIO_PICK_REQUEST_CODE.
     */
    final void pickAudio() {
        Intent audioActionIntent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(audioActionIntent, AUDIO_PICK_REQUEST_CODE);
    }

    /**
     * Opens the in-app DocBrowserActivity under DOCUMENT_PICK_REQUEST_CODE.
     */
    final void browseDocuments() {
        Intent documentActionIntent = new Intent(context, DocBrowserActivity.class);
        startActivityForResult(documentActionIntent, DOCUMENT_PICK_REQUEST_CODE);
    }

    /**
     * Returns null unless Play services are available, MessageSender reports location enabled and
     * AppContext's notifier tracker exists; otherwise it returns the tracker's current LatLng. The
     * local context shadows the field and comes from getContext.
     */
    final LatLng currentLocation() {
        Context context = getContext();
        LatLng latLng = null;
        if ((AppContext.instance.isPlayServicesAvailable(context)) && !new MessageSender(context).isLocationDisabled()) {
            LocationTracker tracker = AppContext.instance.notifier;
            if (tracker != null) {
                latLng = tracker.getCurrentLatLng();
            }
        }
        return latLng;
    }

    final void submitLocation(String form, String id, String lat, String lng) {
        // On JSONException coords stays "" and the form is still called. Example: lat "12.9" and
        // lng "77.6" give a JSON object whose lat key holds "12.9" and whose long key holds
        // "77.6", both as strings.
        String coords = "";
        JSONObject coordsJson = new JSONObject();
        try {
            coordsJson.put("lat", lat);
            coordsJson.put("long", lng);
            coords = String.valueOf(coordsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Calls the form function named by form with coords and id, then closes the ring progress
        // dialog if it is showing.
        formView.callJsWith2Args(form, coords, id);

            if ((RingProgressDialog != null) && (RingProgressDialog.isShowing())) {
                RingProgressDialog.dismiss();
            }

    }

    @SuppressWarnings("unused")
    public void openKast(long kastID, long channelID) {
        Intent intent = new Intent(context, KastActivity.class);
        intent.putExtra("kastID", kastID);
        intent.putExtra("channelID", channelID);
        intent.putExtra("requestFrom", "Chat");
        startActivityForResult(intent, 24);
    }


    @SuppressWarnings("unused")
    public void openChannel(long cID, long serverChannelId, String channelName) {
        int channeltype;

        MessageSender sender = new MessageSender(AppContext.instance);
        Cursor cur_pl = sender.querySubscribedChannel(cID);
        String accounthandle;
        String channelHandle;
        String channelcategroy;
        String imageURL;
        String channelDesc;
        int subscriberAuthType;
        int authorType;
        if (cur_pl.moveToFirst())
        {
            channeltype = cur_pl.getInt(cur_pl.getColumnIndex("ChannelType"));
            accounthandle = cur_pl.getString(cur_pl.getColumnIndex("AccountHandle"));
            channelHandle = cur_pl.getString(cur_pl.getColumnIndex("ChannelHandle"));
            channelcategroy = cur_pl.getString(cur_pl.getColumnIndex("ChannelCategory"));
            imageURL = cur_pl.getString(cur_pl.getColumnIndex("ChannelLogo"));
            channelDesc = cur_pl.getString(cur_pl.getColumnIndex("ChannelDesc"));
            subscriberAuthType = cur_pl.getInt(cur_pl.getColumnIndex("SubscriberAuthorType"));
            authorType = cur_pl.getInt(cur_pl.getColumnIndex("AuthorType"));

            switch (channeltype)
            {
                case 1:
                case 2:
                    Intent kastIntent = new Intent(context, HomeActivity.class);
                    kastIntent.putExtra("FragmentToPlace", "KastInbox");
                    kastIntent.putExtra("channelServerID", serverChannelId);
                    kastIntent.putExtra("channelID", cID);
                    kastIntent.putExtra("channelName", channelName);
                    kastIntent.putExtra("channelDesc", channelDesc);
                    kastIntent.putExtra("openInbox", true);
                    startActivity(kastIntent);
                    break;

                case 4:
                case 5:
                    // The thread count picks the chat screen: 0 opens a new chat with pthreadid 0,
                    // 1 opens that thread by its _id, and more shows ChatThreadList. Example:
                    // channel type 5 with one thread opens KastChatActivity for that thread with
                    // threadtype 3, while type 4 would give threadtype 4.
                    Cursor cur_threadlist = new MessageSender(context).queryDefaultChatThread(cID);
                    if (cur_threadlist.getCount() == 0)
                    {
                        Intent compose = new Intent(context, KastChatActivity.class);
                        compose.putExtra("pthreadid", 0);
                        compose.putExtra("kastid", 0);
                        compose.putExtra("title", channelName);
                        compose.putExtra("channelid", cID);
                        compose.putExtra("titlesub", accounthandle);

                        if (channeltype == 4)
                        {
                            compose.putExtra("threadtype", 4);
                        }
                        else
                        {
                            compose.putExtra("threadtype", 3);
                        }

                        startActivityForResult(compose, 26);
                    }
                    else if (cur_threadlist.getCount() == 1)
                    {
                        cur_threadlist.moveToFirst();
                        Intent compose = new Intent(context, KastChatActivity.class);
                        compose.putExtra("pthreadid", cur_threadlist.getLong(cur_threadlist.getColumnIndex("_id")));
                        compose.putExtra("kastid", 0);
                        compose.putExtra("title", channelName);
                        compose.putExtra("channelid", cID);
                        compose.putExtra("titlesub", accounthandle);

                        if (channeltype == 4)
                        {
                            compose.putExtra("threadtype", 4);
                        }
                        else
                        {
                            compose.putExtra("threadtype", 3);
                        }
                        startActivityForResult(compose, 26);
                    }
                    else
                    {
                        Intent compose = new Intent(context, ChatThreadList.class);
                        compose.putExtra("kastid", 0);
                        compose.putExtra("title", channelName);
                        compose.putExtra("channelid", cID);
                        startActivityForResult(compose, 26);
                    }
                    cur_threadlist.close();
                    break;

                case 3:
                    Intent cabinetIntent = new Intent(context, HomeActivity.class);
                    cabinetIntent.putExtra("FragmentToPlace", "FormGalleryFrag");
                    cabinetIntent.putExtra("channelServerID", serverChannelId);
                    cabinetIntent.putExtra("channelID", cID);
                    cabinetIntent.putExtra("channelName", channelName);
                    cabinetIntent.putExtra("channelDesc", channelDesc);
                    cabinetIntent.putExtra("openInbox", true);
                    startActivity(cabinetIntent);
                    break;

                case 6:
                    Intent cabIntent;
                    // The show_old_cabinet_UI string resource chooses the screen: "0" gives
                    // CabinetExpandableListView, and any other value gives CabinetListActivity.
                    if (getContext().getResources().getString(R.string.show_old_cabinet_UI).equals("0")) {
                        cabIntent = new Intent(context, CabinetExpandableListView.class);
                    } else {
                        cabIntent = new Intent(context, CabinetListActivity.class);
                    }
                    cabIntent.putExtra("title", channelName);
                    cabIntent.putExtra("channelid", cID);
                    cabIntent.putExtra("channelHandle", channelHandle);

                    startActivityForResult(cabIntent, 26);
                    break;

                case 7:
                    // The enable_new_dir resource chooses the screen: "0" gives DirectoryActivity
                    // and anything else gives DirectoryNewActivity; both receive the same extras.
                    if (getContext().getResources().getString(R.string.enable_new_dir).equals("0")) {
                        Intent dIntent = new Intent(context, DirectoryActivity.class);
                        dIntent.putExtra("title", channelName);
                        dIntent.putExtra("channelid", cID);
                        dIntent.putExtra("channelHandle", channelHandle);
                        dIntent.putExtra("channelcategory", channelcategroy);
                        dIntent.putExtra("channelIconURL", imageURL);
                        dIntent.putExtra("subscriberAuthType", subscriberAuthType);
                        dIntent.putExtra("authorType", authorType);
                        dIntent.putExtra("channelType", channeltype);

                        startActivityForResult(dIntent, 26);
                        break;
                    }
                    else
                    {
                        Intent dIntent = new Intent(context, DirectoryNewActivity.class);
                        dIntent.putExtra("title", channelName);
                        dIntent.putExtra("channelid", cID);
                        dIntent.putExtra("channelHandle", channelHandle);
                        dIntent.putExtra("channelcategory", channelcategroy);
                        dIntent.putExtra("channelIconURL", imageURL);
                        dIntent.putExtra("subscriberAuthType", subscriberAuthType);
                        dIntent.putExtra("authorType", authorType);
                        dIntent.putExtra("channelType", channeltype);

                        startActivityForResult(dIntent, 26);
                        break;
                    }

            }
        }
        cur_pl.close();
    }

    /**
     * Opens ComposeMessageActivity for a form. form.createdAt is used both to look up the local
     * channel id and as the serverChannelID extra, while the channel name comes from
     * masterChannelID; kastType is fixed at 1.
     */
    void openCompose(FormAsset form, long masterChannelID) {
        MessageSender sender = new MessageSender(AppContext.instance);
        int kastType = 1;
        long cID = sender.getLocalChannelId(form.createdAt);
        String channelName = sender.getChannelName(masterChannelID);

        // The cursor is moved to its first row before it is read, and is never closed.
        Cursor channelDetails = sender.querySubscribedChannel(cID);
        // The reads below assume a row exists, and getColumnIndexOrThrow raises
        // IllegalArgumentException when a column is missing.
        channelDetails.moveToFirst();
        Intent cIntent = new Intent(getActivity(), ComposeMessageActivity.class);
        Bundle intentParams = new Bundle();
        intentParams.putString("channelName", channelName);
        intentParams.putLong("serverChannelID",
                form.createdAt);

        intentParams.putLong("channelID", cID);
        intentParams.putString("channelHandle",
                channelDetails.getString(channelDetails.getColumnIndexOrThrow(
                        "ChannelHandle")));
        intentParams.putString("channelcategory",
                channelDetails.getString(channelDetails.getColumnIndexOrThrow(
                        "ChannelCategory")));
        intentParams.putString("channelIconURL",
                channelDetails.getString(channelDetails.getColumnIndexOrThrow(
                        "ChannelLogo")));
        intentParams.putInt("subscriberAuthType",
                channelDetails.getInt(channelDetails.getColumnIndexOrThrow(
                        "SubscriberAuthorType")));
        intentParams.putInt("authorType",
                channelDetails.getInt(channelDetails.getColumnIndexOrThrow(
                        "AuthorType")));
        intentParams.putInt("channelType",
                channelDetails.getInt(channelDetails.getColumnIndexOrThrow(
                        "ChannelType")));

        intentParams.putInt("kastType", kastType);
        // Channel fields travel in one Bundle under "intentparam", with the form itself as
        // "formItem" and isFormTab set to true.
        cIntent.putExtra("intentparam", intentParams);
        cIntent.putExtra("isFormTab", true);
        cIntent.putExtra("formItem", form);
        startActivity(cIntent);

    }

    /**
     * Stores the callback, form file, form id and channel id before super.show, because show only
     * commits a fragment transaction and onCreateView, which loads formViewFile, runs afterwards.
     * Example: showForm(fm, "intro", "intro.html", 12, 5, cb) loads intro.html and sends formId 12
     * and channelId 5 to editor activities.
     */
    public void showForm(android.support.v4.app.FragmentManager manager,
                         String tag, String viewId, long titleId, long channel, IntroFormDialog.Callback listener) {
        callback = listener;
        formViewFile = viewId;
        formId = titleId;
        channelId = channel;
        super.show(manager, tag);

    }
}
