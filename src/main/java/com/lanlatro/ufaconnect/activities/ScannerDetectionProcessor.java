package com.lanlatro.ufaconnect.activities;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Barcode detector processor that passes each batch of detections to the scanner activity. When
 * the detector releases it, the activity finishes with its result.
 */
class ScannerDetectionProcessor implements Detector.Processor<Barcode> {

    final ScannerActivity scannerActivity;

    ScannerDetectionProcessor(ScannerActivity scannerActivity) {
        this.scannerActivity = scannerActivity;
    }

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        scannerActivity.handleDetections(detections);
    }

    @Override
    public void release() {
        scannerActivity.finishWithResult();
    }


}
