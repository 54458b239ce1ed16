// Stand-in for com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest (aws-android-sdk-polly is
// not served). The Polly stand-in's clip is the same silence for any request, so it keeps nothing.
package com.amazonaws.services.polly.model;

public class SynthesizeSpeechPresignRequest {
    public void setText(String text) {
    }

    public void setTextType(String textType) {
    }

    public void setVoiceId(String voiceId) {
    }

    public void setOutputFormat(OutputFormat outputFormat) {
    }
}
