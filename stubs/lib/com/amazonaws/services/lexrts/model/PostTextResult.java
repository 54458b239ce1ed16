// Stand-in for com.amazonaws.services.lexrts.model.PostTextResult (aws-android-sdk-lex is not served).
package com.amazonaws.services.lexrts.model;

import java.util.Map;

public class PostTextResult {
    private String message;
    private String dialogState;
    private ResponseCard responseCard;
    private Map<String, String> sessionAttributes;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDialogState() {
        return dialogState;
    }

    public void setDialogState(String dialogState) {
        this.dialogState = dialogState;
    }

    public ResponseCard getResponseCard() {
        return responseCard;
    }

    public void setResponseCard(ResponseCard responseCard) {
        this.responseCard = responseCard;
    }

    public Map<String, String> getSessionAttributes() {
        return sessionAttributes;
    }

    public void setSessionAttributes(Map<String, String> sessionAttributes) {
        this.sessionAttributes = sessionAttributes;
    }
}
