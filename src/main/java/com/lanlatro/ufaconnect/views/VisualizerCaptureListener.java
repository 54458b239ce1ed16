/*
 * Feeds each waveform capture from the audio Visualizer into the owner's visualizer view; FFT
 * captures are received but ignored.
 */
package com.lanlatro.ufaconnect.views;

import android.media.audiofx.Visualizer;

class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {

    final AudioPlayerView owner;

    VisualizerCaptureListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte [] bytes, int samplingRate) {
        owner.visualizerView.setWaveform(bytes);
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte [] bytes, int samplingRate) {

    }
}
