/*
 * Lets the user confirm one audio file and send it. onCreate reads the target thread, kast,
 * channel, recipient, reply details and mode from the intent. saveEdits then either uploads the
 * file through ServerRequest as a type-3 kast comment, or stores it as a local chat message
 * through ChatVideoEditorActivity.insertChatMedia. Both paths end in finishEditing, which sets the
 * result only when something was sent; back leaves without a result. The file check and the
 * comment request body are shared helpers from the other editor screens.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.MediaHelper;
import com.lanlatro.ufaconnect.views.AudioPlayerView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import app.feed.ChatMessage;
import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;

/**
 * Sends a picked or recorded audio file, either as a chat message (extras as for
 * ChatVideoEditorActivity) or, with "kastcomment", as a comment on the kast "kastid". A sent
 * message ends the screen with result code 5 and the thread id in "pthreadid".
 */
public class ChatAudioEditorActivity extends BaseActivity {

    /**
     * Always non-null, because the extra passes through valueOrEmpty, so new File(mediaPath) below
     * never receives null.
     */
    String mediaPath = "";
    long kastId;
    long channelId;
    int threadType;
    /**
     * 0 means there is no thread yet; insertChatMedia then creates one before the message is
     * stored.
     */
    long pThreadId;
    String destDid;
    String replyFrom = "", replyText = "", replyId = "";
    int replyType;
    boolean isKastComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_editor);

        // With the screenshot setting on, FLAG_SECURE keeps the window out of screenshots and
        // screen recordings; the flag exists from API 11.
        if (AppSettings.screenshotDisabled == 1 && android.os.Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Intent intent = getIntent();
        mediaPath = ChatVideoEditorActivity.valueOrEmpty(intent.getStringExtra("selectedmedia"));
        kastId = intent.getLongExtra("kastid", 0);
        threadType = intent.getIntExtra("threadtype", 0);
        pThreadId = intent.getLongExtra("pthreadid", 0);
        channelId = intent.getLongExtra("channelID", 0);
        destDid = intent.getStringExtra("onetoonedestdid");
        replyFrom = ChatVideoEditorActivity.valueOrEmpty(intent.getStringExtra("messagereplyfrom"));
        replyText = ChatVideoEditorActivity.valueOrEmpty(intent.getStringExtra("messagereplytext"));
        replyId = ChatVideoEditorActivity.valueOrEmpty(intent.getStringExtra("messagereplyid"));
        replyType = intent.getIntExtra("messagereplytype", 0);
        isKastComment = intent.getBooleanExtra("kastcomment", false);

        ((TextView) findViewById(R.id.file_Name)).setText(new File(mediaPath).getName());
        findViewById(R.id.audio_editor_send).setOnClickListener(new ChatAudioEditorClickListener(this));
        findViewById(R.id.audio_editor_cancel).setOnClickListener(new ChatAudioEditorSaveListener(this));
    }

    /** The file must exist and be at most 16 MB. */
    boolean canSave() {
        return AudioEditorActivity.checkMediaFile(this, mediaPath);
    }

    /** Sends the audio as a chat message or as a kast comment. */
    void saveEdits() {
        if (isKastComment) {
            // The spinner stays up until one of the upload callbacks hides it again.
            findViewById(R.id.bg_progress).setVisibility(View.VISIBLE);
            try {
                new ServerRequest(getApplicationContext(), false, ChatVideoEditorActivity.kastCommentRequest(kastId, 3), new File(mediaPath),
                        new ImageUploadCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(String command, long done, long total) {
                    }

                    @Override
                    public void onResponse(String command, JSONObject response, String arg) {
                        findViewById(R.id.bg_progress).setVisibility(View.GONE);
                        // A status_value of -1 is a refusal: its status_text is shown and the
                        // screen stays open. Any other value counts as sent and closes the screen
                        // with a result.
                        if (response.optInt("status_value") == -1) {
                            AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_LONG);
                        } else {
                            finishEditing(true);
                        }
                    }

                    @Override
                    public void onError(String command, int code, String message, String arg) {
                        findViewById(R.id.bg_progress).setVisibility(View.GONE);
                        AppContext.instance.coreManager.showToast(message, Toast.LENGTH_LONG);
                    }
                }).execute();
            } catch (JSONException ignored) {
            }
            return;
        }
        String name = new File(mediaPath).getName();
        // Keeps the text after the last dot, so "voice.note.m4a" gives "m4a". A name without a dot
        // falls back to "mp3". The extension becomes part of the stored file name.
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "mp3";
        // Content type 3 is audio, the same number used for audio kast comments.
        ChatMessage message = ChatVideoEditorActivity.insertChatMedia(this, pThreadId, kastId, channelId, destDid, threadType,
                replyFrom, replyText, replyId, replyType, mediaPath, 3, extension);
        // Taken from the stored message before finishEditing puts pThreadId into the result.
        pThreadId = message.chatId;
        new MediaHelper(this).loadAudioRow(message, (AudioPlayerView) null);
        finishEditing(true);
    }

    void finishEditing(boolean sent) {
        // Result code 5 with "pthreadid" is set only after a send; cancel and back finish with the
        // default result.
        if (sent) {
            Intent result = new Intent();
            result.putExtra("pthreadid", pThreadId);
            setResult(5, result);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishEditing(false);
    }
}
