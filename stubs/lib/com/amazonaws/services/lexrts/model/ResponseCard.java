// Stand-in for com.amazonaws.services.lexrts.model.ResponseCard (aws-android-sdk-lex is not served).
package com.amazonaws.services.lexrts.model;

import java.util.ArrayList;
import java.util.List;

public class ResponseCard {
    private final List<GenericAttachment> genericAttachments = new ArrayList<>();

    public List<GenericAttachment> getGenericAttachments() {
        return genericAttachments;
    }
}
