package com.lanlatro.ufaconnect.activities.lex.callback;

import com.lanlatro.ufaconnect.activities.lex.LexResponse;
import com.lanlatro.ufaconnect.activities.lex.context.LexRequestInfo;

/**
 * Callback that notifies when to update UI.
 */
public interface LexInteractionCallback {
    /**
     * Called with a response that is ready for fulfillment.
     * @param response Response from the Lex bot.
     */
    void onResponseReceived(LexResponse response);
    /**
     * Called when a response is received.
     * @param textResponse Textual response from the Lex bot.
     * @param context A Lex client conversation context.
     */
    void onDialogResponse(LexResponse textResponse, LexRequestInfo context);
    /**
     * Callback if the Lex API errors.
     * @param userText Utterance from the user.
     * @param ex Exception that occurred.
     */
    void onInteractionFailed(LexResponse userText, Exception ex);
}
