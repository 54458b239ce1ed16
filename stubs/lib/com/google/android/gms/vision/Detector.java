// Stand-in for com.google.android.gms.vision.Detector (play-services-vision is not served for the
// support-library era). There is no detection engine here: whatever hands over detected items through
// receiveDetections (in the real library, the camera pipeline) reaches the processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public boolean isOperational() {
        // Always true here; the real detector is false until its native code is ready on the
        // device.
        return true;
    }

    public void receiveDetections(SparseArray<T> items) {
        if (processor != null) {
            processor.receiveDetections(new Detections<T>(items));
        }
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
