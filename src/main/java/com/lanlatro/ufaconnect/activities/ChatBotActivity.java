/*
 * Runs a conversation with a Lex chat bot and reads its answers aloud with Polly. onCreate builds
 * a LexClient from the static credentials in AppSettings, the bot name from "channelHandle" and
 * the device id, plus a Polly presigning client and a MediaPlayer. Typed or spoken input goes
 * through sendMessage, one request at a time, guarded by the static isRequestActive. addMessage,
 * handleContinuation, speak and onSpeechFinished are package-visible for the callback and listener
 * objects that are given this activity. When the bot prompts back, its LexRequestInfo is kept and
 * the next input answers through it.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.services.lexrts.AmazonLexRuntimeClient;
import com.amazonaws.services.polly.AmazonPollyPresigningClient;
import com.amazonaws.services.polly.model.DescribeVoicesRequest;
import com.amazonaws.services.polly.model.Voice;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.activities.lex.LexClient;
import com.lanlatro.ufaconnect.activities.lex.config.LexRequestConfig;
import com.lanlatro.ufaconnect.activities.lex.context.LexRequestInfo;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Conversation with a chat-bot channel ("channelType" 9). The user's text (typed, spoken or an
 * option tapped) goes to the Lex bot named by the channel handle; the answers come to
 * ChatBotLexCallback and are read out with Polly when they carry speech.
 */
public class ChatBotActivity extends BaseActivity {

    /**
     * Request code for the speech recognizer; onActivityResult matches it to pick out the
     * recognition results.
     */
    static final int REQ_SPEECH = 501;

    /** Set while a request to the bot is on its way; one at a time. */
    static boolean isRequestActive = false;

    /** Set while the bot waits for the answer to a prompt of its own. */
    boolean awaitingResponse = false;

    /**
     * lexClient starts new requests. lexRequestInfo is the context of the bot's last prompt and is
     * used only while awaitingResponse is set.
     */
    LexClient lexClient;
    LexRequestInfo lexRequestInfo;

    AmazonPollyPresigningClient presigningClient;
    /**
     * Starts empty and is replaced by loadVoices' background thread once Polly answers. It stays
     * empty if that call fails.
     */
    List<Voice> voices = new ArrayList<Voice>();
    Voice selectedVoice;
    MediaPlayer mediaPlayer;

    ViewGroup buttonLayout;
    View inputLayout;
    View micButton;
    View loadingView;
    EditText inputText;

    /**
     * The adapter draws straight from this list, so refreshChat must follow any change for the
     * ListView to show it.
     */
    final ArrayList<ChatBotMessage> messages = new ArrayList<ChatBotMessage>();
    MessageAdapter adapter;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_bot);

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_chatbot_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        TextView title = (TextView) findViewById(R.id.a_chatbot_toolbar_title);
        title.setText(getIntent().getStringExtra("title"));
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(title);

        buttonLayout = (ViewGroup) findViewById(R.id.buttonlayout);
        inputLayout = findViewById(R.id.a_chatbot_input);
        micButton = findViewById(R.id.a_chatbot_mic);
        loadingView = findViewById(R.id.a_chatbot_loading);
        inputText = (EditText) findViewById(R.id.a_chatbot_text);
        listView = (ListView) findViewById(R.id.a_chatbot_list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);

        // Blank or whitespace-only input is ignored. The box is cleared before sending, and the
        // trimmed text is both shown and sent.
        findViewById(R.id.a_chatbot_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputText.getText().toString().trim();
                if (!text.isEmpty()) {
                    inputText.setText("");
                    sendMessage(text, text);
                }
            }
        });
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechInput();
            }
        });

        // One static credentials pair serves the Lex runtime client, the LexClient wrapper and
        // Polly.
        AWSCredentialsProvider credentials = new StaticCredentialsProvider(new BasicAWSCredentials(AppSettings.awsAccessKey, AppSettings.awsSecretKey));
        String botName = getIntent().getStringExtra("channelHandle");
        // The bot is addressed by the channel handle with the "$LATEST" alias, and the device id
        // goes into the request configuration. Answers go to ChatBotLexCallback.
        lexClient = new LexClient(new AmazonLexRuntimeClient(credentials),
                credentials,
                new LexRequestConfig(botName, "$LATEST", AppContext.instance.coreManager.deviceId),
                new ChatBotLexCallback(this));

        presigningClient = new AmazonPollyPresigningClient(credentials);
        mediaPlayer = newPlayer();
        loadVoices();
    }

    /** The voice list is fetched off the main thread. */
    void loadVoices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // describeVoices makes a network call, which Android forbids on the main
                    // thread. A null list leaves the current list in place.
                    List<Voice> list = presigningClient.describeVoices(new DescribeVoicesRequest()).getVoices();
                    if (list != null) {
                        voices = list;
                    }
                } catch (Exception e) {
                    // no voices: answers are only shown, not read out
                }
            }
        }).start();
    }

    MediaPlayer newPlayer() {
        // Every player gets the same three listeners, so a replacement made in onSpeechFinished
        // behaves like the first one.
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new ChatBotSpeechPreparedListener(this));
        player.setOnCompletionListener(new ChatBotPlaybackCompletionListener(this));
        player.setOnErrorListener(new ChatBotErrorListener(this));
        return player;
    }

    /**
     * Shows the user's text and sends value to the bot: as the answer to the bot's pending prompt
     * when there is one, otherwise as a new request. Nothing is sent while a request is on its way.
     */
    void sendMessage(String text, String value) {
        // Input arriving during a pending request is dropped, not queued; it is neither shown nor
        // sent.
        if (isRequestActive) {
            return;
        }
        // Options offered by the previous answer are cleared and hidden before the new message is
        // added.
        buttonLayout.removeAllViews();
        buttonLayout.setVisibility(View.GONE);
        // text is what the list shows and value is what the bot receives. Typed and spoken input
        // pass the same string as both.
        addMessage(new ChatBotMessage(text, "tx", getCurrentTime(), new ArrayList<String>(), ""));
        refreshChat();
        isRequestActive = true;
        loadingView.setVisibility(View.VISIBLE);
        // While the bot waits for an answer to its prompt, value goes through that prompt's
        // context. Otherwise, or when no context was saved, lexClient starts a new request.
        if (awaitingResponse && lexRequestInfo != null) {
            lexRequestInfo.sendText(value);
        } else {
            lexClient.sendText(value);
        }
    }

    /** The bot asked something back: the next input answers through this context. */
    void handleContinuation(LexRequestInfo info) {
        // Clearing isRequestActive and the spinner here is what lets the user's next input get
        // through sendMessage.
        lexRequestInfo = info;
        awaitingResponse = true;
        isRequestActive = false;
        loadingView.setVisibility(View.GONE);
        refreshChat();
    }

    void addMessage(ChatBotMessage message) {
        messages.add(message);
    }

    void refreshChat() {
        adapter.notifyDataSetChanged();
        // Scrolls to the newest row after the adapter has been told that the list changed.
        listView.setSelection(messages.size() - 1);
    }

    String getCurrentTime() {
        // 12-hour clock with an AM/PM marker in the device locale, for example "03:07 PM".
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date());
    }

    /**
     * An answer may be a JSON object of named parts (e.g. "SSML" for speech); plain text is read out
     * as it is.
     */
    Map<String, String> parseParams(String response) {
        Map<String, String> params = new HashMap<String, String>();
        if (response == null) {
            return params;
        }
        try {
            // Every key becomes a string entry, so {"SSML":"<speak>Hi</speak>"} yields SSML mapped
            // to "<speak>Hi</speak>".
            JSONObject json = new JSONObject(response);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            // Text that is not JSON is escaped and wrapped, so "a<b & c" becomes "<speak>a&lt;b
            // &amp; c</speak>". The ampersand is replaced first; replacing it last would turn the
            // new "&lt;" into "&amp;lt;".
            params.put("SSML", "<speak>" + response.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</speak>");
        }
        return params;
    }

    /** Reads the SSML out with Polly; nothing happens without speech or a voice. */
    void speak(String ssml) {
        if (ssml == null || ssml.isEmpty()) {
            return;
        }
        // Synthesis and playback run on SpeechPlaybackThread, started off the main thread.
        new SpeechPlaybackThread(this, ssml).start();
    }

    void stopSpeech() {
        // stop followed by reset returns the player to its idle state, so a new data source can be
        // set on the same player.
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    /** The finished player was released; the next answer gets a new one. */
    void onSpeechFinished() {
        mediaPlayer = newPlayer();
    }

    void showToast(String text) {
        AppContext.instance.coreManager.showToast(text, Toast.LENGTH_SHORT);
    }

    void startSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The device locale is passed to the recognizer as the spoken language.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        try {
            // When no app handles speech recognition, starting it throws and a toast is shown
            // instead.
            startActivityForResult(intent, REQ_SPEECH);
        } catch (ActivityNotFoundException e) {
            showToast("Speech input is not available");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful recognition with data is used; a cancelled one sends nothing.
        if (requestCode == REQ_SPEECH && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                // The first entry is the recognizer's best match; it is shown and sent unchanged.
                sendMessage(results.get(0), results.get(0));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isRequestActive is static and shared across instances. Clearing it here keeps an
        // unanswered request from blocking the next chat-bot screen.
        isRequestActive = false;
        try {
            // Any exception from release is swallowed, since the screen is closing either way.
            mediaPlayer.release();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** One row per message: the user's on the right, the bot's on the left. */
    class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews. A recycled view is reused only when it is one; otherwise a
            // new one is made.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(ChatBotActivity.this);
            ChatBotMessage message = messages.get(position);
            row.setText(message.message + "\n" + message.time);
            // User messages ("tx") align to the end and everything else to the start.
            row.setGravity("tx".equals(message.type) ? Gravity.END : Gravity.START);
            return row;
        }
    }
}
