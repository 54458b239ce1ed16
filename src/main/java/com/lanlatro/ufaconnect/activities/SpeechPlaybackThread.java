/*
 * Background thread that turns text into speech and plays it through the chat bot activity's media
 * player. It picks a voice by name from the activity's voice list, builds a presigned
 * speech-synthesis request for SSML text in MP3 format, and gives the resulting URL to the player,
 * stopping any current speech first. Preparation is asynchronous, so the thread returns before
 * audio starts.
 */
package com.lanlatro.ufaconnect.activities;

import android.util.Log;

import com.amazonaws.services.polly.model.OutputFormat;
import com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest;
import com.amazonaws.services.polly.model.Voice;

import java.io.IOException;
import java.net.URL;

class SpeechPlaybackThread extends Thread {
    final ChatBotActivity activity;
    final String text;

    SpeechPlaybackThread(ChatBotActivity chatbotActivity, String speechText) {
        super();
        this.activity = chatbotActivity;
        this.text = speechText;
    }

    public void run() {
        try {
            int voiceId = 0;
            // The first voice whose name matches is stored as selectedVoice; if none matches, the
            // earlier selection is kept.
            while(voiceId < activity.voices.size()) {
                if(((Voice) activity.voices.get(voiceId)).getName().equals("Raveena")) {
                    activity.selectedVoice = (Voice) activity.voices.get(voiceId);
                    break;
                }
                ++voiceId;
            }

            SynthesizeSpeechPresignRequest synthesizeSpeechPresignRequest = new SynthesizeSpeechPresignRequest();
            synthesizeSpeechPresignRequest.setText(text);
            synthesizeSpeechPresignRequest.setTextType("ssml");
            synthesizeSpeechPresignRequest.setVoiceId(activity.selectedVoice.getId());
            synthesizeSpeechPresignRequest.setOutputFormat(OutputFormat.Mp3);
            URL url = activity.presigningClient.getPresignedSynthesizeSpeechUrl(synthesizeSpeechPresignRequest);

            Log.i("ChatBotActivity", "Playing speech from presigned URL");
            if(activity.mediaPlayer.isPlaying()) {
                activity.stopSpeech();
            }

            // 3 is AudioManager.STREAM_MUSIC.
            activity.mediaPlayer.setAudioStreamType(3);
            try {
                activity.mediaPlayer.setDataSource(url.toString());
            }
            catch(IOException e) {
                Log.e("ChatBotActivity", "Unable to set data source for the media player! " + e.getMessage());
            }

            activity.mediaPlayer.prepareAsync();
        }
        catch(Exception exception) {

        }
    }
}
