/*
 * Wraps one PostTextResult and reads its text, dialog state and response card from it on each
 * call, without copying; anything the service left out comes back null.
 */
package com.lanlatro.ufaconnect.activities.lex;

import com.amazonaws.services.lexrts.model.PostTextResult;
import com.amazonaws.services.lexrts.model.ResponseCard;

/**
 * One answer of the Lex bot: its text, the dialog state and the response card, if any.
 */
public class LexResponse {
    private final PostTextResult result;

    public LexResponse(PostTextResult result) {
        this.result = result;
    }

    public String getTextResponse() {
        return result.getMessage();
    }

    public String getDialogState() {
        return result.getDialogState();
    }

    public ResponseCard getResponseCard() {
        return result.getResponseCard();
    }
}
