// Stand-in for com.amazonaws.services.lexrts.model.Button (aws-android-sdk-lex is not served): an option
// of a response card.
package com.amazonaws.services.lexrts.model;

public class Button {
    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
