// Stand-in for com.amazonaws.services.polly.AmazonPollyPresigningClient (aws-android-sdk-polly is not
// served by any registry, and AWS can't be reached from here). No speech service is behind it: its voice list
// is fixed (one voice), and the "speech" of any text is a short silent clip that it writes on this machine
// (a file: URL).
package com.amazonaws.services.polly;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.polly.model.DescribeVoicesRequest;
import com.amazonaws.services.polly.model.DescribeVoicesResult;
import com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest;
import com.amazonaws.services.polly.model.Voice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AmazonPollyPresigningClient {
    /**
     * Credentials are ignored, unlike the real client, which signs the URL with them.
     */
    public AmazonPollyPresigningClient(AWSCredentialsProvider credentialsProvider) {
    }

    public DescribeVoicesResult describeVoices(DescribeVoicesRequest request) {
        DescribeVoicesResult result = new DescribeVoicesResult();
        Voice voice = new Voice();
        voice.setId("Raveena");
        voice.setName("Raveena");
        result.getVoices().add(voice);
        return result;
    }

    /** A tenth of a second of silence (8 kHz, 8-bit mono WAV). */
    public URL getPresignedSynthesizeSpeechUrl(SynthesizeSpeechPresignRequest request) {
        // The real client returns a presigned HTTPS URL for audio in the requested format; this
        // writes a local WAV whatever format was asked.
        int samples = 800;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        while (wav.hasRemaining()) {
            wav.put((byte) 128);
        }
        try {
            File clip = File.createTempFile("speech", ".wav");
            clip.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(clip)) {
                out.write(wav.array());
            }
            return clip.toURI().toURL();
        } catch (IOException e) {
            throw new AmazonClientException("The speech clip could not be written: " + e.getMessage());
        }
    }
}
