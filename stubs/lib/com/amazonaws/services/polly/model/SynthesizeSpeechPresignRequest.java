// Stand-in for com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest (aws-android-sdk-polly is
// not served).
package com.amazonaws.services.polly.model;

public class SynthesizeSpeechPresignRequest {
    private String text;
    private String textType;
    private String voiceId;
    private OutputFormat outputFormat;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public void setOutputFormat(OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
    }
}
