package com.lanlatro.ufaconnect.views;

import android.media.audiofx.Visualizer;

/**
 * Feeds captured waveform bytes to the player's wave view.
 */
class VisualizerDataListener implements Visualizer.OnDataCaptureListener {
    final AudioPlayer player;
    VisualizerDataListener(AudioPlayer pPlayer) {
        super();
        player = pPlayer;
    }
    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate)
    {
        // Called for every capture, so setWaveform must cope with that rate.
        player.waveVisualizer.setWaveform(waveform);
    }
    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate)
    {
        // FFT data is not used
    }
}
