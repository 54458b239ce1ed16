/*
 * Hands one frame's barcodes to ScannerActivity on the UI thread, which parses them and ends the
 * screen with its result.
 */
package com.lanlatro.ufaconnect.activities;

import android.util.SparseArray;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Runs on the UI thread with a frame's barcodes: the first one is read and returned to the caller.
 */
class BarcodeResultRunnable implements Runnable {
    final ScannerActivity activity;
    /**
     * One frame's detections, fixed at construction and read only in run.
     */
    final SparseArray<Barcode> barcodes;

    BarcodeResultRunnable(ScannerActivity activity, SparseArray<Barcode> barcodes) {
        this.activity = activity;
        this.barcodes = barcodes;
    }

    @Override
    public void run() {
        // Later frames may still be queued after the first result ended the screen.
        if (activity.isFinishing()) {
            return;
        }
        // Parsing runs before finishWithResult, and a finishing activity skips both calls, so one
        // result is delivered.
        activity.parseBarcodes(barcodes);
        activity.finishWithResult();
    }
}
