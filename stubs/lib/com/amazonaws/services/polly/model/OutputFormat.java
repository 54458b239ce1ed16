// Stand-in for com.amazonaws.services.polly.model.OutputFormat (aws-android-sdk-polly is not served).
package com.amazonaws.services.polly.model;

public enum OutputFormat {
    Mp3
}
