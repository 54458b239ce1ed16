// Stand-in for com.amazonaws.services.polly.model.DescribeVoicesResult (aws-android-sdk-polly is not served).
package com.amazonaws.services.polly.model;

import java.util.ArrayList;
import java.util.List;

public class DescribeVoicesResult {
    private final List<Voice> voices = new ArrayList<>();

    public List<Voice> getVoices() {
        return voices;
    }
}
