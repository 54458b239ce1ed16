/*
 * Runs each text request to the Lex bot on its own background thread and reports back through a
 * Handler on the main looper, so every callback runs on the UI thread. sendText builds the request
 * with LexRequestBuilder from the configuration, the credentials and the optional slots. It then
 * calls the blocking postText and wraps the result in a LexResponse for deliver. The fields are
 * set once in the constructor and never changed. Because each call has its own thread, answers to
 * several quick calls may arrive in a different order than they were sent.
 */
package com.lanlatro.ufaconnect.activities.lex;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.lexrts.AmazonLexRuntimeClient;
import com.amazonaws.services.lexrts.model.DialogState;
import com.amazonaws.services.lexrts.model.PostTextRequest;
import com.amazonaws.services.lexrts.model.PostTextResult;
import com.lanlatro.ufaconnect.activities.lex.callback.LexInteractionCallback;
import com.lanlatro.ufaconnect.activities.lex.config.LexRequestConfig;
import com.lanlatro.ufaconnect.activities.lex.context.LexRequestInfo;
import com.lanlatro.ufaconnect.activities.lex.request.LexRequestBuilder;

import java.util.Map;

/**
 * Sends the user's text to the Lex bot off the main thread and hands each answer to the callback on
 * the main thread: ReadyForFulfillment to onResponseReceived, Failed (and any error) to
 * onInteractionFailed, every other state to onDialogResponse with a context for the next input.
 */
public class LexClient {
    private final AmazonLexRuntimeClient lexRuntime;
    private final AWSCredentialsProvider credentialsProvider;
    private final LexRequestConfig requestConfig;
    private final LexInteractionCallback callback;
    /**
     * Bound to the main looper, so posts land on the UI thread whichever thread created the
     * client.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LexClient(AmazonLexRuntimeClient lexRuntime, AWSCredentialsProvider credentialsProvider,
                     LexRequestConfig requestConfig, LexInteractionCallback callback) {
        this.lexRuntime = lexRuntime;
        this.credentialsProvider = credentialsProvider;
        this.requestConfig = requestConfig;
        this.callback = callback;
    }

    public void sendText(String input) {
        // No extra session attributes: only the configured ones go with the text.
        sendText(input, null);
    }

    /**
     * @param slots session attributes sent with this input on top of the configured ones; may be null.
     */
    public void sendText(final String input, final Map<String, String> slots) {
        // postText blocks on the network, which Android does not allow on the main thread, so
        // every call gets a fresh thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PostTextRequest request = LexRequestBuilder.buildTextRequest(slots, requestConfig, credentialsProvider, input);
                    PostTextResult result = lexRuntime.postText(request);
                    deliver(new LexResponse(result));
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onInteractionFailed(null, e);
                        }
                    });
                }
            }
        }).start();
    }

    private void deliver(final LexResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String state = response.getDialogState();
                // The dialog state arrives as text and is compared with the enum's text. A null
                // state matches neither branch and is treated as a dialog step.
                if (DialogState.ReadyForFulfillment.toString().equals(state)) {
                    callback.onResponseReceived(response);
                } else if (DialogState.Failed.toString().equals(state)) {
                    callback.onInteractionFailed(response, new Exception("Lex failed to fulfill the request"));
                } else {
                    callback.onDialogResponse(response, new LexRequestInfo(LexClient.this));
                }
            }
        });
    }
}
