/*
 * Lets the user confirm one picked video, compress it and send it. onCreate reads the target
 * thread, kast, channel, recipient and reply details from the intent. compressAndSend hands a
 * cache copy to VideoCompressionListener. sendVideo then sends compressedPath, either directly or
 * after the user accepts the dialog from showSizeWarning. A send either uploads a type-2 kast
 * comment or stores a local chat message and copies the file into the app's chat folder. The
 * static helpers valueOrEmpty, kastCommentRequest, insertChatMedia and copyToChatFolder are also
 * used by the audio editor.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.MediaHelper;
import com.lanlatro.ufaconnect.videocompression.VideoCompressor;
import com.lanlatro.ufaconnect.views.MediaItemView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.feed.ChatMessage;
import app.kast.core.net.request.ServerRequest;

/**
 * Compresses a picked video and sends it, either as a chat message (extras as for
 * ChatImageEditorActivity) or, with "kastcomment", as a comment on the kast "kastid". A sent chat
 * message ends the screen with result code 5 and the thread id in "pthreadid".
 */
public class ChatVideoEditorActivity extends BaseActivity {

    String mediaPath = "";
    /**
     * compressedPath is what sendVideo sends. pendingCompressedPath holds a result that waits for
     * the user's answer in showSizeWarning and is copied over only on "yes".
     */
    String compressedPath = "";
    String pendingCompressedPath = "";
    boolean isCompressed = false;
    /**
     * Shown in showSizeWarning as a number of megabytes.
     */
    long videoSize = 0;
    ProgressDialog progressDialog;

    long kastId;
    long channelId;
    int threadType;
    /**
     * 0 means there is no thread yet; insertChatMedia creates one on the first send.
     */
    long pThreadId;
    String destDid;
    String replyFrom = "", replyText = "", replyId = "";
    int replyType;
    boolean isKastComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_video_editor);

        // The screenshot setting marks the window secure, keeping it out of screenshots and
        // recordings; the flag needs API 11 or later.
        if (AppSettings.screenshotDisabled == 1 && android.os.Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Intent intent = getIntent();
        mediaPath = intent.getStringExtra("selectedmedia");
        // A missing extra becomes the empty path, so File(mediaPath) below and the size check
        // never receive null.
        if (mediaPath == null) {
            mediaPath = "";
        }
        kastId = intent.getLongExtra("kastid", 0);
        threadType = intent.getIntExtra("threadtype", 0);
        pThreadId = intent.getLongExtra("pthreadid", 0);
        channelId = intent.getLongExtra("channelID", 0);
        destDid = intent.getStringExtra("onetoonedestdid");
        replyFrom = valueOrEmpty(intent.getStringExtra("messagereplyfrom"));
        replyText = valueOrEmpty(intent.getStringExtra("messagereplytext"));
        replyId = valueOrEmpty(intent.getStringExtra("messagereplyid"));
        replyType = intent.getIntExtra("messagereplytype", 0);
        isKastComment = intent.getBooleanExtra("kastcomment", false);

        // The compression progress views start out hidden.
        findViewById(R.id.cprogress).setVisibility(View.GONE);
        findViewById(R.id.cmpress_status).setVisibility(View.GONE);
        findViewById(R.id.progressprcent).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.file_Name)).setText(new File(mediaPath).getName());

        findViewById(R.id.video_editor_send).setOnClickListener(new ChatVideoEditorClickListener(this));
        findViewById(R.id.video_editor_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditor(false);
            }
        });
    }

    /**
     * Shared with ChatAudioEditorActivity to turn absent string extras into empty strings.
     */
    static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }

    /** Compresses into the cache; VideoCompressionListener sends the result. */
    void compressAndSend() {
        // A time-stamped name in the cache directory gives each attempt its own file, such as
        // "video_<millis>.mp4".
        compressedPath = new File(getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        VideoCompressor.compressVideo(mediaPath, compressedPath, new VideoCompressionListener(this));
    }

    /** The file must exist and be at most 16 MB. */
    boolean validateMedia() {
        return AudioEditorActivity.checkMediaFile(this, mediaPath);
    }

    /** The compressed video is still over 16 MB: the user decides whether to send it anyway. */
    void showSizeWarning(String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        // A videoSize of 21, for example, gives "The video is 21 MB after compression. Send it
        // anyway?".
        builder.setMessage("The video is " + videoSize + " MB after compression. Send it anyway?");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // sendVideo reads compressedPath, so the pending result has to be moved there
                // first. "No" only closes the dialog and sends nothing.
                compressedPath = pendingCompressedPath;
                sendVideo();
            }
        });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.create().show();
    }

    /** Sends compressedPath as a chat message or a kast comment. */
    void sendVideo() {
        if (isKastComment) {
            // Comment type 2 marks a video. The upload outcome goes to ChatVideoUploadListener,
            // and the screen stays open here.
            try {
                new ServerRequest(getApplicationContext(), false, kastCommentRequest(kastId, 2), new File(compressedPath), new ChatVideoUploadListener(this)).execute();
            } catch (JSONException ignored) {
            }
            return;
        }
        // The message and its copy use the extension "mp4", matching the compressor's output name.
        ChatMessage message = insertChatMedia(this, compressedPath, 2, "mp4");
        // pThreadId is updated from the stored message before finishEditor puts it into the
        // result.
        pThreadId = message.chatId;
        new MediaHelper(this).loadVideoRow(message, (MediaItemView) null);
        finishEditor(true);
    }

    /** The "CommentsInsertKastComments" request for a media comment (comment type 2 video, 3 audio) by this user. */
    static String kastCommentRequest(long kastId, int commentType) throws JSONException {
        // Produces {"_mob_command":"CommentsInsertKastComments","MobParam":{...}}. The comment
        // content is empty, because the media travels with the request as a file.
        JSONObject param = new JSONObject();
        param.put("commenttype", commentType);
        param.put("kastid", kastId);
        param.put("commentedbytype", 1);
        param.put("commentedby", AppContext.instance.coreManager.userId);
        param.put("parentid", 0);
        param.put("commentcontent", "");
        JSONObject request = new JSONObject();
        request.put("_mob_command", "CommentsInsertKastComments");
        request.put("MobParam", param);
        return request.toString();
    }

    /**
     * Stores a media chat message for this screen's thread (creating the thread first when there
     * is none), copies the file under the message id into LK/Chat/THREAD and reads the stored row
     * back.
     */
    static ChatMessage insertChatMedia(ChatVideoEditorActivity a, String path, int contentType, String extension) {
        // Convenience form that takes the thread, kast, channel, recipient and reply details from
        // the screen's own fields.
        return insertChatMedia(a, a.pThreadId, a.kastId, a.channelId, a.destDid, a.threadType,
                a.replyFrom, a.replyText, a.replyId, a.replyType, path, contentType, extension);
    }

    static ChatMessage insertChatMedia(BaseActivity activity, long threadId, long kastId, long channelId, String destDid, int threadType,
                                       String replyFrom, String replyText, String replyId, int replyType,
                                       String path, int contentType, String extension) {
        MessageSender db = new MessageSender(activity);
        // Without a thread id, a thread is created first, and its id is then used for the message
        // and for the chat folder.
        if (threadId == 0) {
            threadId = db.insertChatThread(kastId, channelId, destDid, threadType);
        }
        // A unique message id made from the current time and the user id, such as "<millis>_42"
        // for user 42.
        String uid = System.currentTimeMillis() + "_" + AppContext.instance.coreManager.userId;
        // The row is inserted before the file is copied, because the stored file name is built
        // from the new message id.
        long messageId = db.insertChatMessage(threadId, new File(path).getName(), contentType, 2, 0, uid, 0, "", "",
                replyFrom, replyText, replyId, replyType, "", "");
        // Message id 57 with "mp4" gives "57.mp4" under LK/Chat/<threadId>.
        String fileName = messageId + "." + extension;
        long size = copyToChatFolder(activity, path, threadId, fileName);
        // The row is updated with the file name and the copied size, which is 0 if the copy
        // failed.
        db.updateMediaFile(fileName, size, messageId);

        Cursor c = db.getMessageCursor(messageId);
        // Reads the stored row column by column into a ChatMessage, so the message carries the
        // values the database holds rather than the ones passed in.
        ChatMessage message = new ChatMessage(c.getInt(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex("PThreadID")), c.getInt(c.getColumnIndex("MessageContentType")), c.getString(c.getColumnIndex("MessageContent")), c.getString(c.getColumnIndex("MessageReplyFrom")), c.getString(c.getColumnIndex("MessageReplyText")), c.getString(c.getColumnIndex("MessageReplyId")), c.getInt(c.getColumnIndex("MessageTextType")), c.getInt(c.getColumnIndex("ReplyMediaDownloadStatus")), c.getString(c.getColumnIndex("MsgFromName")), c.getString(c.getColumnIndex("MsgFromNo")), c.getString(c.getColumnIndex("MsgFromPhoto")), c.getString(c.getColumnIndex("CreatedDate")), c.getString(c.getColumnIndex("ReceivedDate")), c.getString(c.getColumnIndex("MediaPath")), c.getInt(c.getColumnIndex("FromUserType")), c.getInt(c.getColumnIndex("IsRead")), c.getString(c.getColumnIndex("MessageUID")), c.getInt(c.getColumnIndex("MessageDelveryStatus")), c.getInt(c.getColumnIndex("IsMyMsg")), c.getInt(c.getColumnIndex("SysMsgType")), c.getInt(c.getColumnIndex("MediaDLStatus")), c.getInt(c.getColumnIndex("IsPreviewMedia")), c.getInt(c.getColumnIndex("MediaSize")), c.getInt(c.getColumnIndex("MediaStreamingType")), c.getInt(c.getColumnIndex("ThreadType")), c.getInt(c.getColumnIndex("MediaUploadStatus")), c.getString(c.getColumnIndex("MediaURL")), c.getLong(c.getColumnIndex("MediaDuration")), c.getString(c.getColumnIndex("MsgFromDID")), c.getInt(c.getColumnIndex("ChatDeleteType")), c.getString(c.getColumnIndex("ChatDeleteBy")), c.getString(c.getColumnIndex("ShareLocationLatitude")), c.getString(c.getColumnIndex("ShareLocationLongitude")));
        // The cursor is closed here, once the row has been read.
        c.close();
        return message;
    }

    /** Returns the copied size, 0 when the copy failed. */
    static long copyToChatFolder(BaseActivity activity, String source, long threadId, String fileName) {
        // Each thread has its own folder in app-private storage; mkdirs does nothing when the
        // folder already exists.
        File dir = new File(activity.getFilesDir(), "LK/Chat/" + threadId);
        dir.mkdirs();
        File target = new File(dir, fileName);
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop; each pass copies up to
            // 8 KB.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // The size reported is that of the written copy, measured after both streams are
            // closed.
            return target.length();
        } catch (Exception e) {
            // Any I/O failure, such as a missing source file, gives 0 instead of an exception.
            return 0;
        }
    }

    void finishEditor(boolean sent) {
        // A compression still running stops at its next progress step.
        isCompressed = false;
        // Result code 5 and "pthreadid" are set only after a send; cancel and back finish without
        // a result.
        if (sent) {
            Intent result = new Intent();
            result.putExtra("pthreadid", pThreadId);
            setResult(5, result);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishEditor(false);
    }
}
