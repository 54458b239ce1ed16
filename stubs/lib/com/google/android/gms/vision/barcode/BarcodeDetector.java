// Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (play-services-vision is not served
// for the support-library era); see Detector.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public final class BarcodeDetector extends Detector<Barcode> {
    private BarcodeDetector() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            // The format mask is dropped; the real builder limits detection to it.
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
