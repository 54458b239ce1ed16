package com.lanlatro.ufaconnect.activities.lex.callback;

import com.lanlatro.ufaconnect.activities.lex.LexResponse;
import com.lanlatro.ufaconnect.activities.lex.context.LexRequestInfo;

/**
 * Callback that notifies when to update UI.
 */
public interface LexInteractionCallback {
    /**
     * Called to signify that a request has started.
     * @param text User text.
     */
    void onRequestStarted(LexResponse text);
    /**
     * Called when a response is received.
     * @param textResponse Textual response from the Lex bot.
     * @param context A Lex client conversation context.
     */
    void onResponse(LexResponse textResponse, LexRequestInfo context);
    /**
     * Callback if the Lex API errors.
     * @param userText Utterance from the user.
     * @param ex Exception that occurred.
     */
    void onError(LexResponse userText, Exception ex);
}
