// Stand-in for com.amazonaws.services.polly.model.Voice (aws-android-sdk-polly is not served).
package com.amazonaws.services.polly.model;

public class Voice {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
