// Stand-in for com.google.android.gms.vision.CameraSource (play-services-vision is not served for the
// support-library era): it keeps its settings and whether it runs; no camera frames are read here.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;

    private final Detector<?> detector;
    private boolean running;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        running = true;
        return this;
    }

    public void stop() {
        running = false;
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /**
         * Facing, preview size, autofocus and fps are all dropped; the real builder passes them to
         * the camera.
         */
        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
