/*
 * Upload listener that records each stage in message.uploadStatus and in the stored chat sync
 * status through MessageSender, updates the row's views when they exist, and on a successful
 * response queues the outgoing chat XML through AppContext's coreManager. onStart marks uploading,
 * onProgress touches only views, and both onResponse and onError end in finish, which sets the
 * final status and button state.
 */
package com.lanlatro.ufaconnect.utils;

import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.activities.KastChatSendListener;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.views.LKDonutProgress;

import org.json.JSONObject;

import app.feed.ChatMessage;
import app.kast.core.net.callback.ImageUploadCallback;

/**
 * Follows the upload of a chat message's media file (MediaHelper.uploadMedia). The row's views are
 * optional: without them only the message and its stored sync status change. Upload status 1 is
 * uploading, 2 done and 3 failed (the upload button shows again). Once uploaded, the chat message
 * that carries the file is sent.
 */
class MediaUploadCallback implements ImageUploadCallback {
    final MediaHelper owner;
    final ChatMessage message;
    final ProgressBar loadingBar;
    final IconTextView cancelUpload;
    final LKDonutProgress mediaProgress;
    final IconTextView mediaUpload;
    final int pushDataType;
    final Button mediaPlayButton;
    final long serverKastId;
    final long serverChannelId;

    MediaUploadCallback(MediaHelper owner, ChatMessage message, ProgressBar loadingBar, IconTextView cancelUpload,
                        LKDonutProgress mediaProgress, IconTextView mediaUpload, int pushDataType, Button mediaPlayButton,
                        long serverKastId, long serverChannelId) {
        this.owner = owner;
        this.message = message;
        this.loadingBar = loadingBar;
        this.cancelUpload = cancelUpload;
        this.mediaProgress = mediaProgress;
        this.mediaUpload = mediaUpload;
        this.pushDataType = pushDataType;
        this.mediaPlayButton = mediaPlayButton;
        this.serverKastId = serverKastId;
        this.serverChannelId = serverChannelId;
    }

    @Override
    public void onStart() {
        message.uploadStatus = 1;
        new MessageSender(owner.context).setChatSyncStatus(message.id, 1);
        // Only loadingBar is tested, so a caller that passes it must pass mediaUpload and
        // cancelUpload too.
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
            mediaUpload.setVisibility(View.GONE);
            cancelUpload.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(String command, long bytesWritten, long totalSize) {
        // Guarded on mediaProgress but also uses loadingBar, so both come together. Multiplying
        // before dividing keeps precision: 256000 of 1024000 bytes gives 25; a zero total is
        // skipped rather than divided by.
        if (mediaProgress != null && totalSize > 0) {
            loadingBar.setVisibility(View.GONE);
            mediaProgress.setVisibility(View.VISIBLE);
            mediaProgress.setMax(100);
            mediaProgress.setProgress((int) (bytesWritten * 100 / totalSize));
        }
    }

    @Override
    public void onResponse(String command, JSONObject response, String arg) {
        // optInt gives 0 for a missing field, so a response without status_value counts as a
        // failure.
        boolean uploaded = response.optInt("status_value") == 1;
        if (uploaded) {
            // Sent before finish stores status 2; when no thread row is found nothing is queued,
            // yet the message is still marked uploaded.
            send(response.optString("data"));
        }
        finish(uploaded);
    }

    /** The message that carries the uploaded file (its address, size and any location) goes to the thread. */
    private void send(String url) {
        Cursor thread = new MessageSender(owner.context).getChatThread(message.chatId);
        if (thread.moveToFirst()) {
            String threadId = thread.getString(thread.getColumnIndex("ThreadID"));
            int threadType = thread.getInt(thread.getColumnIndex("ThreadType"));
            // Null coordinates become empty tags: url U, size 2048 and no location give
            // <cmurl>U</cmurl><cms>2048</cms><cmlat></cmlat><cmlog></cmlog>.
            String media = "<cmurl>" + url + "</cmurl><cms>" + message.fileSize + "</cms>"
                    + "<cmlat>" + (message.latitude == null ? "" : message.latitude) + "</cmlat>"
                    + "<cmlog>" + (message.longitude == null ? "" : message.longitude) + "</cmlog>";
            // For thread type 5 the thread ID is also passed as the extra argument; other types
            // pass an empty string.
            String xml = KastChatSendListener.messageXml(serverKastId, serverChannelId, threadId, threadType,
                    threadType == 5 ? threadId : "", message.mediaType, message.text, message.replyFromName,
                    message.replyText, message.replyToId, message.replyMediaType, media, message.messageUid, message.createdAt);
            AppContext.instance.coreManager.queueOutgoingMessage(xml, 26, message.messageUid, true, threadId);
        }
        // Closed on both paths, whether or not a row was found.
        thread.close();
    }

    @Override
    public void onError(String command, int statusCode, String message, String arg) {
        // Here message is the error text, which shadows the field; finish still works on the
        // ChatMessage field.
        finish(false);
    }

    private void finish(boolean uploaded) {
        message.uploadStatus = uploaded ? 2 : 3;
        new MessageSender(owner.context).setChatSyncStatus(message.id, message.uploadStatus);
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
            mediaProgress.setVisibility(View.GONE);
            cancelUpload.setVisibility(View.GONE);
            // The upload button returns only on failure, and the play button appears only on
            // success, when the row has one.
            mediaUpload.setVisibility(uploaded ? View.GONE : View.VISIBLE);
            if (mediaPlayButton != null && uploaded) {
                mediaPlayButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
