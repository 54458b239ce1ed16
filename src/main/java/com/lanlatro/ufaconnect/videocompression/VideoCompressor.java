/*
 * compressVideo builds a Run, records it in current and starts it on its own thread;
 * cancelCompression sets that run's cancelled flag. Run.run posts onStart, opens a MediaExtractor
 * on the source and a MediaMuxer on the destination, lets copySamples do the work, then releases
 * both and posts the outcome. Every callback goes through the one main-thread Handler, so onStart
 * always arrives before any progress and the final result.
 */
package com.lanlatro.ufaconnect.videocompression;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes a video from a source path to a destination MP4 on a background thread. The video and
 * audio tracks are copied sample by sample (MediaExtractor into MediaMuxer), which is what a
 * compression falls back to when no re-encoder is available; other tracks are left out. Start,
 * progress (percent of the longest track's duration, by presentation time), success and failure
 * are reported to the callback on the main thread. A cancelled or failed run deletes its partial
 * output and reports onFailure.
 */
public class VideoCompressor {

    private static final String TAG = "VideoCompressor";

    public interface VideoCompressionCallback {
        void onStart();

        void onSuccess();

        void onFailure();

        /** @param percent 0..100 */
        void onProgress(float percent);
    }

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread posts them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The run started last; the one that cancelCompression stops. */
    private static volatile Run current;

    private VideoCompressor() {
    }

    public static void compressVideo(String sourcePath, String destinationPath, VideoCompressionCallback callback) {
        Run run = new Run(sourcePath, destinationPath, callback);
        // A newer call replaces the older run here; the older one can then no longer be cancelled
        // but still runs to its end.
        current = run;
        new Thread(run, TAG).start();
    }

    /**
     * Sets whether the current run goes on: false stops it at the next sample. A non-null
     * sourcePath or destinationPath stops it only if it is the run on that path.
     */
    public static void cancelCompression(Boolean compressing, String sourcePath, String destinationPath) {
        Run run = current;
        // TRUE means keep going, so only false or null cancels.
        if (run == null || Boolean.TRUE.equals(compressing)) {
            return;
        }
        // A null path matches any run: cancelCompression(false, null, null) stops whatever run is
        // current.
        if ((sourcePath == null || sourcePath.equals(run.sourcePath))
                && (destinationPath == null || destinationPath.equals(run.destinationPath))) {
            run.cancelled = true;
        }
    }

    private static class Run implements Runnable {
        final String sourcePath;
        final String destinationPath;
        final VideoCompressionCallback callback;
        /**
         * Written by the caller's thread and read by the worker and the main thread, hence
         * volatile.
         */
        volatile boolean cancelled;

        Run(String sourcePath, String destinationPath, VideoCompressionCallback callback) {
            this.sourcePath = sourcePath;
            this.destinationPath = destinationPath;
            this.callback = callback;
        }

        @Override
        public void run() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
            boolean done = false;
            MediaExtractor extractor = null;
            MediaMuxer muxer = null;
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(sourcePath);
                muxer = new MediaMuxer(destinationPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                done = copySamples(extractor, muxer);
            } catch (Exception e) {
                // unreadable or unsupported source, or an output that cannot be written
                Log.w(TAG, "compression of " + sourcePath + " failed", e);
            } finally {
                // Released in finally so a failure or cancel still frees the extractor and muxer.
                if (extractor != null) {
                    extractor.release();
                }
                if (muxer != null) {
                    try {
                        // A RuntimeException from release turns the result into a failure.
                        muxer.release();
                    } catch (RuntimeException e) {
                        done = false;
                    }
                }
                if (!done) {
                    new File(destinationPath).delete();
                }
                // Cleared only if no newer run has taken the slot, so an old run finishing does
                // not hide the newer one from cancelCompression.
                if (current == this) {
                    current = null;
                }
            }
            final boolean success = done;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            });
        }

        /** Returns true when every sample was written and the muxer stopped, false when cancelled. */
        private boolean copySamples(MediaExtractor extractor, MediaMuxer muxer) throws IOException {
            int trackCount = extractor.getTrackCount();
            // -1 marks tracks that are neither video nor audio; those are never selected, so
            // getSampleTrackIndex never returns them.
            int[] muxerTrack = new int[trackCount];
            long durationUs = 0;
            // At least 1 MiB (1 << 20 = 1,048,576 bytes), raised to the largest KEY_MAX_INPUT_SIZE
            // of a kept track so any sample fits.
            int bufferSize = 1 << 20;
            boolean hasVideo = false;
            for (int i = 0; i < trackCount; i++) {
                muxerTrack[i] = -1;
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    continue;
                }
                if (mime.startsWith("video/")) {
                    hasVideo = true;
                    // The rotation is carried over as a hint, which MediaMuxer accepts only before
                    // start.
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                }
                muxerTrack[i] = muxer.addTrack(format);
                extractor.selectTrack(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    // The longest kept track sets the 100 % mark.
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // An audio-only or empty source throws, which run treats as a failure and deletes the
            // output.
            if (!hasVideo) {
                throw new IOException("no video track in " + sourcePath);
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // All addTrack calls happen above, since MediaMuxer accepts no new track after start.
            muxer.start();
            int lastPercent = -1;
            while (!cancelled) {
                int size = extractor.readSampleData(buffer, 0);
                // A negative size means every selected track is exhausted; stop finalises the file
                // before run reports success.
                if (size < 0) {
                    muxer.stop();
                    return true;
                }
                long timeUs = extractor.getSampleTime();
                // Only the sync flag is carried over, as the codec key-frame flag; other extractor
                // flags are dropped.
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                info.set(0, size, timeUs, flags);
                muxer.writeSampleData(muxerTrack[extractor.getSampleTrackIndex()], buffer, info);
                if (durationUs > 0) {
                    // Example: duration 10,000,000 µs and sample time 2,500,000 µs give 25.0; the
                    // cap holds a sample past the longest duration at 100.
                    final float percent = Math.min(100f, timeUs * 100f / durationUs);
                    // Posted only when the whole percent differs from the last posted value, which
                    // spares the main queue a tick per sample.
                    if ((int) percent != lastPercent) {
                        lastPercent = (int) percent;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // ticks queued before a cancel are dropped
                                if (!cancelled) {
                                    callback.onProgress(percent);
                                }
                            }
                        });
                    }
                }
                extractor.advance();
            }
            // Reached only on cancel; the muxer is never stopped and run deletes the partial file.
            return false;
        }
    }
}
