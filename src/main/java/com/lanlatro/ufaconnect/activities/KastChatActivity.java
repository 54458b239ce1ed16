/*
 * Shows one chat thread, which can be a kast chat (threadType 1 or 2), a group or channel thread
 * (3 or 4), or a one-to-one conversation (5 or any other value). It reads thread state and
 * messages from MessageSender cursors into public fields and the chatMessages list that
 * ChatAdapter displays. It hands user actions to small listener classes that hold this activity.
 * onCreate reads the launch extras, loads the thread state through setupButtons, loads the
 * messages, then registers three local broadcast receivers, which onDestroy unregisters. Media
 * pickers all lead to an editor activity started with request code 5, and returning from one
 * reloads the list. Protocol commands are XML strings queued through
 * DataStore.queueOutgoingMessage.
 */
package com.lanlatro.ufaconnect.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.joanzapata.iconify.widget.IconTextView;
import com.soundcloud.android.crop.Crop;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.CircleTransform;
import com.lanlatro.ufaconnect.utils.MediaHelper;
import com.lanlatro.ufaconnect.utils.PermissionHelper;
import com.lanlatro.ufaconnect.videocompression.VideoPathResolver;
import com.lanlatro.ufaconnect.views.AudioPlayerView;
import com.lanlatro.ufaconnect.views.ChatMediaPopup;
import app.dialogs.InviteDialog;
import app.feed.ChatMessage;
import app.feed.MediaItem2;
import app.ui.adapter.ChatAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the permission-result callback so that requests made through checkPermission with
 * codes 103 and 105 come back to onRequestPermissionsResult. Many fields are public or
 * package-private because separate listener, receiver and runnable classes are given this activity
 * and read or change its state.
 */
public class KastChatActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Copied into audioRecordRequestCode. onActivityResult compares against that field rather than
     * this constant, so the two must stay equal unless the field is changed on purpose.
     */
    private static final int AudioRecordResultCode = 1033;
    /**
     * Request code for the camera capture started in launchCamera. On RESULT_OK the result goes to
     * openCameraImageEditor.
     */
    private static final int CAPTURE_MEDIA = 1015;
    /**
     * Request code for the gallery image pick. onActivityResult resolves a file path from the
     * returned URI and hands it to ChatImageEditorActivity.
     */
    private static final int SELECT_FILE = 1012;
    /**
     * Set by createImageFile before the camera starts. With EXTRA_OUTPUT the camera writes into
     * this file and returns no path in its result, so openCameraImageEditor reads the path from
     * this field.
     */
    String selectedMediaPath;
    /**
     * Treated as the current message selection. exitChat sees a non-empty array as selection mode,
     * shareMedia and sendMessageDeletion act only on element 0, and updateToolbar and
     * reloadMessages reset it to null.
     */
    public ChatMessage[] messages;
    public int pendingAction;
    public ChatMediaPopup chatMediaPopup;
    public Typeface iconTypeface;
    public ListView messageList;
    public ChatAdapter chatAdapter;
    /**
     * Zero stays the value when the launch intent carries no threadtype extra. setupButtons then
     * falls to its default branch and loads the thread as one-to-one.
     */
    public int threadType = 0;
    public Menu optionsMenu;
    public long kastId;
    public String threadId;
    public long serverKastId;
    public long channelId;
    public long channelServerId = 0;
    public String oneToOneDestId;
    public int userStatus;
    public int chatStatus;
    public Activity self = this;
    public long parentThreadId;
    /**
     * Reply context (type, id, sender, text). Every editor launch copies these four fields into
     * its extras, so a media message sent while replying keeps the reply link.
     */
    int messageReplyType;
    public String messageReplyId = "";
    String messageReplyFrom = "";
    /**
     * Read by shareMedia: any value other than "2" shares through a system ACTION_SEND chooser,
     * while "2" aims the intent at the app's own ShareActivity.
     */
    String shareTarget = "1";
    public ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    public String title, titleSub;
    public long startTime = System.currentTimeMillis();
    public String requestFrom;
    public long lastResumeTime = System.currentTimeMillis();
    /**
     * Stays -1 until loadOneToOneThread reads the thread row. With -1, updateMenuVisibility hides
     * both the block and the request-private-chat menu items for one-to-one threads.
     */
    public int oneToOneStatus = -1;
    boolean hasPendingMedia;
    /**
     * Cursor position of the first incoming unread message found by loadMessages. Zero means none
     * was found, and an unread message at position 0 also leaves it at zero, so onCreate does not
     * scroll in that case.
     */
    private int firstUnreadIndex = 0;
    /**
     * Read from the thread row. updateMenuVisibility uses 1 to show the subscriber list to
     * everyone (and invite to authors) and 2 to show both items to authors only.
     */
    private int showSubscriberType = 0;
    int authorType = 0;
    public int isDeleted;
    /**
     * Combined with authorType in loadGroupThread. For threadType 4 the message footer is hidden
     * only when authorType is 0 and this flag is 1.
     */
    int adminCanOnlyChat = 0;
    String messageReplyText = "";
    /**
     * Request code for AudioRecordActivity. Because it is an instance field, the matching branch
     * in onActivityResult compares against it rather than a constant.
     */
    public int audioRecordRequestCode = AudioRecordResultCode;
    /**
     * Attached to the message box in setupButtons. The receivers below are registered in onCreate
     * for their own local actions and unregistered in onDestroy, and all of them hold this
     * activity.
     */
    private TextWatcher messageTextWatcher = new KastChatTextWatcher(this);
    private BroadcastReceiver newMessageReceiver = new KastChatNewMessageReceiver(this);
    private BroadcastReceiver messageStatusReceiver = new KastChatStatusReceiver(this);
    private BroadcastReceiver chatDeleteReceiver = new KastChatDeleteReceiver(this);

    /**
     * The shared DataStore instance, taken when the activity is constructed. copyToLocalFile uses
     * it to show a toast when a shared file has no usable name.
     */
    DataStore appToaster = AppContext.instance.coreManager;
    /**
     * Passed to getChannelMediaItems in deleteMediaFiles. showDeleteMediaDialog resets it to true
     * so that it matches the dialog's checkbox, which starts out checked.
     */
    boolean includeMedia = true;

    /**
     * Creates an empty uniquely named file in the app's external pictures folder. createTempFile
     * inserts random characters between the prefix and the ".jpeg" suffix, so two captures in the
     * same millisecond still get separate files. The path is stored before returning because the
     * camera result carries no path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
        String fileExtension = ".jpeg";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                fileExtension,         /* suffix */
                storageDir      /* directory */
        );

        selectedMediaPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Starts the camera only if some activity resolves the capture intent; otherwise it silently
     * does nothing. If creating the target file throws, photoFile stays null and no camera is
     * started either.
     */
    final void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                // The authority string must match the FileProvider declared for the app. A content
                // URI is handed over instead of a file path so the external camera app can write
                // into this app's folder.
                Uri photoUri = FileProvider.getUriForFile(this,
                        "com.lanlatro.ufaconnect.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, CAPTURE_MEDIA);
            }
        }
    }

    /**
     * Starts the in-app document browser with request 1011. onActivityResult passes the returned
     * data URI, as a string, to ChatPDFEditorActivity.
     */
    final void launchDocumentPicker() {


        Intent intent = new Intent(this, DocBrowserActivity.class);
        startActivityForResult(intent, 1011);

    }

    /**
     * Opens the system image picker on external MediaStore images. The chosen URI comes back under
     * SELECT_FILE.
     */
    final void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, SELECT_FILE);
    }

    /**
     * Uses ACTION_GET_CONTENT with a video MIME filter wrapped in a chooser. The result returns as
     * request 1014, where compressVideo turns the URI into a path for ChatVideoEditorActivity.
     */
    final void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), 1014);
    }

    // Show or hide the media action popup
    final void toggleMediaPopup() {
        // The popup is created on first use and anchored to the kast_chat_pview view. Later calls
        // reuse the same instance and only flip between show and hide according to its visible
        // flag.
        if (chatMediaPopup == null)
            chatMediaPopup = new ChatMediaPopup(self, findViewById(R.id.kast_chat_pview));

        if (chatMediaPopup.visible)
            chatMediaPopup.hide();
        else
            chatMediaPopup.show();
    }


    /**
     * The returned intent is not read here: the image location comes from selectedMediaPath, which
     * createImageFile filled before the capture. All editor activities are started with request
     * code 5, whose result reloads the message list.
     */
    private void openCameraImageEditor(Intent data) {

        String replyFrom = messageReplyFrom;

        Intent i = new Intent(self, ChatImageEditorActivity.class);
        i.putExtra("selectedmedia", selectedMediaPath);
        i.putExtra("kastid", kastId);
        i.putExtra("threadid", threadId);
        i.putExtra("threadtype", threadType);
        i.putExtra("serverchannelid", channelServerId);
        i.putExtra("pthreadid", parentThreadId);
        i.putExtra("serverkastid", serverKastId);
        i.putExtra("channelID", channelId);
        i.putExtra("onetoonedestdid", oneToOneDestId);
        i.putExtra("requestFrom", "Chat");
        i.putExtra("messagereplyfrom", replyFrom);
        i.putExtra("messagereplytext", messageReplyText);
        i.putExtra("messagereplyid", messageReplyId);
        i.putExtra("messagereplytype", messageReplyType);
        startActivityForResult(i, 5);
        Log.v("CAMERA", selectedMediaPath);

    }


    /**
     * Records in the database that the user left this thread and tells the application object the
     * chat is no longer open. It is called from both exitChat and onDestroy.
     */
    public void saveThreadState() {
        MessageSender kdh = new MessageSender(this);
        kdh.markThreadLeft(parentThreadId, kastId, channelId);

        LKApp myApp = (LKApp) this.getApplicationContext();
        myApp.markChatLeft();
    }

    /**
     * Opens the MediaStore audio picker with request 1013. onActivityResult reads the DATA column
     * for a file path, or falls back to the URI path when no cursor comes back.
     */
    public void pickAudio() {

        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, 1013);
    }


    /**
     * Opens the thread's media gallery with request 1016. On return, onActivityResult rebuilds the
     * message list, whatever the result code.
     */
    void openGallery() {


        Intent chatmediaintent = new Intent(getApplicationContext(), GalleryActivity.class);
        chatmediaintent.putExtra("Chat_Thread_ID", parentThreadId);
        startActivityForResult(chatmediaintent, 1016);

    }


    public void openAudioRecorder() {
        startActivityForResult(new Intent(this, AudioRecordActivity.class), audioRecordRequestCode);
    }

    /**
     * Leaves selection mode: it restores the toolbar titles, hides the share, copy, delete and
     * reply icons, drops the selected messages and clears the adapter's highlight. Many actions
     * call it after finishing so the toolbar returns to normal.
     */
    public void updateToolbar() {
        TextView chanTitleSub = (TextView) findViewById(R.id.a_kast_Chat_toolbar_titlesub);
        chanTitleSub.setText(titleSub);
        ((TextView) findViewById(R.id.a_kast_Chat_toolbar_title)).setText(title);
        findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
        findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
        findViewById(R.id.a_kast_Chat_del_icon).setVisibility(View.GONE);
        findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);

        messages = null;
        if (chatAdapter != null) {
            chatAdapter.clearSelection();
        }
    }

    /**
     * Read receipts are sent only for one-to-one threads. Every other thread type returns at once.
     */
    public void sendReadReceipts() {
        if (threadType != 5) {
            return;
        }

        MessageSender chatDBH = new MessageSender(self);
        Cursor undeliveredCursor = chatDBH.getUndeliveredMessages(parentThreadId);
        // A do/while runs its body before testing, so the moveToFirst check guards against an
        // empty cursor. Each pass advances with moveToNext until isAfterLast.
        if (undeliveredCursor.moveToFirst()) {
            do {
                String senderDid = undeliveredCursor.getString(undeliveredCursor.getColumnIndex("MsgFromDID"));
                String msgUid = undeliveredCursor.getString(undeliveredCursor.getColumnIndex("MessageUID"));
                long replyId = undeliveredCursor.getLong(undeliveredCursor.getColumnIndex("_id"));
                // Builds an mtype 35 command addressed to the original sender's device id, with
                // status 2 and the message uid, so the sender can update that message.
                String readReceiptXml = "<lkkast><mtype>35</mtype>" +
                        "<cmdid>" + senderDid + "</cmdid>" +
                        "<status>2</status>" +
                        "<cmuid>" + msgUid + "</cmuid></lkkast>";

                DataStore AppSession = AppContext.instance.coreManager;
                // Queued with the key uid + "_2", which keeps it apart from other commands about
                // the same message. For example, a uid of 123_abc gives 123_abc_2.
                AppSession.queueOutgoingMessage(readReceiptXml, 35, msgUid + "_2", true, "");

                // Sets the local delivery status to 4 so the row is not returned again as
                // undelivered. onMessageStatusChanged draws status 4 with the read-by-user icon.
                chatDBH.setMessageDeliveryStatus(replyId, 4);

                undeliveredCursor.moveToNext();
            }
            while (!undeliveredCursor.isAfterLast());
        }


        // Closed only after the loop, so every row is read from a live cursor.
        undeliveredCursor.close();


    }

    /**
     * Gives every icon button the FontAwesome typeface loaded in onCreate, so glyph text renders
     * as icons. It then attaches the listeners for the media popup buttons and the message box. It
     * also loads the thread state, which onCreate relies on: serverKastId, channelServerId and
     * threadId must be set before the action logging and share handling that follow.
     */
    public void setupButtons() {
        Button messageMediaBtn = ((Button) findViewById(R.id.chat_media));
        messageMediaBtn.setTypeface(iconTypeface);

        ((Button) findViewById(R.id.a_kast_Chat_del_icon)).setTypeface(iconTypeface);
        ((Button) findViewById(R.id.a_kast_Chat_share_icon)).setTypeface(iconTypeface);
        ((Button) findViewById(R.id.a_kast_Chat_copy_icon)).setTypeface(iconTypeface);

        Button chatMediaDocBtn = ((Button) findViewById(R.id.newc_showdocbtn));
        chatMediaDocBtn.setTypeface(iconTypeface);

        Button chatMediaImageBtn = ((Button) findViewById(R.id.newc_showimagebtn));
        chatMediaImageBtn.setTypeface(iconTypeface);

        Button chatMediaAudioBtn = ((Button) findViewById(R.id.newc_showaudiobtn));
        chatMediaAudioBtn.setTypeface(iconTypeface);

        Button chatMediaVideoBtn = ((Button) findViewById(R.id.newc_showvideobtn));
        chatMediaVideoBtn.setTypeface(iconTypeface);
        Button chatMediaCameraBtn = ((Button) findViewById(R.id.newc_showcamerabtn));
        chatMediaCameraBtn.setTypeface(iconTypeface);

        Button chatMediaLocBtn = ((Button) findViewById(R.id.newc_showlocbtn));
        chatMediaLocBtn.setTypeface(iconTypeface);


        EditText msgBox = (EditText) findViewById(R.id.chat_msg);
        msgBox.setOnClickListener(new KastChatDismissListener2(this));
        msgBox.addTextChangedListener(messageTextWatcher);


        View requestDoc = findViewById(R.id.newc_showdocbtn);
        requestDoc.setOnClickListener(new KastChatStopListener(this));


        View requestImage = findViewById(R.id.newc_showimagebtn);
        requestImage.setOnClickListener(new KastChatEndListener(this));


        View requestVideo = findViewById(R.id.newc_showvideobtn);
        requestVideo.setOnClickListener(new KastChatSendListener2(this));

        View requestAudio = findViewById(R.id.newc_showaudiobtn);
        requestAudio.setOnClickListener(new KastChatRefreshClickListener(this));

        View requestCamera = findViewById(R.id.newc_showcamerabtn);
        requestCamera.setOnClickListener(new KastChatClickListener2(this));

        View requestLoc = findViewById(R.id.newc_showlocbtn);
        requestLoc.setOnClickListener(new KastChatShareLocationListener(this));



        // Types 1 and 2 read kast state, 3 and 4 read a group or channel thread, and 5 or any
        // unknown type reads a one-to-one thread. Each loader sets threadId and registers it
        // through setGlobalThreadId.
        switch (threadType) {
            case 1:
            case 2:

                loadKastState();
                break;
            case 3:
            case 4:

                loadGroupThread();
                break;
            case 5:
            default:

                loadOneToOneThread();
                break;
        }

        // A global setting in the shared DataStore decides whether the thread type banner is
        // shown, whatever the loader wrote into it.
        if (AppContext.instance.coreManager.showChatType == 1) {

            View mtxt = (View) findViewById(R.id.chat_type_msg);
            mtxt.setVisibility(View.VISIBLE);
        } else {
            //hide
            View mtxt = (View) findViewById(R.id.chat_type_msg);
            mtxt.setVisibility(View.GONE);
        }
    }

    /**
     * A parentThreadId of 0 means the main channel view: the row is looked up by channelId and
     * threadId stays empty. Otherwise the thread row gives the ThreadID. Group threads have no
     * user, chat or deletion status of their own, so fixed values are assigned so that the menu
     * logic treats them as joined, open and present.
     */
    public void loadGroupThread() {
        Cursor topicCursor;

        if (parentThreadId == 0) {
            // Main Channel
            MessageSender kdh = new MessageSender(this);
            topicCursor = kdh.getChannelThreadCursor(channelId);
            topicCursor.moveToFirst();
            threadId = "";
        } else {
            // channel topics
            MessageSender kdh = new MessageSender(this);
            topicCursor = kdh.getChatThreadCursor(parentThreadId);
            topicCursor.moveToFirst();
            threadId = topicCursor.getString(topicCursor.getColumnIndex("ThreadID"));
        }
        setGlobalThreadId(threadId);
        userStatus = 1;
        serverKastId = 0;
        chatStatus = 1;
        isDeleted = 0;

        channelServerId = topicCursor.getLong(topicCursor.getColumnIndex("ChannelServerID"));

        int subscribtionStatus = topicCursor.getInt(topicCursor.getColumnIndexOrThrow("SubscApprovalStatus"));

        // Any subscription status other than 1 hides the compose footer. For threadType 4 the
        // branches further down set the footer's visibility again, so for that type they decide
        // the final state.
        if (subscribtionStatus != 1) {
            View mtxt = (View) findViewById(R.id.chatbody_footer);
            mtxt.setVisibility(View.GONE);
        }

        showSubscriberType = topicCursor.getInt(topicCursor.getColumnIndex("ShowSubscriberType"));
        authorType = topicCursor.getInt(topicCursor.getColumnIndex("AuthorType"));
        adminCanOnlyChat = topicCursor.getInt(topicCursor.getColumnIndex("AdminCanOnlyChat"));
        topicCursor.close();

        // Type 4 is labelled with the users icon and the public text, and every other group type
        // with the lock icon and the private text. The braces are Iconify glyph markup that the
        // IconTextView renders.
        if (threadType == 4)
            ((IconTextView) findViewById(R.id.chat_type_msg)).setText("{fa-users}   " + getString(R.string.chatmsgpu));
        else
            ((IconTextView) findViewById(R.id.chat_type_msg)).setText("{fa-lock}   " + getString(R.string.chatmsgpr));

        findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);

        // Of the four combinations, only a non-author (authorType 0) in an admin-only thread
        // (adminCanOnlyChat 1) loses the footer and sees the admin-only label. For example,
        // authorType 1 with adminCanOnlyChat 1 still shows the footer.
        if (threadType == 4) {
            if (authorType == 1 && adminCanOnlyChat == 0) {
                findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
                findViewById(R.id.only_admin_label).setVisibility(View.GONE);
            } else if (authorType == 0 && adminCanOnlyChat == 1) {
                findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
                findViewById(R.id.only_admin_label).setVisibility(View.VISIBLE);
            } else if (authorType == 1 && adminCanOnlyChat == 1) {
                findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
                findViewById(R.id.only_admin_label).setVisibility(View.GONE);
            } else if (authorType == 0 && adminCanOnlyChat == 0) {
                findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
                findViewById(R.id.only_admin_label).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the kast row either by kastId (no thread yet, threadId "") or by the thread id. It
     * copies membership, server id, open/closed state, deletion flag, channel server id, author
     * type and subscriber visibility into fields that updateMenuVisibility later reads.
     */
    public void loadKastState() {

        Cursor kastCursor;

        if (parentThreadId == 0) {
            MessageSender kdh = new MessageSender(this);
            kastCursor = kdh.getKastChatCursor(kastId);
            kastCursor.moveToFirst();
            threadId = "";
        } else {
            MessageSender kdh = new MessageSender(this);
            kastCursor = kdh.getChatStatusCursor(parentThreadId);
            kastCursor.moveToFirst();
            threadId = kastCursor.getString(kastCursor.getColumnIndex("ThreadID"));
        }

        setGlobalThreadId(threadId);
        userStatus = kastCursor.getInt(kastCursor.getColumnIndex("KastChatUserStatus"));
        // Read with getInt and widened into the long field, so only server ids that fit in an int
        // survive.
        serverKastId = kastCursor.getInt(kastCursor.getColumnIndex("KastServerID"));
        chatStatus = kastCursor.getInt(kastCursor.getColumnIndex("KastChatStatus"));
        isDeleted = kastCursor.getInt(kastCursor.getColumnIndex("IsDeleted"));
        channelServerId = kastCursor.getLong(kastCursor.getColumnIndex("KastsChannelServerID"));
        authorType = kastCursor.getInt(kastCursor.getColumnIndex("AuthorType"));
        showSubscriberType = kastCursor.getInt(kastCursor.getColumnIndex("ShowSubscriberType"));
        kastCursor.close();

        // The checks run in priority order: deleted, then closed (chatStatus 0), then public
        // (threadType 2), then private. A deleted kast shows only the deleted text even when it is
        // also closed.
        if (isDeleted == 1) {
            // Kast deleted
            findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
            ((IconTextView) findViewById(R.id.chat_type_msg)).setText(getString(R.string.chatexpondel));
            ((IconTextView) findViewById(R.id.chat_type_msg)).setTextColor(Color.RED);

            findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
        } else if (chatStatus == 0) {
            // Chat closed
            findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
            ((IconTextView) findViewById(R.id.chat_type_msg)).setText(getString(R.string.chatexp));
            ((IconTextView) findViewById(R.id.chat_type_msg)).setTextColor(Color.RED);

            findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
        } else if (threadType == 2) {
            // Public group
            ((IconTextView) findViewById(R.id.chat_type_msg)).setText("{fa-users}   " + getString(R.string.chatmsgpu));

            // In a public kast a user who has not joined (userStatus other than 1) sees the join
            // button and loses the compose footer. setupJoinButton wires that button.
            if (userStatus == 1) {
                // Already joined
                findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
            } else {
                findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.VISIBLE);

                findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
            }
        } else {
            // Private group
            ((IconTextView) findViewById(R.id.chat_type_msg)).setText("{fa-lock}   " + getString(R.string.chatmsgpr));
            findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
        }
    }

    /**
     * A parentThreadId of 0 means no thread row exists yet, so only threadId is cleared and the
     * status, subtitle and footer are left as they are. With a row, the status chooses how much of
     * the creator's number is shown and whether the compose footer or the accept dialog appears.
     */
    public void loadOneToOneThread() {
        Cursor threadCursor;
        if (parentThreadId == 0) {
            threadId = "";
        } else {
            MessageSender kdh = new MessageSender(this);
            threadCursor = kdh.getOneToOneThreadCursor(parentThreadId);
            threadCursor.moveToFirst();
            threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));


            // When the auto_approve_pvchat_request string resource is "1", the stored status is
            // ignored and the thread is treated as status 2, so the full number and the footer
            // always show.
            if (getResources().getString(R.string.auto_approve_pvchat_request).equals("1"))
                oneToOneStatus = 2;
            else
                oneToOneStatus = threadCursor.getInt(threadCursor.getColumnIndex("ChatThreadOneToOneStatus"));


            TextView chanSubTitle = (TextView) findViewById(R.id.a_kast_Chat_toolbar_titlesub);

            String phoneNo = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorNo"));

            // The number must have at least six characters, since four leading and two trailing
            // characters are kept. The character class [[a-z][0-9]] is the union of lowercase
            // letters and digits, so those characters in the middle become X.
            String stars = phoneNo.substring(4, phoneNo.length() - 2);

            String starsreplace = stars.replaceAll("[[a-z][0-9]]", "X");

            // Worked example: "+15551234567" keeps "+155", its middle "512345" becomes "XXXXXX",
            // and "67" is kept, which gives "+155XXXXXX67".
            String displaynumber = phoneNo.substring(0, 4) + starsreplace + phoneNo.substring(phoneNo.length() - 2, phoneNo.length());

            // Status 0 shows the masked number. Status 1 shows the full number, hides the footer
            // and opens the accept or block panel. Status 2 shows the full number with the footer.
            // Status 3 shows the masked number with the footer hidden. Other values leave the
            // subtitle as passed in.
            switch (oneToOneStatus) {
                case 0:
                    chanSubTitle.setText(displaynumber);
                    break;
                case 1:
                    chanSubTitle.setText(phoneNo);
                    findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
                    findViewById(R.id.accept_pv_chatdlg).setVisibility(View.VISIBLE);
                    showPrivateChatRequest();
                    break;
                case 2:
                    chanSubTitle.setText(phoneNo);
                    findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    chanSubTitle.setText(displaynumber);
                    findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
                    break;
            }

            threadCursor.close();
        }
        setGlobalThreadId(threadId);
        ((IconTextView) findViewById(R.id.chat_type_msg)).setText("{fa-lock}   " + getString(R.string.chatmsgonetoone));
        findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);


        // One-to-one threads have no kast or channel, so these ids are zeroed. sendMessageDeletion
        // and onDestroy's action log therefore send 0 for them.
        serverKastId = 0;
        isDeleted = 0;
        channelServerId = 0;

    }

    /**
     * Refills chatMessages in place rather than replacing it. The adapter built in reloadMessages
     * keeps a reference to this same list, so a later notifyDataSetChanged sees the new contents.
     */
    public void loadMessages() {
        chatMessages.clear();

        MessageSender chatDBH = new MessageSender(self);
        Cursor cursor = chatDBH.getThreadMessages(parentThreadId);
        // The count check comes first because the do/while below would otherwise read a row from
        // an empty cursor.
        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();

            do {
                // The constructor takes every message column in a fixed order. onMessageDeleted
                // and onMessageStatusChanged repeat the same list, so a new column has to be added
                // in all three places.
                ChatMessage msg = new ChatMessage(
                        cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getLong(cursor.getColumnIndex("PThreadID")),
                        cursor.getInt(cursor.getColumnIndex("MessageContentType")),
                        cursor.getString(cursor.getColumnIndex("MessageContent")),
                        cursor.getString(cursor.getColumnIndex("MessageReplyFrom")),
                        cursor.getString(cursor.getColumnIndex("MessageReplyText")),
                        cursor.getString(cursor.getColumnIndex("MessageReplyId")),
                        cursor.getInt(cursor.getColumnIndex("MessageTextType")),
                        cursor.getInt(cursor.getColumnIndex("ReplyMediaDownloadStatus")),
                        cursor.getString(cursor.getColumnIndex("MsgFromName")),
                        cursor.getString(cursor.getColumnIndex("MsgFromNo")),
                        cursor.getString(cursor.getColumnIndex("MsgFromPhoto")),
                        cursor.getString(cursor.getColumnIndex("CreatedDate")),
                        cursor.getString(cursor.getColumnIndex("ReceivedDate")),
                        cursor.getString(cursor.getColumnIndex("MediaPath")),
                        cursor.getInt(cursor.getColumnIndex("FromUserType")),
                        cursor.getInt(cursor.getColumnIndex("IsRead")),
                        cursor.getString(cursor.getColumnIndex("MessageUID")),
                        cursor.getInt(cursor.getColumnIndex("MessageDelveryStatus")),
                        cursor.getInt(cursor.getColumnIndex("IsMyMsg")),
                        cursor.getInt(cursor.getColumnIndex("SysMsgType")),
                        cursor.getInt(cursor.getColumnIndex("MediaDLStatus")),
                        cursor.getInt(cursor.getColumnIndex("IsPreviewMedia")),
                        cursor.getInt(cursor.getColumnIndex("MediaSize")),
                        cursor.getInt(cursor.getColumnIndex("MediaStreamingType")),
                        cursor.getInt(cursor.getColumnIndex("ThreadType")),
                        cursor.getInt(cursor.getColumnIndex("MediaUploadStatus")),
                        cursor.getString(cursor.getColumnIndex("MediaURL")),
                        cursor.getLong(cursor.getColumnIndex("MediaDuration")),
                        cursor.getString(cursor.getColumnIndex("MsgFromDID")),
                        cursor.getInt(cursor.getColumnIndex("ChatDeleteType")),
                        cursor.getString(cursor.getColumnIndex("ChatDeleteBy")),
                        cursor.getString(cursor.getColumnIndex("ShareLocationLatitude")),
                        cursor.getString(cursor.getColumnIndex("ShareLocationLongitude"))
                );
                chatMessages.add(msg);

                // Only the first match is kept, because the index is written only while it is
                // still 0. For example, if the messages at positions 6 and 8 are incoming and
                // unread, it becomes 6 and onCreate scrolls to position 5, leaving one earlier
                // message above the first unread one.
                if (msg.fromMe == 0 && msg.isRead == 0 && firstUnreadIndex == 0)
                    firstUnreadIndex = cursor.getPosition();

                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }

        cursor.close();
    }

    /**
     * Tapping the toolbar title goes to KastChatChannelClickListener, which receives this
     * activity.
     */
    public void setTitleClickListener() {
        View view = findViewById(R.id.a_kast_Chat_toolbar_title);
        view.setOnClickListener(new KastChatChannelClickListener(this));
    }

    /**
     * Builds share text with an invitation line and a deep link made of the configured base URL,
     * the title with spaces turned into underscores, and titleSub directly after it. For example,
     * title "Daily News" and titleSub "42" end the link in "Daily_News42".
     */
    void shareChannel() {
        DataStore appSession = AppContext.instance.coreManager;

        String line1 = "Have you subscribed to '" + title + "' channel on " + appSession.appName + " yet?";
        String line2 = "Tap here to subscribe " + getString(R.string.config_deeplinkurl) + title.replace(" ", "_") + titleSub;
        String urlText = line1 + "\n\n" + line2;

        Intent waIntent = new Intent();
        waIntent.setAction(Intent.ACTION_SEND);
        waIntent.putExtra(Intent.EXTRA_TEXT, urlText);
        // Set the MIME type
        waIntent.setType("text/plain");
        // The send intent is started directly and then again wrapped in a chooser titled "Share
        // using".
        startActivity(waIntent);
        startActivity(Intent.createChooser(waIntent, "Share using"));

    }

    /**
     * Acts only on the first selected message. Status 2 is taken as a finished download: with an
     * empty file name it toasts and returns; for any other status it falls through to the "no
     * media" toast at the end.
     */
    public void shareMedia() {
        if (messages[0].downloadStatus == 2) {

            if (messages[0].fileName.isEmpty()) {

                DataStore appSession = AppContext.instance.coreManager;
                appSession.showToast(getString(R.string.toast_kastsharemednodown), Toast.LENGTH_LONG);
                return;
            }


            Intent sharingIntent;
            if (!shareTarget.equals("2")) {
                sharingIntent = new Intent(Intent.ACTION_SEND);
            } else {
                // Share through the app's own ShareActivity
                sharingIntent = new Intent(this, ShareActivity.class);
                sharingIntent.setAction(Intent.ACTION_SEND);
            }

            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The content URI is built by hand in the form
            // fileprovider/datadir/Chat/<chatId>/<fileName>, so it resolves only while the
            // provider maps the datadir path to the folder where chat media is saved.
            Uri uri = Uri.parse("content://com.lanlatro.ufaconnect.fileprovider/datadir/"
                    + "Chat/" + messages[0].chatId + "/" + messages[0].fileName);


            // Media types 1 and 5 are shared as PNG images, 3 as audio, 2 as video and 4 as PDF.
            // Any other type gets no stream or MIME type and shares an empty intent.
            if (messages[0].mediaType == 1 || messages[0].mediaType == 5) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.setType("image/png");
            } else if (messages[0].mediaType == 3) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.setType("audio/*");
            } else if (messages[0].mediaType == 2) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.setType("video/*");
            } else if (messages[0].mediaType == 4) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.setType("application/pdf");
            }

            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Each activity that can handle the intent is granted read access to the URI one by
            // one. The chooser wraps the intent, so the grant flag alone may not reach the app the
            // user finally picks.
            List<ResolveInfo> resInfoList = self.getPackageManager()
                    .queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                self.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivity(Intent.createChooser(sharingIntent, "Share using"));

            return;
        }

        DataStore appSession = AppContext.instance.coreManager;
        appSession.showToast(getString(R.string.toast_kastsharenomed), Toast.LENGTH_LONG);
        return;
    }

    /**
     * Builds a confirm dialog with one checkbox, which starts out checked. includeMedia is reset
     * first so the field matches that initial state before the choice listener can change it.
     */
    void showDeleteMediaDialog() {
        includeMedia = true;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,
                R.style.AlertDialogLight);
        alertDialog.setTitle(R.string.delete_media_confirm);
        boolean[] mediaDelete = new boolean[]{true};
        String[] permList = new String[]{
                getString(R.string.delete_chat_media_confirm)
        };
        alertDialog.setMultiChoiceItems(permList, mediaDelete, new KastChoiceListener(this));
        alertDialog.setPositiveButton(
                getString(R.string.delete),
                new KastChatDialogListener2(this));
        alertDialog.setNegativeButton(getString(R.string.cancel), new KastChatDismissListener(this));
        alertDialog.create().show();
    }

    /**
     * Stops with no dialog when ensureNetwork reports no connection. Invitations are tied to the
     * channel's server id, not the local channelId.
     */
    void inviteUsers() {

        DataStore appSession = AppContext.instance.coreManager;
        if (!appSession.ensureNetwork()) {
            return;
        }

        InviteDialog idlg = new InviteDialog(this, channelServerId);
        idlg.show();
    }

    /**
     * Request 24 lets onActivityResult notice a kast that was deleted from KastActivity and close
     * this chat as well.
     */
    public void openKast() {

        Intent kastChatIntent = new Intent(self, KastActivity.class);
        kastChatIntent.putExtra("kastID", kastId);
        kastChatIntent.putExtra("channelID", channelId);
        kastChatIntent.putExtra("requestFrom", "Chat");
        startActivityForResult(kastChatIntent, 24);
    }

    /**
     * Item 0 ("Record audio") and item 1 ("Choose from library") are handled by
     * KastChatDialogClickListener by position, so their order must not change.
     */
    public void showAudioAttachDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(self, R.style.MyAlertDialogStyle);
        builder.setTitle("Attach audio");

        String[] coursename = {"Record audio", "Choose from library"};
        builder.setItems(coursename, new KastChatDialogClickListener(this));
        builder.create().show();
    }

    /**
     * Cancel closes the dialog with no action. Only Ok reaches DeleteChatDialogListener.
     */
    public void showClearChatDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(self, R.style.MyAlertDialogStyle);
        builder.setTitle("Clear chat history ?");
        builder.setMessage("Are you sure you want to Clear chat history ");
        builder.setNegativeButton("Cancel", null);

        builder.setPositiveButton("Ok", new DeleteChatDialogListener(this));
        builder.show();
    }

    /**
     * Back and up work in two stages. While messages are selected, the first press only clears the
     * selection and redraws the list. The next press sets result 26, returns to HomeActivity when
     * the chat was opened from a notification, records that the thread was left and finishes with
     * no transition animation.
     */
    public void exitChat() {

        if (messages != null && messages.length != 0) {
            updateToolbar();
            if (chatAdapter != null)
                chatAdapter.notifyDataSetChanged();
            return;
        }

        setResult(26, new Intent());

        if (getIntent().hasExtra("requestFrom")) {
            if (getIntent().getStringExtra("requestFrom").equalsIgnoreCase("Notification")) {
                Intent chatchannelScreen = new Intent(this, HomeActivity.class);
                chatchannelScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chatchannelScreen.putExtra("FragmentToPlace", "SubscribedChannel");
                startActivity(chatchannelScreen);
            }
        }
        saveThreadState();
        finish();
        overridePendingTransition(0, 0);
    }

    public void hideMediaPopup() {
        if (chatMediaPopup != null) {
            if (chatMediaPopup.visible)
                chatMediaPopup.hide();
        }
    }

    /**
     * Reads the thread creator's device id and refreshes threadId from the thread row, then queues
     * an mtype 82 delete for the first selected message. Thread authors and one-to-one
     * participants send delete type 3, everyone else type 2. onMessageDeleted shows type 3 as
     * "Deleted by admin" and type 2 with the deleter's name.
     */
    void sendMessageDeletion() {

        Cursor threadCursor;
        MessageSender kdh = new MessageSender(self);
        threadCursor = kdh.getChatThreadById(parentThreadId);
        threadCursor.moveToFirst();
        String threadCreatorDid = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorDID"));
        threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));
        threadCursor.close();
        int deleteType = 0;
        if (authorType == 1 ||
                threadType == 5) {
            deleteType = 3;
        } else {
            deleteType = 2;
        }
        String messagesenderDid = messages[0].fromDid;

        String deleteMessageXml = "<lkkast><mtype>82</mtype>" +
                "<deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid>" +
                "<kastid>" + serverKastId + "</kastid>" +
                "<channelid>" + this.channelServerId + "</channelid>" +
                "<cmtdid>" + threadCreatorDid + "</cmtdid>" +
                "<cmdid>" + messagesenderDid + "</cmdid>" +
                "<cdt>" + deleteType + "</cdt>" +
                "<ctt>" + threadType + "</ctt>" +
                "<cmuid>" + messages[0].messageUid + "</cmuid></lkkast>";
        // Queued under the message's uid, with threadId as the last argument. Selection mode is
        // then cleared and the list redrawn, and the deleted look itself appears when
        // onMessageDeleted runs.
        AppContext.instance.coreManager.queueOutgoingMessage(deleteMessageXml, 82, messages[0].messageUid, true, threadId);


        updateToolbar();
        chatAdapter.notifyDataSetChanged();

    }

    public void showDeleteThreadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(self, R.style.MyAlertDialogStyle);
        builder.setTitle("Delete Thread?");
        builder.setMessage("Are you sure you want to delete ");
        builder.setNegativeButton("Cancel", null);

        builder.setPositiveButton("Ok", new ChatDeleteConfirmListener(this));
        builder.show();
    }

    /**
     * Does nothing unless messages have been selected. A progress dialog that cannot be cancelled
     * blocks the screen while KastChatDeleteRunnable, which receives the dialog, runs on a new
     * background thread.
     */
    void deleteThreadMedia() {
        if (messages == null) {
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Deleting...");
        progressDialog.show();
        Thread deleteThread = new Thread(new KastChatDeleteRunnable(this, progressDialog));
        deleteThread.start();

    }

    /**
     * Fetches the channel's media items for the type list "1,2,3,4,7,8,9", with includeMedia
     * passed along, and hands them all to deleteMedia in one array. A null list deletes nothing.
     */
    void deleteMediaFiles() {

        MessageSender kdh = new MessageSender(this);
        ArrayList<MediaItem2> mediaItems = kdh.getChannelMediaItems(channelId, "1,2,3,4,7,8,9", includeMedia);
        if (mediaItems != null) {
            MediaItem2[] itemsArray = mediaItems.toArray(new MediaItem2[mediaItems.size()]);
            kdh.deleteMedia(itemsArray);
        }

    }

    /**
     * Request 1016 only reloads. Every other code goes through one try block, where any exception
     * is caught and ignored, so a failure anywhere in that chain simply leaves the screen
     * unchanged. The check for request 24 runs after the whole chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1016) {

            reloadMessages(true);

        } else {
            try {
                // 9162 is treated as an image picked for cropping and passed to cropImage. 6709 is
                // the crop result, which onCropResult sends on to the image editor. These two
                // tests are separate from the if/else chain below, which matches neither code.
                if (requestCode == 9162 && resultCode == RESULT_OK) {
                    Uri selectedImage = intent.getData();
                    cropImage(selectedImage);

                } else if (requestCode == 6709) {

                    onCropResult(resultCode, intent);

                }

                if (requestCode == CAPTURE_MEDIA) {
                    if (resultCode == RESULT_OK) {
                        openCameraImageEditor(intent);
                    }
                } else if (requestCode == SELECT_FILE) {
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        String path;
                        // Both branches resolve the path the same way: read the MediaStore DATA
                        // column, or fall back to the URI's own path when the resolver returns no
                        // cursor.
                        if (Build.VERSION.SDK_INT < 10) {
                            Uri uri = intent.getData();
                            String[] projection = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                int column_index = cursor
                                        .getColumnIndex(projection[0]);
                                String imagePath = cursor.getString(column_index);
                                cursor.close();
                                path = imagePath;
                            } else {
                                path = uri.getPath();
                            }
                        } else {
                            Uri uri = intent.getData();
                            String[] projection = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                int column_index = cursor
                                        .getColumnIndex(projection[0]);
                                String imagePath = cursor.getString(column_index);
                                cursor.close();
                                path = imagePath;
                            } else {
                                path = uri.getPath();
                            }
                        }

                        // Gallery images open the same editor, with the same extras, as camera
                        // captures. Only the path source differs.
                        String replyFrom = messageReplyFrom;

                        Intent i2n = new Intent(self, ChatImageEditorActivity.class);
                        i2n.putExtra("selectedmedia", path);
                        i2n.putExtra("kastid", kastId);
                        i2n.putExtra("threadid", threadId);
                        i2n.putExtra("threadtype", threadType);
                        i2n.putExtra("serverchannelid", channelServerId);
                        i2n.putExtra("pthreadid", parentThreadId);
                        i2n.putExtra("serverkastid", serverKastId);
                        i2n.putExtra("channelID", channelId);
                        i2n.putExtra("onetoonedestdid", oneToOneDestId);
                        i2n.putExtra("requestFrom", "Chat");
                        i2n.putExtra("messagereplyfrom", replyFrom);
                        i2n.putExtra("messagereplytext", messageReplyText);
                        i2n.putExtra("messagereplyid", messageReplyId);
                        i2n.putExtra("messagereplytype", messageReplyType);
                        startActivityForResult(i2n, 5);

                    }

                } else if (requestCode == 1014) {
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        Uri uri = intent.getData();
                        // compressVideo only resolves the URI to a file path. The editor receives
                        // that path, or whatever VideoPathResolver returns when it cannot resolve
                        // one.
                        String path = compressVideo(uri);

                        String replyFrom = messageReplyFrom;
                        Intent i2n = new Intent(self, ChatVideoEditorActivity.class);
                        i2n.putExtra("selectedmedia", path);
                        i2n.putExtra("kastid", kastId);
                        i2n.putExtra("threadid", threadId);
                        i2n.putExtra("threadtype", threadType);
                        i2n.putExtra("serverchannelid", channelServerId);
                        i2n.putExtra("pthreadid", parentThreadId);
                        i2n.putExtra("serverkastid", serverKastId);
                        i2n.putExtra("channelID", channelId);
                        i2n.putExtra("onetoonedestdid", oneToOneDestId);
                        i2n.putExtra("requestFrom", "Chat");
                        i2n.putExtra("messagereplyfrom", replyFrom);
                        i2n.putExtra("messagereplytext", messageReplyText);
                        i2n.putExtra("messagereplyid", messageReplyId);
                        i2n.putExtra("messagereplytype", messageReplyType);
                        startActivityForResult(i2n, 5);

                    }


                } else if (requestCode == 1013) {

                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        Uri uri = intent.getData();
                        String path;

                        // The Images DATA column name is reused for an audio URI. The query reads
                        // the DATA column by that name, and a null cursor falls back to the URI
                        // path.
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int column_index = cursor
                                    .getColumnIndex(projection[0]);
                            String imagePath = cursor.getString(column_index);
                            cursor.close();
                            path = imagePath;
                        } else {
                            path = uri.getPath();
                        }

                        String replyFrom = messageReplyFrom;
                        Intent i2n = new Intent(self, ChatAudioEditorActivity.class);
                        i2n.putExtra("selectedmedia", path);
                        i2n.putExtra("kastid", kastId);
                        i2n.putExtra("threadid", threadId);
                        i2n.putExtra("threadtype", threadType);
                        i2n.putExtra("serverchannelid", channelServerId);
                        i2n.putExtra("pthreadid", parentThreadId);
                        i2n.putExtra("serverkastid", serverKastId);
                        i2n.putExtra("onetoonedestdid", oneToOneDestId);
                        i2n.putExtra("channelID", channelId);
                        i2n.putExtra("requestFrom", "Chat");
                        i2n.putExtra("messagereplyfrom", replyFrom);
                        i2n.putExtra("messagereplytext", messageReplyText);
                        i2n.putExtra("messagereplyid", messageReplyId);
                        i2n.putExtra("messagereplytype", messageReplyType);
                        startActivityForResult(i2n, 5);

                    }
                } else if (requestCode == 1011) {

                    if (resultCode == Activity.RESULT_OK && intent != null) {

                        // The document browser returns its file in the data URI, and the string
                        // form of the whole URI is passed on, not a resolved path.
                        String pickedfile = intent.getData().toString();

                        String replyFrom = messageReplyFrom;

                        Intent i2n = new Intent(self, ChatPDFEditorActivity.class);
                        i2n.putExtra("selectedmedia", pickedfile);
                        i2n.putExtra("kastid", kastId);
                        i2n.putExtra("threadid", threadId);
                        i2n.putExtra("threadtype", threadType);
                        i2n.putExtra("serverchannelid", channelServerId);
                        i2n.putExtra("pthreadid", parentThreadId);
                        i2n.putExtra("serverkastid", serverKastId);
                        i2n.putExtra("onetoonedestdid", oneToOneDestId);
                        i2n.putExtra("channelID", channelId);
                        i2n.putExtra("requestFrom", "Chat");
                        i2n.putExtra("messagereplyfrom", replyFrom);
                        i2n.putExtra("messagereplytext", messageReplyText);
                        i2n.putExtra("messagereplyid", messageReplyId);
                        i2n.putExtra("messagereplytype", messageReplyType);
                        startActivityForResult(i2n, 5);

                    }
                } else if (requestCode == 5) {

                    // Editors return the parent thread id, which differs from the current one when
                    // the first message created a new thread. The ThreadID is re-read from that
                    // row and published so notifications and receivers match the real thread.
                    if (intent != null) {
                        parentThreadId = intent.getLongExtra("pthreadid", 0);

                        Cursor threadCursor;
                        MessageSender kdh = new MessageSender(self);
                        threadCursor = kdh.getChatThreadById(parentThreadId);
                        threadCursor.moveToFirst();
                        threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));
                        threadCursor.close();


                        setGlobalThreadId(threadId);


                    }
                    // Reloads even when the editor returned no intent, for example after a cancel,
                    // so the list always reflects what the editor saved.
                    reloadMessages(true);
                    chatAdapter.notifyDataSetChanged();


                } else if (requestCode == audioRecordRequestCode) {
                    if (resultCode == Activity.RESULT_OK) {
                        // AudioRecordActivity returns the recorded file's path in the "result"
                        // string extra. It is routed to the same audio editor used for library
                        // picks.
                        String path = intent.getStringExtra("result");

                        String replyFrom = messageReplyFrom;

                        Intent i2n = new Intent(self, ChatAudioEditorActivity.class);
                        i2n.putExtra("selectedmedia", path);
                        i2n.putExtra("kastid", kastId);
                        i2n.putExtra("threadid", threadId);
                        i2n.putExtra("threadtype", threadType);
                        i2n.putExtra("serverchannelid", channelServerId);
                        i2n.putExtra("pthreadid", parentThreadId);
                        i2n.putExtra("serverkastid", serverKastId);
                        i2n.putExtra("onetoonedestdid", oneToOneDestId);
                        i2n.putExtra("channelID", channelId);
                        i2n.putExtra("requestFrom", "Chat");
                        i2n.putExtra("messagereplyfrom", replyFrom);
                        i2n.putExtra("messagereplytext", messageReplyText);
                        i2n.putExtra("messagereplyid", messageReplyId);
                        i2n.putExtra("messagereplytype", messageReplyType);
                        startActivityForResult(i2n, 5);
                    }
                } else if (requestCode == 1017 && resultCode == RESULT_OK) {
                    String filePath = intent.getStringExtra("filePath");
                    String latitude = intent.getStringExtra("latitude");
                    String longitude = intent.getStringExtra("longitude");
                    String replyFrom = messageReplyFrom;
                    Intent i2n = new Intent(self, ChatImageEditorActivity.class);
                    i2n.putExtra("selectedmedia", filePath);
                    i2n.putExtra("kastid", kastId);
                    i2n.putExtra("threadid", threadId);
                    i2n.putExtra("threadtype", threadType);
                    i2n.putExtra("serverchannelid", channelServerId);
                    i2n.putExtra("pthreadid", parentThreadId);
                    i2n.putExtra("serverkastid", serverKastId);
                    i2n.putExtra("channelID", channelId);
                    i2n.putExtra("onetoonedestdid", oneToOneDestId);
                    i2n.putExtra("requestFrom", "Chat");
                    i2n.putExtra("messagereplyfrom", replyFrom);
                    i2n.putExtra("messagereplytext", messageReplyText);
                    i2n.putExtra("messagereplyid", messageReplyId);
                    i2n.putExtra("messagereplytype", messageReplyType);
                    i2n.putExtra("fromLocation", true);
                    i2n.putExtra("latitude", latitude);
                    i2n.putExtra("longitude", longitude);
                    startActivityForResult(i2n, 5);
                }


            } catch (Exception e) {

            }
        }
        // Only a KastActivity result that reports isKastDeleted closes this chat. Any other return
        // from that screen keeps the chat open.
        if (requestCode == 24) {
            boolean isKastDeleted = intent.getBooleanExtra("isKastDeleted", false);
            if (isKastDeleted == true) {
                exitChat();
            }
        }
    }

    /**
     * Back first hides an open media popup and stops there. Only when no popup is showing does it
     * go through exitChat's own two stages.
     */
    @Override
    public void onBackPressed() {
        if (chatMediaPopup != null) {
            if (chatMediaPopup.visible) {
                hideMediaPopup();
                return;
            }
        }

        exitChat();
        return;
    }

    @Override
    protected void onCreate(Bundle savebundleinstance) {
        super.onCreate(savebundleinstance);

        // Active notifications are cancelled as soon as the chat opens.
        setContentView(R.layout.activity_kast_chat);
        ((LKApp) this.getApplicationContext()).cancelNotifications();

        // FontAwesome is loaded once and kept in iconTypeface. The setup methods apply it to every
        // icon button.
        iconTypeface = Typeface.createFromAsset(this.getAssets(), "fontawesome-webfont.ttf");

        Intent intent = getIntent();
        parentThreadId = intent.getLongExtra("pthreadid", 0);
        kastId = intent.getLongExtra("kastid", 0);
        title = intent.getStringExtra("title");
        channelId = intent.getLongExtra("channelid", 0);
        titleSub = intent.getStringExtra("titlesub");
        oneToOneDestId = intent.getStringExtra("onetoonedestdid");
        requestFrom = intent.getStringExtra("requestFrom");
        // Normalised to an empty string so the editor extras and thread creation never receive
        // null for the destination.
        if (oneToOneDestId == null)
            oneToOneDestId = "";

        threadType = intent.getIntExtra("threadtype", 0);



        // When the app setting disables screenshots, FLAG_SECURE keeps this window out of
        // screenshots and recordings. The flag is applied only on API 11 and above.
        if (AppSettings.screenshotDisabled == 1 && android.os.Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.a_kast_chat_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(0);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ViewUtils.applyToolbarBackground(toolbar);

        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.applyToolbarOverflowTint(toolbar);

        ViewUtils.styleTextAsHeading((View) findViewById(R.id.a_kast_Chat_toolbar_title));
        ViewUtils.styleTextAsHeading((View) findViewById(R.id.a_kast_Chat_toolbar_titlesub));

        TextView chanTitle = (TextView) findViewById(R.id.a_kast_Chat_toolbar_title);
        chanTitle.setText(title);
        TextView chanSubTitle = (TextView) findViewById(R.id.a_kast_Chat_toolbar_titlesub);
        chanSubTitle.setText(titleSub);


        // setupButtons must run before the rest of onCreate because it loads thread state, which
        // fills serverKastId, channelServerId and threadId. The action logging below and the
        // shared-content editors both read those fields.
        setupButtons();
        reloadMessages(true);

        setupSendButton();
        setupJoinButton();
        setupDeleteButton();
        setupCopyButton();
        setupShareButton();
        setupReplyButton();
        setupMediaButton();


        // Three receivers listen on the app-local broadcast bus: new messages, message status
        // changes and chat deletions. All three are removed in onDestroy.
        IntentFilter filter = new IntentFilter("KAST.CHAT.NEWMSG");
        LocalBroadcastManager.getInstance(this).
                registerReceiver(newMessageReceiver, filter);


        IntentFilter statusFilter = new IntentFilter("KAST.CHAT.MSG_STAT");
        LocalBroadcastManager.getInstance(this).
                registerReceiver(messageStatusReceiver, statusFilter);


        IntentFilter chatDeleteFilter = new IntentFilter("CHAT_DELETE");
        LocalBroadcastManager.getInstance(this).
                registerReceiver(chatDeleteReceiver, chatDeleteFilter);

        setTitleClickListener();

        // Runs after thread state is loaded, so content shared from another app reaches the editor
        // with this thread's ids.
        handleShareIntent();

        // Runs after loadMessages so that receipts for one-to-one messages go out as soon as the
        // thread is on screen.
        sendReadReceipts();

        // Scroll to first unread message
        if (firstUnreadIndex > 0) {
            // Transcript mode is turned off first, because otherwise the list could jump back to
            // the bottom on the next layout. The selection is one row above the first unread
            // message so there is context above it.
            messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            messageList.setSelection(firstUnreadIndex - 1);
        }


        // The global sendMessages switch hides the compose footer after all thread-specific logic
        // has run, so it wins over every status check.
        if (AppContext.instance.coreManager.sendMessages == 0) {
            findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
        }


        View btnScrollDown = findViewById(R.id.chat_scroll_down);
        btnScrollDown.setOnClickListener(new ChatScrollDownListener(this));

        // Opening any thread other than one-to-one is logged: kast threads with action code 004,
        // their server kast id and target type 2; group threads with 001, the channel server id
        // and target type 1.
        if (threadType != 5) {
            Bundle act = new Bundle();
            if (threadType == 1 || threadType == 2) {
                act.putString("actioncode", "004");
                act.putLong("actiontid", serverKastId);
                act.putInt("actionttype", 2);

            } else {
                act.putString("actioncode", "001");
                act.putLong("actiontid", channelServerId);
                act.putInt("actionttype", 1);

            }
            MessageSender chatDBH = new MessageSender(self);
            chatDBH.logAction(act);
        }


        // Submit user action
        if (requestFrom != null) {
            // Opening from a notification logs one more action, code 020, with no target.
            if (requestFrom.equals("Notification")) {
                Bundle actionbudl = new Bundle();
                actionbudl.putString("actioncode", "020");
                actionbudl.putLong("actiontid", 0);
                actionbudl.putInt("actionttype", 0);
                MessageSender chatDBH = new MessageSender(self);
                chatDBH.logAction(actionbudl);
            }


        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_kast_chat, menu);
        // The menu is stored because updateMenuVisibility, exitGroup and sendPrivateChatResponse
        // change items on it. Those calls need the menu to have been created first.
        optionsMenu = menu;

        updateMenuVisibility();
        // Without a thread id there is no channel thread to show information for, so that item is
        // hidden.
        if (parentThreadId == 0)
            menu.findItem(R.id.menu_item_channel_info).setVisible(false);
        return true;
    }

    /**
     * Clears the global active thread id so incoming messages no longer count this chat as open.
     * It records that the thread was left, removes the receivers, releases the shared static audio
     * player if one exists, and logs a close action (019 for kasts, 017 otherwise) that mirrors
     * the open action logged in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        setGlobalThreadId("");
        saveThreadState();

        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(newMessageReceiver);

        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(messageStatusReceiver);

        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(chatDeleteReceiver);

        if (AudioPlayerView.mediaPlayer != null) {

            // The player is static and shared, so it is released here to stop playback once this
            // screen is gone.
            AudioPlayerView.activePlayer.releasePlayer();

        }
        Bundle act = new Bundle();

        if (threadType == 1 || threadType == 2) {
            act.putString("actioncode", "019");
            act.putLong("actiontid", serverKastId);
            act.putInt("actionttype", 2);

        } else {
            act.putString("actioncode", "017");
            act.putLong("actiontid", channelServerId);
            act.putInt("actionttype", 1);

        }
        MessageSender chatDBH = new MessageSender(self);
        chatDBH.logAction(act);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Handles every known item in this switch. The separate action_settings check afterwards
        // returns true only for that id; everything else goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                exitChat();
                break;

            case R.id.menu_item_delete_media:
                showDeleteMediaDialog();

                break;


            case R.id.action_delete_thread:
                showDeleteThreadDialog();
                break;


            case R.id.action_exit_group:
                // Leaving the group queues the exit command and then closes the chat straight
                // away. If no network is available, exitGroup returns early but exitChat still
                // runs.
                exitGroup();
                exitChat();
                break;


            case R.id.action_clear_chat:
                showClearChatDialog();
                break;

            case R.id.action_show_kast:
                openKast();
                break;
            case R.id.menu_item_channel_info:

                // The info screen needs the server channel id to check approval, while the intent
                // carries the local channelId and the approval status read for it.
                MessageSender chDBH = new MessageSender(AppContext.instance);
                long serverchannelid = chDBH.getChannelServerId(channelId);

                boolean isSubscribed = chDBH.isChannelApproved(serverchannelid);
                int approvalStatus = chDBH.getSubscriptionApprovalStatus(channelId);
                Intent channelViewIntent = new Intent(getApplicationContext(), ChannelViewActivity.class);
                channelViewIntent.putExtra("channelID", channelId);
                channelViewIntent.putExtra("isSubscribed", isSubscribed);
                channelViewIntent.putExtra("approvalstatus", approvalStatus);
                startActivity(channelViewIntent);

                break;

            case R.id.menu_item_subscriber_list:


                // Passes whether the channel shows locations, so the subscriber list can decide
                // what to display.
                AppContext.instance.openSubscriberList(this, channelServerId, serverKastId, new MessageSender(self).isLocationShown(channelId));

                break;


            case R.id.menu_item_invite:
                inviteUsers();
                break;


            case R.id.menu_item_share:
                shareChannel();
                break;

            case R.id.action_thread_gellary:
                openGallery();
                break;

            case R.id.action_block_onetoone:
                AlertDialog.Builder builder = new AlertDialog.Builder(self, R.style.MyAlertDialogStyle);

                builder.setTitle("Block User?");
                builder.setMessage("Are you sure you want to block user");

                builder.setNegativeButton("Cancel", null);

                // Confirming the block dialog goes to KastChatDialogListener. The request dialog
                // below uses KastChatPrivateRequestListener for its Ok button.
                builder.setPositiveButton("Ok", new KastChatDialogListener(this));

                builder.show();
                break;

            case R.id.action_unblock_onetoone:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(self, R.style.MyAlertDialogStyle);

                builder1.setTitle("Request Private Chat");
                builder1.setMessage("Are you sure you want to send request ");

                builder1.setNegativeButton("Cancel", null);

                builder1.setPositiveButton("Ok", new KastChatPrivateRequestListener(this));

                builder1.show();
                break;

        }

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Counts as granted only when exactly one result came back and it is granted. An empty
        // result array, which the platform delivers when the request is interrupted, counts as
        // denied.
        boolean permGranted = (grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED);

        // Storage permission (103) goes on to open the media popup and camera permission (105) to
        // launch the camera. Any other code, including location 104 from checkPermission, gets no
        // reaction here.
        switch (requestCode) {
            case 103:
                if (permGranted) {
                    toggleMediaPopup();
                } else {
                    DataStore appSession = AppContext.instance.coreManager;
                    appSession.showToast("Media access permission denied.", Toast.LENGTH_SHORT);
                }
                break;


            case 105:
                if (permGranted) {

                    launchCamera();
                } else {
                    DataStore appSession = AppContext.instance.coreManager;
                    appSession.showToast("Camera access permission denied.", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Needs the network and returns with no effect without it. With no thread yet, one is created
     * first so the exit command has a real thread id.
     */
    public void exitGroup() {
        DataStore appSession = AppContext.instance.coreManager;
        if (!appSession.ensureNetwork()) {
            return;
        }

        if (parentThreadId == 0) {
            parentThreadId = new MessageSender(self).createChatThread(
                    kastId, 0, oneToOneDestId, threadType);
            MessageSender dbh = new MessageSender(self);
            Cursor threadCursor = dbh.getChatThreadById(parentThreadId);
            threadCursor.moveToFirst();
            threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));
            threadCursor.close();
            setGlobalThreadId(threadId);

        }


        String statusCmd = AppContext.instance.coreManager.getCurrentUtcTime();
        // The uid joins the current milliseconds and the device id, for example
        // <millis>_<deviceId>. The same value keys the queued command.
        String messageUid = System.currentTimeMillis() + "_" + AppContext.instance.coreManager.deviceId;
        // The backup flag cmbc is 1 when the user has sent messages in this thread and 0
        // otherwise. The chat is marked closed locally (status 0) before the exit command is
        // queued.
        int backup = new MessageSender(self).hasMyMessages(parentThreadId) ? 1 : 0;
        new MessageSender(self).setKastChatStatus(kastId, 0);
        String statusXml = "<lkkast><mtype>25</mtype>" +
                "<deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid>" +
                "<kastid>" + serverKastId + "</kastid>" +
                "<ctid>" + threadId + "</ctid>" +
                "<ct>" + threadType + "</ct>" +
                "<cmdt>" + statusCmd + "</cmdt>" +
                "<status>0</status>" +
                "<cmuid>" + messageUid + "</cmuid><cmbc>" + backup + "</cmbc></lkkast>";
        DataStore AppSession = AppContext.instance.coreManager;
        AppSession.queueOutgoingMessage(statusXml, 25, messageUid, true, threadId);


        // After leaving, the screen shows the join state (join button on, footer off) and removes
        // the exit item. optionsMenu must already exist at this point.
        findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
        findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.VISIBLE);


        optionsMenu.findItem(R.id.action_exit_group).setVisible(false);
    }


    /**
     * Fills the private chat request panel from the one-to-one thread row. A non-empty photo URL
     * is loaded with Glide as a circle without disk caching; an empty one shows the fallback icon
     * view. Block and accept are then wired to their listeners.
     */
    public void showPrivateChatRequest() {

        MessageSender chdbh = new MessageSender(this);
        Cursor pvtchatCursor = chdbh.getOneToOneThreadCursor(parentThreadId);
        pvtchatCursor.moveToFirst();
        String creatorno = pvtchatCursor.getString(pvtchatCursor.getColumnIndex("ThreadCreatorNo"));
        String creatorphotourl = pvtchatCursor.getString(pvtchatCursor.getColumnIndex("ThreadPhotoURL"));
        if (!creatorphotourl.isEmpty()) {
            findViewById(R.id.cp_creatorPhotoleft).setVisibility(View.VISIBLE);

            String imgURL = pvtchatCursor.getString(pvtchatCursor.getColumnIndex("ThreadPhotoURL"));
            DrawableRequestBuilder<String> request = Glide.with(this).load(imgURL);

            request.diskCacheStrategy(DiskCacheStrategy.NONE);
            request.skipMemoryCache(false);
            request.transform(new BitmapTransformation[]{new CircleTransform(this)});
            request.into((ImageView) findViewById(R.id.cp_creatorPhotoleft));
        } else {
            findViewById(R.id.cp_creatorPhoto_faleft).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.cp_creatorName)).setText(pvtchatCursor.getString(pvtchatCursor.getColumnIndex("ThreadCreatorName")));
        ((TextView) findViewById(R.id.cp_creatorPhoneNo)).setText(creatorno);

        View blockbutton = findViewById(R.id.pvchat_block);
        blockbutton.setOnClickListener(new BlockUserClickListener(this));

        View acceptbutton = findViewById(R.id.pvchat_accept);
        acceptbutton.setOnClickListener(new KastChatAcceptDialogListener(this));
        pvtchatCursor.close();
    }

    public void setupMediaButton() {
        View view = findViewById(R.id.chat_media);
        view.setOnClickListener(new KastChatClickListener(this));
    }

    public void setupCopyButton() {
        ViewUtils.styleTextAsSubheading((View) findViewById(R.id.a_kast_Chat_copy_icon));
        findViewById(R.id.a_kast_Chat_copy_icon).setOnClickListener(new CopyMessageClickListener(this));

    }

    public void setupDeleteButton() {
        ViewUtils.styleTextAsSubheading((View) findViewById(R.id.a_kast_Chat_del_icon));
        findViewById(R.id.a_kast_Chat_del_icon).setOnClickListener(new KastChatDeleteClickListener(this));
    }

    public void setupJoinButton() {
        View view = findViewById(R.id.a_kast_chat_join_btn);
        view.setOnClickListener(new KastChatJoinClickListener(this));
    }

    /**
     * Only the reply and send buttons get the icon typeface in their own setup methods. The
     * delete, share and copy icons received theirs in setupButtons.
     */
    public void setupReplyButton() {
        Button sendbtn = ((Button) findViewById(R.id.a_kast_Chat_reply_icon));
        sendbtn.setTypeface(iconTypeface);
        ViewUtils.styleTextAsSubheading((View) findViewById(R.id.a_kast_Chat_reply_icon));
        View view = findViewById(R.id.a_kast_Chat_reply_icon);
        view.setOnClickListener(new KastChatReplyClickListener(this));
    }

    public void setupSendButton() {
        Button sendbtn = ((Button) findViewById(R.id.chat_msg_send));
        sendbtn.setTypeface(iconTypeface);

        View view = findViewById(R.id.chat_msg_send);
        view.setOnClickListener(new KastChatSendListener(this));
    }

    public void setupShareButton() {
        ViewUtils.styleTextAsSubheading((View) findViewById(R.id.a_kast_Chat_share_icon));
        findViewById(R.id.a_kast_Chat_share_icon).setOnClickListener(new ShareMessageClickListener(this));

    }

    /**
     * ShareActivity leaves the incoming share in a static field. It is dispatched by MIME type
     * (plain text, image, audio, video or PDF) and then cleared so it is handled only once. If
     * handling throws, the exception is logged and the field is not cleared.
     */
    public void handleShareIntent() {

        try {
            if (ShareActivity.sharedIntent == null)
                return;

            Intent intent = ShareActivity.sharedIntent;
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    // Plain text goes into the compose box instead of an editor, so the user can
                    // change it before sending.
                    setSharedText(intent);
                } else if (type.startsWith("image/")) {
                    openImageEditor(intent);
                } else if (type.startsWith("audio/")) {
                    openAudioEditor(intent);
                } else if (type.startsWith("video/")) {
                    openVideoEditor(intent);
                } else if (type.equals("application/pdf")) {
                    openPdfEditor(intent);
                }
            }

            ShareActivity.sharedIntent = null;
        } catch (Exception ex) {
            Log.d("ExceptionKastActivity", ex.toString());
        }

    }

    /**
     * Needs optionsMenu, so it can run only after onCreateOptionsMenu. With a thread,
     * delete-thread is shown for every type except 4.
     */
    public void updateMenuVisibility() {
        if (parentThreadId != 0) {
            if (threadType != 4) {
                optionsMenu.findItem(R.id.action_delete_thread).setVisible(true);
            } else
            optionsMenu.findItem(R.id.action_delete_thread).setVisible(false);
        }

        // Exit Group
        switch (threadType) {
            case 3:
            case 4:

                optionsMenu.findItem(R.id.action_exit_group).setVisible(false);
                optionsMenu.findItem(R.id.action_show_kast).setVisible(false);
                break;
            case 1:
            case 2:

                optionsMenu.findItem(R.id.action_show_kast).setVisible(true);
                // For kasts, show-kast is always visible. Exit appears only for a public kast
                // (type 2) that is neither deleted nor closed and that the user has joined
                // (userStatus 1).
                if (isDeleted == 1)
                    optionsMenu.findItem(R.id.action_exit_group).setVisible(false);
                else if (chatStatus == 0)
                    optionsMenu.findItem(R.id.action_exit_group).setVisible(false);
                else if (threadType == 2) {
                    if (userStatus == 1)
                        optionsMenu.findItem(R.id.action_exit_group).setVisible(true);
                    else
                        optionsMenu.findItem(R.id.action_exit_group).setVisible(false);
                } else
                    optionsMenu.findItem(R.id.action_exit_group).setVisible(false);
                break;

            case 5:
                // One-to-one: status 2 offers block, status 3 offers a new private chat request,
                // and every other value, including the initial -1, hides both.
                if (oneToOneStatus == 2) {
                    optionsMenu.findItem(R.id.action_block_onetoone).setVisible(true);
                    optionsMenu.findItem(R.id.action_unblock_onetoone).setVisible(false);
                } else if (oneToOneStatus == 3) {
                    optionsMenu.findItem(R.id.action_unblock_onetoone).setVisible(true);
                    optionsMenu.findItem(R.id.action_block_onetoone).setVisible(false);
                } else {
                    optionsMenu.findItem(R.id.action_unblock_onetoone).setVisible(false);
                    optionsMenu.findItem(R.id.action_block_onetoone).setVisible(false);

                }
                break;
        }


        // Both items start hidden and are turned on only outside one-to-one threads. With
        // showSubscriberType 1 everyone gets the list and authors also get invite; with 2 only
        // authors get both; any other value keeps them hidden. The share item is hidden in every
        // case.
        optionsMenu.findItem(R.id.menu_item_subscriber_list).setVisible(false);
        optionsMenu.findItem(R.id.menu_item_invite).setVisible(false);
        if (threadType != 5) {

            if (showSubscriberType == 1) {
                optionsMenu.findItem(R.id.menu_item_subscriber_list).setVisible(true);
                if (authorType == 1) {
                    optionsMenu.findItem(R.id.menu_item_invite).setVisible(true);
                }
            } else if (showSubscriberType == 2) {
                if (authorType == 1) {
                    optionsMenu.findItem(R.id.menu_item_subscriber_list).setVisible(true);
                    optionsMenu.findItem(R.id.menu_item_invite).setVisible(true);
                }
            }
        }
        optionsMenu.findItem(R.id.menu_item_share).setVisible(false);


    }

    /**
     * The thread id lives in a static field of AppContext, so code elsewhere can tell which thread
     * is open. onDestroy sets it back to an empty string.
     */
    public void setGlobalThreadId(String threadId) {
        AppContext.activeChatThreadId = threadId;
    }

    /**
     * Rebuilds the deleted message from the database by uid and returns quietly when no row
     * exists. The adapter copy is replaced, and the row's view is patched directly, so the
     * deletion shows without rebuilding the whole list.
     */
    void onMessageDeleted(String deletedMessageUid) {
        MessageSender chatDBH = new MessageSender(this);
        Cursor context = chatDBH.getChatMessageByUid(deletedMessageUid);
        if (!context.moveToFirst())
            return;

        int deletetype = context.getInt(context.getColumnIndex("ChatDeleteType"));
        String deleteby = context.getString(context.getColumnIndex("ChatDeleteBy"));
        ChatMessage newMessage = new ChatMessage(
                context.getInt(context.getColumnIndex("_id")),
                context.getLong(context.getColumnIndex("PThreadID")),
                context.getInt(context.getColumnIndex("MessageContentType")),
                context.getString(context.getColumnIndex("MessageContent")),
                context.getString(context.getColumnIndex("MessageReplyFrom")),
                context.getString(context.getColumnIndex("MessageReplyText")),
                context.getString(context.getColumnIndex("MessageReplyId")),
                context.getInt(context.getColumnIndex("MessageTextType")),
                context.getInt(context.getColumnIndex("ReplyMediaDownloadStatus")),
                context.getString(context.getColumnIndex("MsgFromName")),
                context.getString(context.getColumnIndex("MsgFromNo")),
                context.getString(context.getColumnIndex("MsgFromPhoto")),
                context.getString(context.getColumnIndex("CreatedDate")),
                context.getString(context.getColumnIndex("ReceivedDate")),
                context.getString(context.getColumnIndex("MediaPath")),
                context.getInt(context.getColumnIndex("FromUserType")),
                context.getInt(context.getColumnIndex("IsRead")),
                context.getString(context.getColumnIndex("MessageUID")),
                context.getInt(context.getColumnIndex("MessageDelveryStatus")),
                context.getInt(context.getColumnIndex("IsMyMsg")),
                context.getInt(context.getColumnIndex("SysMsgType")),
                context.getInt(context.getColumnIndex("MediaDLStatus")),
                context.getInt(context.getColumnIndex("IsPreviewMedia")),
                context.getInt(context.getColumnIndex("MediaSize")),
                context.getInt(context.getColumnIndex("MediaStreamingType")),
                context.getInt(context.getColumnIndex("ThreadType")),
                context.getInt(context.getColumnIndex("MediaUploadStatus")),
                context.getString(context.getColumnIndex("MediaURL")),
                context.getLong(context.getColumnIndex("MediaDuration")),
                context.getString(context.getColumnIndex("MsgFromDID")),
                context.getInt(context.getColumnIndex("ChatDeleteType")),
                context.getString(context.getColumnIndex("ChatDeleteBy")),
                context.getString(context.getColumnIndex("ShareLocationLatitude")),
                context.getString(context.getColumnIndex("ShareLocationLongitude")));

        context.close();
        if (chatAdapter != null) {
            int msgIndex = 0;
            // Every adapter item is scanned and not just the first match, so duplicate entries
            // with the same uid all get replaced.
            while (msgIndex < chatAdapter.getCount()) {
                ChatMessage adapterItem = (ChatMessage) chatAdapter.getItem(msgIndex);
                if (adapterItem.messageUid.equals(newMessage.messageUid)) {
                    chatAdapter.replaceMessage(newMessage);
                    // For a row that is off screen, getListItemView returns a newly built view
                    // that is not attached to the list. Changes to it do not show, and the
                    // replaced adapter item covers that row when it is next drawn.
                    View vList = getListItemView(msgIndex, messageList);
                    IconTextView kastDeleteView = (IconTextView) vList.findViewById(R.id.deletemsg);
                    // Delete types 1 and 3 are labelled as admin deletions and type 2 names the
                    // deleter. Text messages (mediaType 0) hide their text view, while media
                    // messages hide every player view.
                    if (deletetype == 1 || deletetype == 3) {
                        kastDeleteView.setVisibility(View.VISIBLE);

                        if (newMessage.mediaType == 0) {
                            vList.findViewById(R.id.cp_msgtext).setVisibility(View.GONE);
                        } else {
                            vList.findViewById(R.id.audio_player).setVisibility(View.GONE);
                            vList.findViewById(R.id.cp_msg_mediaplayer).setVisibility(View.GONE);
                            vList.findViewById(R.id.image_player).setVisibility(View.GONE);
                            vList.findViewById(R.id.pdf_player).setVisibility(View.GONE);
                        }
                        kastDeleteView.setText("{fa-ban} Deleted by admin");


                    } else if (deletetype == 2) {
                        kastDeleteView.setVisibility(View.VISIBLE);

                        if (newMessage.mediaType == 0) {
                            vList.findViewById(R.id.cp_msgtext).setVisibility(View.GONE);
                        } else {
                            vList.findViewById(R.id.audio_player).setVisibility(View.GONE);
                            vList.findViewById(R.id.cp_msg_mediaplayer).setVisibility(View.GONE);
                            vList.findViewById(R.id.image_player).setVisibility(View.GONE);
                            vList.findViewById(R.id.pdf_player).setVisibility(View.GONE);
                        }
                        kastDeleteView.setText("{fa-ban} Deleted by " + deleteby);

                    }
                }
                msgIndex = msgIndex + 1;
            }
        }
    }

    /**
     * Always clears the selection and refills chatMessages. With loadlistview true it builds a new
     * adapter and attaches the click, long-click and scroll listeners again, so the list's scroll
     * position starts over.
     */
    public void reloadMessages(boolean loadlistview) {
        messages = null;
        if (chatAdapter != null) {
            chatAdapter.clearSelection();
        }

        loadMessages();


        if (loadlistview) {
            messageList = (ListView) findViewById(R.id.chat_msglist);
            messageList.setEmptyView(findViewById(android.R.id.empty));
            chatAdapter = new ChatAdapter(this, chatMessages);
            chatAdapter.activity = this;
            messageList.setAdapter(chatAdapter);

            messageList.setOnItemClickListener(
                    new KastChatItemClickListener(this));
            messageList.setLongClickable(true);
            messageList.setOnItemLongClickListener(
                    new KastChatItemLongClickListener(this));
            messageList.setOnScrollListener(new KastChatScrollListener(this));


        }
    }

    /**
     * Shared files are copied into private storage first. An empty path means the copy failed or
     * the name could not be resolved, and copyToLocalFile has already shown a toast in the name
     * case.
     */
    void openPdfEditor(Intent intent) {
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (fileUri != null) {


            String filepath = copyToLocalFile(fileUri);
            if (filepath.isEmpty()) {
                return;
            }

            String replyFrom = messageReplyFrom;

            Intent i2n = new Intent(self, ChatPDFEditorActivity.class);
            i2n.putExtra("selectedmedia", filepath);
            i2n.putExtra("kastid", kastId);
            i2n.putExtra("threadid", threadId);
            i2n.putExtra("threadtype", threadType);
            i2n.putExtra("serverchannelid", channelServerId);
            i2n.putExtra("pthreadid", parentThreadId);
            i2n.putExtra("serverkastid", serverKastId);
            i2n.putExtra("onetoonedestdid", oneToOneDestId);
            i2n.putExtra("channelID", channelId);
            i2n.putExtra("requestFrom", "Chat");
            i2n.putExtra("messagereplyfrom", replyFrom);
            i2n.putExtra("messagereplytext", messageReplyText);
            i2n.putExtra("messagereplyid", messageReplyId);
            i2n.putExtra("messagereplytype", messageReplyType);
            startActivityForResult(i2n, 5);
        }
    }

    /**
     * When both are present the subject is placed on its own line above the text. A share with no
     * text leaves the compose box untouched.
     */
    void setSharedText(Intent intent) {
        String subject = intent.getStringExtra(android.content.Intent.EXTRA_SUBJECT);
        String shareText = intent.getStringExtra(android.content.Intent.EXTRA_TEXT);

        if (shareText != null) {
            if (subject != null) {
                shareText = subject + '\n' + shareText;
            }

            EditText chatText = (EditText) findViewById(R.id.chat_msg);
            chatText.setText(shareText);
        }
    }

    /**
     * Same flow as the PDF and audio paths: copy into private storage, stop on an empty path, then
     * open the video editor with the thread and reply extras.
     */
    void openVideoEditor(Intent intent) {
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (fileUri != null) {


            String fPath = copyToLocalFile(fileUri);
            if (fPath.isEmpty()) {
                return;
            }

            String replyFrom = messageReplyFrom;
            Intent i2n = new Intent(self, ChatVideoEditorActivity.class);
            i2n.putExtra("selectedmedia", fPath);
            i2n.putExtra("kastid", kastId);
            i2n.putExtra("threadid", threadId);
            i2n.putExtra("threadtype", threadType);
            i2n.putExtra("serverchannelid", channelServerId);
            i2n.putExtra("pthreadid", parentThreadId);
            i2n.putExtra("serverkastid", serverKastId);
            i2n.putExtra("channelID", channelId);
            i2n.putExtra("requestFrom", "Chat");
            i2n.putExtra("messagereplyfrom", replyFrom);
            i2n.putExtra("messagereplytext", messageReplyText);
            i2n.putExtra("messagereplyid", messageReplyId);
            i2n.putExtra("messagereplytype", messageReplyType);
            startActivityForResult(i2n, 5);

        }


    }

    /**
     * Creates LK and then LK/imageprocesser one level at a time, since mkdir makes only the last
     * folder. The image is scaled by MediaHelper before cropping. The crop output is named after
     * the current milliseconds, and onCropResult later extracts that name from the output URI.
     */
    private void cropImage(Uri uri) {
        File newfile = new File(self.getFilesDir() + "/LK");
        if (!newfile.exists()) {
            newfile.mkdir();
        }
        newfile = new File(self.getFilesDir() + "/LK/imageprocesser");
        if (!newfile.exists()) {
            newfile.mkdir();
        }
        Uri outputUri = Uri.fromFile(new File(getFilesDir() + "/LK/imageprocesser", Long.toString(System.currentTimeMillis())));
        Uri scaledUri = new MediaHelper(self).processImageForUpload(uri, false);

        try
        {
            Crop.of(scaledUri, outputUri).start(this);
        }
        catch (Exception e)
        {
            e.getMessage();
        }
    }

    /**
     * A new message is appended to the adapter. A status change on one of the user's own messages
     * patches its delivery icon and time in place. Status changes on other people's messages
     * change nothing on screen. With no adapter yet, the whole list is rebuilt instead.
     */
    void onMessageStatusChanged(String messageUid, boolean isNewMessage) {
        MessageSender dbHelper = new MessageSender(AppContext.instance);
        Cursor cursor = dbHelper.getMessageCursorByUid(messageUid);
        if (!cursor.moveToFirst())
            return;

        ChatMessage newMessage = new ChatMessage(
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getLong(cursor.getColumnIndex("PThreadID")),
                cursor.getInt(cursor.getColumnIndex("MessageContentType")),
                cursor.getString(cursor.getColumnIndex("MessageContent")),
                cursor.getString(cursor.getColumnIndex("MessageReplyFrom")),
                cursor.getString(cursor.getColumnIndex("MessageReplyText")),
                cursor.getString(cursor.getColumnIndex("MessageReplyId")),
                cursor.getInt(cursor.getColumnIndex("MessageTextType")),
                cursor.getInt(cursor.getColumnIndex("ReplyMediaDownloadStatus")),
                cursor.getString(cursor.getColumnIndex("MsgFromName")),
                cursor.getString(cursor.getColumnIndex("MsgFromNo")),
                cursor.getString(cursor.getColumnIndex("MsgFromPhoto")),
                cursor.getString(cursor.getColumnIndex("CreatedDate")),
                cursor.getString(cursor.getColumnIndex("ReceivedDate")),
                cursor.getString(cursor.getColumnIndex("MediaPath")),
                cursor.getInt(cursor.getColumnIndex("FromUserType")),
                cursor.getInt(cursor.getColumnIndex("IsRead")),
                cursor.getString(cursor.getColumnIndex("MessageUID")),
                cursor.getInt(cursor.getColumnIndex("MessageDelveryStatus")),
                cursor.getInt(cursor.getColumnIndex("IsMyMsg")),
                cursor.getInt(cursor.getColumnIndex("SysMsgType")),
                cursor.getInt(cursor.getColumnIndex("MediaDLStatus")),
                cursor.getInt(cursor.getColumnIndex("IsPreviewMedia")),
                cursor.getInt(cursor.getColumnIndex("MediaSize")),
                cursor.getInt(cursor.getColumnIndex("MediaStreamingType")),
                cursor.getInt(cursor.getColumnIndex("ThreadType")),
                cursor.getInt(cursor.getColumnIndex("MediaUploadStatus")),
                cursor.getString(cursor.getColumnIndex("MediaURL")),
                cursor.getLong(cursor.getColumnIndex("MediaDuration")),
                cursor.getString(cursor.getColumnIndex("MsgFromDID")),
                cursor.getInt(cursor.getColumnIndex("ChatDeleteType")),
                cursor.getString(cursor.getColumnIndex("ChatDeleteBy")),
                cursor.getString(cursor.getColumnIndex("ShareLocationLatitude")),
                cursor.getString(cursor.getColumnIndex("ShareLocationLongitude")));

        cursor.close();

        if (chatAdapter != null) {
            if (isNewMessage) {
                chatAdapter.addMessage(newMessage);
                chatAdapter.notifyDataSetChanged();
            } else if (newMessage.fromMe == 1) {
                chatAdapter.replaceMessage(newMessage);
                int firstIndex = messageList.getFirstVisiblePosition();
                int currentIndex = 0;
                // Only rows currently on screen are scanned. Child i corresponds to adapter
                // position firstIndex + i, so with firstIndex 20 child 3 is message 23.
                while (currentIndex < messageList.getChildCount()) {
                    ChatMessage listItem = (ChatMessage) chatAdapter.getItem(firstIndex + currentIndex);
                    if (newMessage.messageUid.equals(listItem.messageUid)) {
                        View vList = messageList.getChildAt(currentIndex);
                        chatAdapter.notifyDataSetChanged();
                        IconTextView kastStatView = (IconTextView) vList.findViewById(R.id.cp_delvstatus);
                        kastStatView.setVisibility(View.VISIBLE);

                        // Status 0 shows not sent and 1 shows sent, both in semi-transparent
                        // black. Status 3 shows not delivered in red. Status 2 shows delivered and
                        // 4 shows read, both in green. Other values keep the icon's previous text.
                        switch (newMessage.deliveryStatus) {
                            case 0:
                                kastStatView.setText(getString(R.string.not_send_icon));
                                kastStatView.setTextColor(Color.parseColor("#66000000"));
                                break;

                            case 1:
                                kastStatView.setText(getString(R.string.send_icon));
                                kastStatView.setTextColor(Color.parseColor("#66000000"));
                                break;

                            case 3:
                                kastStatView.setText(getString(R.string.not_delivered_icon));
                                kastStatView.setTextColor(Color.RED);
                                break;

                            case 2:
                                kastStatView.setText(getString(R.string.delivered_icon));
                                kastStatView.setTextColor(Color.parseColor("#00EE00"));
                                break;

                            case 4:
                                kastStatView.setText(getString(R.string.read_by_user_icon));
                                kastStatView.setTextColor(Color.parseColor("#00EE00"));
                                break;

                        }
                        TextView iconTxtView = (TextView) vList.findViewById(R.id.cp_hrsago);
                        iconTxtView.setText(AppContext.instance.coreManager.formatMessageTime(newMessage.createdAt));


                    }
                    currentIndex = currentIndex + 1;


                }
            }
        } else {
            reloadMessages(true);
        }
    }

    /**
     * On API 10 and above the shared image is copied to a private file. Older versions read the
     * DATA column and fall back to the URI path when the cursor has no row.
     */
    void openImageEditor(Intent intent) {
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        String replyFrom = messageReplyFrom;

        if (fileUri != null) {
            if (Build.VERSION.SDK_INT >= 10) {
                String filepath = copyToLocalFile(fileUri);


                Intent i2n = new Intent(self, ChatImageEditorActivity.class);
                i2n.putExtra("selectedmedia", filepath);
                i2n.putExtra("kastid", kastId);
                i2n.putExtra("threadid", threadId);
                i2n.putExtra("threadtype", threadType);
                i2n.putExtra("serverchannelid", channelServerId);
                i2n.putExtra("pthreadid", parentThreadId);
                i2n.putExtra("serverkastid", serverKastId);
                i2n.putExtra("channelID", channelId);
                i2n.putExtra("requestFrom", "Chat");
                i2n.putExtra("messagereplyfrom", replyFrom);
                i2n.putExtra("messagereplytext", messageReplyText);
                i2n.putExtra("messagereplyid", messageReplyId);
                i2n.putExtra("messagereplytype", messageReplyType);
                startActivityForResult(i2n, 5);
            } else {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(fileUri, projection, null, null, null);
                String imagePath = "";
                if (cursor.moveToFirst()) {
                    int column_index = cursor
                            .getColumnIndex(projection[0]);
                    imagePath = cursor.getString(column_index);

                } else {
                    imagePath = fileUri.getPath();
                }


                cursor.close();

                Intent i2n = new Intent(self, ChatImageEditorActivity.class);
                i2n.putExtra("selectedmedia", imagePath);
                i2n.putExtra("kastid", kastId);
                i2n.putExtra("threadid", threadId);
                i2n.putExtra("threadtype", threadType);
                i2n.putExtra("serverchannelid", channelServerId);
                i2n.putExtra("pthreadid", parentThreadId);
                i2n.putExtra("serverkastid", serverKastId);
                i2n.putExtra("channelID", channelId);
                i2n.putExtra("requestFrom", "Chat");
                i2n.putExtra("messagereplyfrom", replyFrom);
                i2n.putExtra("messagereplytext", messageReplyText);
                i2n.putExtra("messagereplyid", messageReplyId);
                i2n.putExtra("messagereplytype", messageReplyType);
                startActivityForResult(i2n, 5);
            }

        }
    }

    /**
     * Returns the helper's ensurePermission result for storage (103, only on API 16 and above),
     * location (104) and camera (105). Any other code, or storage below API 16, returns true at
     * once. The matching request codes come back to onRequestPermissionsResult.
     */
    boolean checkPermission(int perm_id) {
        switch (perm_id) {
            case 103:
                if (Build.VERSION.SDK_INT >= 16) {
                    PermissionHelper phs = new PermissionHelper(self, Manifest.permission.READ_EXTERNAL_STORAGE, 103);
                    return phs.ensurePermission();
                }
                break;
            case 104:
                PermissionHelper phl = new PermissionHelper(self, Manifest.permission.ACCESS_FINE_LOCATION, 104);
                return phl.ensurePermission();
            case 105:
                PermissionHelper phc = new PermissionHelper(self, Manifest.permission.CAMERA, 105);
                return phc.ensurePermission();

        }

        return true;
    }

    /**
     * A null projection asks for all columns, and then the DATA column is read. Without a cursor
     * the URI path is returned. Any exception leaves the result as an empty string, which callers
     * treat as failure.
     */
    private String getFilePathFromUri(Uri uri) {
        String filePath = "";
        try {
            ContentResolver resolver = getContentResolver();
            String[] filePathColumn = null;
            Cursor imageCursor = resolver.query(uri, filePathColumn, null, null, null);
            if (imageCursor == null) {
                filePath = uri.getPath();
            } else {
                imageCursor.moveToFirst();
                int idx = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                filePath = imageCursor.getString(idx);
                imageCursor.close();
            }
        } catch (Exception ex) {

        }

        return filePath;
    }


    /**
     * Looks up an existing one-to-one thread with the sender by device id. If there is none, the
     * new chat starts with thread id 0, which loadOneToOneThread handles as not created yet. The
     * sender is saved as a one-to-one user first, then a new instance of this activity opens with
     * threadtype 5.
     */
    public void openOneToOneChat(ChatMessage msg) {

        Cursor threadCursor;
        long oneToOneThreadId = 0;
        int oneToOneStatus = 0;
        MessageSender kdh = new MessageSender(this);
        threadCursor = kdh.getOneToOneThreadByDid(msg.fromDid);
        if (threadCursor.getCount() != 0) {

            threadCursor.moveToFirst();
            oneToOneStatus = threadCursor.getInt(threadCursor.getColumnIndex("ChatThreadOneToOneStatus"));
            oneToOneThreadId = threadCursor.getLong(threadCursor.getColumnIndex("_id"));

        }


        threadCursor.close();

        new MessageSender(this).saveOneToOneUser(msg.fromDid,
                msg.creatorName, msg.creatorPhone, msg.creatorPhotoUrl);
        Intent kastChatIntent = new Intent(getApplicationContext(), KastChatActivity.class);
        kastChatIntent.putExtra("pthreadid", oneToOneThreadId);
        kastChatIntent.putExtra("kastid", 0);
        kastChatIntent.putExtra("title", (msg.creatorName));

        kastChatIntent.putExtra("channelid", 0);
        kastChatIntent.putExtra("onetoonedestdid", msg.fromDid);
        // Only an accepted chat (status 2) shows the full number in the subtitle. Every other
        // status, including no thread yet, uses the same masking as loadOneToOneThread.
        if (oneToOneStatus != 2) {

            String phoneNo = msg.creatorPhone;

            String stars = phoneNo.substring(4, phoneNo.length() - 2);

            String starsreplace = stars.replaceAll("[[a-z][0-9]]", "X");

            String displaynumber = phoneNo.substring(0, 4) + starsreplace + phoneNo.substring(phoneNo.length() - 2, msg.creatorPhone.length());

            kastChatIntent.putExtra("titlesub", displaynumber);
        } else {
            kastChatIntent.putExtra("titlesub", msg.creatorPhone);
        }
        kastChatIntent.putExtra("threadtype", 5);


        startActivity(kastChatIntent);

    }

    /**
     * The copy is named by the current milliseconds plus the URI's last path segment. A segment
     * with no dot, such as a numeric media id, has no extension, so the real file path is looked
     * up and its file name used instead. If that lookup fails, a toast is shown and "" is
     * returned.
     */
    private String copyToLocalFile(Uri fileUri) {
        String filePath = fileUri.getPath();
        String[] pathColumns = filePath.split("/");
        // For example, a last segment of photo.jpg gives <millis>photo.jpg, while a last segment
        // of 42 gives <millis>42, which has no dot and triggers the lookup below.
        String fileName = System.currentTimeMillis() + pathColumns[pathColumns.length - 1];


        if (!fileName.contains(".")) {

            String originalPath = getFilePathFromUri(fileUri);
            if (originalPath.isEmpty()) {
                appToaster.showToast(getString(R.string.toast_mediaformatnot), Toast.LENGTH_SHORT);
                return "";
            }

            pathColumns = originalPath.split("/");
            fileName = System.currentTimeMillis() + pathColumns[pathColumns.length - 1];
        }


        // Every shared file lands in the same LK/imageprocesser folder used for crops. Only the
        // millisecond prefix keeps two copies of the same name apart.
        String destFile = getApplicationContext().getFilesDir() + "/LK/imageprocesser/" + fileName;

        try {
            File destDir = new File(getApplicationContext().getFilesDir() + "/LK/imageprocesser");
            if (!destDir.exists()) {
                destDir.mkdir();
            }
            ContentResolver cR = getContentResolver();

            InputStream inputStream = cR.openInputStream(fileUri);
            File outputFile = new File(destFile);


            if (copyStreamToFile(inputStream, outputFile)) {
                return destFile;
            } else {
                return "";
            }
        } catch (Exception ex) {

        }

        return "";
    }

    /**
     * Selection mode is cleared at once. The actual send goes to the main looper through a new
     * Handler, so it runs after the current event has finished. The media popup is then hidden.
     */
    public void postDeferredMessage(final String smsno, final String smstxt, String cname, String smsDid, final int threadType) {

        updateToolbar();
        new Handler().post(new KastChatSendMessageRunnable(this, smsno, smsDid, smstxt, cname, threadType));
        hideMediaPopup();


    }


    private void onCropResult(int resultCode, final Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // Splitting the crop output URI on "/LK/imageprocesser/" leaves the file name as the
            // last piece. The absolute path is then rebuilt under getFilesDir, turning the file
            // URI back into a plain path for the editor.
            String[] splitPath = Crop.getOutput(result).toString().split("/LK/imageprocesser/");
            String selectedFileName = splitPath[splitPath.length - 1];

            String selectedMediaPath = getFilesDir() + "/LK/imageprocesser/" + selectedFileName;
            String replyFrom = messageReplyFrom;

            Intent i2n = new Intent(self, ChatImageEditorActivity.class);
            i2n.putExtra("selectedmedia", selectedMediaPath);
            i2n.putExtra("kastid", kastId);
            i2n.putExtra("threadid", threadId);
            i2n.putExtra("threadtype", threadType);
            i2n.putExtra("pthreadid", parentThreadId);
            i2n.putExtra("serverkastid", serverKastId);
            i2n.putExtra("channelID", channelId);
            i2n.putExtra("onetoonedestdid", oneToOneDestId);
            i2n.putExtra("requestFrom", "Chat");
            i2n.putExtra("messagereplyfrom", replyFrom);
            i2n.putExtra("messagereplytext", messageReplyText);
            i2n.putExtra("messagereplyid", messageReplyId);
            i2n.putExtra("messagereplytype", messageReplyType);
            startActivityForResult(i2n, 5);
        }
    }


    /**
     * Handles shared audio the same way as video and PDF: copy to private storage, stop on an
     * empty path, then open the audio editor.
     */
    void openAudioEditor(Intent intent) {
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (fileUri != null) {


            String fPath = copyToLocalFile(fileUri);
            if (fPath.isEmpty()) {
                return;
            }

            String replyFrom = messageReplyFrom;
            Intent i2n = new Intent(self, ChatAudioEditorActivity.class);
            i2n.putExtra("selectedmedia", fPath);
            i2n.putExtra("kastid", kastId);
            i2n.putExtra("threadid", threadId);
            i2n.putExtra("threadtype", threadType);
            i2n.putExtra("serverchannelid", channelServerId);
            i2n.putExtra("pthreadid", parentThreadId);
            i2n.putExtra("serverkastid", serverKastId);
            i2n.putExtra("channelID", channelId);
            i2n.putExtra("requestFrom", "Chat");
            i2n.putExtra("messagereplyfrom", replyFrom);
            i2n.putExtra("messagereplytext", messageReplyText);
            i2n.putExtra("messagereplyid", messageReplyId);
            i2n.putExtra("messagereplytype", messageReplyType);
            startActivityForResult(i2n, 5);

        }

    }

    /**
     * Saves the new status on the thread and inserts a local system message (SysMsgType 3, from
     * the user, delivery status 2) so the decision appears in the conversation. It then queues an
     * mtype 34 command to the other side and re-reads the thread row to refresh threadId and
     * oneToOneStatus.
     */
    public void sendPrivateChatResponse(int status) {
        oneToOneStatus = status;
        String statusCmd = AppContext.instance.coreManager.getCurrentUtcTime();
        new MessageSender(self).setThreadOneToOneStatus(parentThreadId, status);
        String messageUid = System.currentTimeMillis() + "_" + AppContext.instance.coreManager.deviceId;

        ContentValues values = new ContentValues();
        values.put("PThreadID", parentThreadId);
        values.put("MessageContentType", 0);

        int msgType = 1;


        // Status 0 sends request text with reply type 1, 2 sends acceptance with type 2, and 3
        // sends refusal with type 3. Any other status leaves MessageContent unset and keeps type
        // 1.
        if (status == 0) {
            values.put("MessageContent", getString(R.string.pvtchatreq));

            msgType = 1;
        } else if (status == 2) {
            values.put("MessageContent", getString(R.string.pvtchatreqaccept));
            msgType = 2;
        } else if (status == 3) {
            values.put("MessageContent", getString(R.string.pvtchatreqnotacepting));
            msgType = 3;
        }

        values.put("MsgFromName", AppContext.instance.coreManager.getDisplayName());
        values.put("MsgFromNo", AppContext.instance.coreManager.mobileNo);
        values.put("MsgFromPhoto", AppContext.instance.coreManager.profilePhotoUrl);
        values.put("CreatedDate", statusCmd);
        values.put("IsRead", 0);
        values.put("FromUserType", 0);
        values.put("MediaStreamingType", 0);
        values.put("MediaSize", 1);
        values.put("MessageUID", messageUid);
        values.put("MessageDelveryStatus", 2);
        values.put("SysMsgType", 3);
        values.put("IsMyMsg", 1);
        values.put("MsgFromDID", AppContext.instance.coreManager.deviceId);
        MessageSender kdh = new MessageSender(this);
        kdh.getWritableDatabase().insert("LK_ChatMessage", null, values);


        // The display name is HTML-encoded because it is placed directly inside the XML. The
        // mobile number is sent with a leading "+".
        String statusXml = "<lkkast><mtype>34</mtype>" +
                "<ctid>" + AppContext.instance.coreManager.deviceId + "</ctid>" +
                "<cmrto>" + threadId + "</cmrto>" +
                "<cmrtp>" + msgType + "</cmrtp>" +
                "<cmfn>" + TextUtils.htmlEncode(AppContext.instance.coreManager.getDisplayName()) + "</cmfn>" +
                "<cmfp>+" + AppContext.instance.coreManager.mobileNo + "</cmfp>" +
                "<cmfu>" + AppContext.instance.coreManager.profilePhotoUrl + "</cmfu>" +
                "<cmdid>" + AppContext.instance.coreManager.deviceId + "</cmdid>" +
                "<cmuid>" + messageUid + "</cmuid>" +
                "<cmdt>" + statusCmd + "</cmdt></lkkast>";
        DataStore AppSession = AppContext.instance.coreManager;
        // Queued under threadId as its key, with false as the fourth argument, unlike the
        // read-receipt and delete commands, which pass true.
        AppSession.queueOutgoingMessage(statusXml, 34, threadId, false, "");
        Cursor threadCursor;
        threadCursor = kdh.getOneToOneThreadCursor(parentThreadId);
        threadCursor.moveToFirst();
        threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));
        oneToOneStatus = threadCursor.getInt(threadCursor.getColumnIndex("ChatThreadOneToOneStatus"));

        String senderno = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorNo"));
        String senderdid = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorDID"));
        String sendername = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorName"));
        String senderphoto = threadCursor.getString(threadCursor.getColumnIndex("ThreadPhotoURL"));


        if (status == 2) {

            kdh.updateOneToOneUser(senderdid, sendername,
                    senderno, senderphoto, 0);
        } else {

            kdh.updateOneToOneUser(senderdid, sendername,
                    senderno, senderphoto, 0);
        }

        threadCursor.close();


        // Runs last so the block and request-private-chat menu items match the status just re-read
        // from the database.
        updateMenuVisibility();
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1. Both streams are closed only after a copy
     * that finishes; any exception returns false.
     */
    private boolean copyStreamToFile(InputStream inputStream, File outputFile) {
        try {
            OutputStream out = new FileOutputStream(outputFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            inputStream.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Only resolves the content URI to a file path through VideoPathResolver. No transcoding
     * happens in this method.
     */
    public String compressVideo(Uri contentUri) {
        String selectedVideoPath = VideoPathResolver.resolvePath(this, contentUri);
        return  selectedVideoPath;
    }

    /**
     * Visible rows are reused: with first visible position 10 and 5 children, lastPos is 14, so
     * index 12 returns child 2. Index 20 is off screen and gets a new view from the adapter that
     * is not attached to the list. Index -1 returns null.
     */
    public View getListItemView(int index, ListView listView) {

        int firstPos = listView.getFirstVisiblePosition();
        int wantedChild = index - firstPos;

        int lastPos = listView.getChildCount() + firstPos - 1;
        if (index != -1) {
            if (index >= firstPos && index <= lastPos) {
                return listView.getChildAt(wantedChild);
            } else {
                ListAdapter adapter = listView.getAdapter();
                return adapter.getView(index, null, listView);
            }
        }
        return null;
    }
}
