// Stand-in for com.amazonaws.services.lexrts.model.PostTextRequest (aws-android-sdk-lex is not served).
package com.amazonaws.services.lexrts.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.util.Map;

public class PostTextRequest extends AmazonWebServiceRequest {
    private String botName;
    private String botAlias;
    private String userId;
    private String inputText;
    private Map<String, String> sessionAttributes;

    public String getBotName() {
        return botName;
    }

    public void setBotName(String botName) {
        this.botName = botName;
    }

    public String getBotAlias() {
        return botAlias;
    }

    public void setBotAlias(String botAlias) {
        this.botAlias = botAlias;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public Map<String, String> getSessionAttributes() {
        return sessionAttributes;
    }

    public void setSessionAttributes(Map<String, String> sessionAttributes) {
        this.sessionAttributes = sessionAttributes;
    }
}
