// Stand-in for com.amazonaws.services.lexrts.model.GenericAttachment (aws-android-sdk-lex is not served).
package com.amazonaws.services.lexrts.model;

import java.util.ArrayList;
import java.util.List;

public class GenericAttachment {
    private String title;
    private final List<Button> buttons = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The Lex stand-in's cards have no image. */
    public String getImageUrl() {
        return null;
    }

    public List<Button> getButtons() {
        return buttons;
    }
}
