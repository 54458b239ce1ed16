/*
 * Runs a camera barcode scanner and returns the first result to the caller. onCreate builds a Play
 * Services BarcodeDetector for all formats and a back-camera CameraSource, then routes surface
 * events to ScannerSurfaceCallback and detections to ScannerDetectionProcessor. handleDetections
 * posts each non-empty batch to the UI thread as a BarcodeResultRunnable. parseBarcodes fills the
 * four result fields from the first barcode and releases the detector, and finishWithResult
 * returns those fields as extras. finishWithResult must therefore run after parsing for the result
 * to carry the scan.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

public class ScannerActivity extends BaseActivity {
    SurfaceView surfaceView;
    CameraSource cameraSource;
    private TextView codeInfoView;
    private BarcodeDetector barcodeDetector;
    /**
     * These four fields hold the result parsed from the scan. They start at 0 and empty, and
     * finishWithResult returns them unchanged if parseBarcodes has not run.
     */
    private int format = 0;
    private String rawValue = "";
    private String formattedData = "";
    private String displayValue = "";

    private void checkDetectorAvailability() {
        // isOperational is false while the detector's native libraries are not yet downloaded to
        // the device. Setup still goes on; the user only gets a toast.
        if (!barcodeDetector.isOperational()) {
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // registerReceiver with a null receiver registers nothing and returns the current
            // sticky storage-low broadcast, or null when storage is not low.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                AppContext.instance.coreManager.showToast("BarCode detector dependencies cannot be downloaded due to low device storage", Toast.LENGTH_SHORT);
            } else {
                AppContext.instance.coreManager.showToast("BarCode detector dependencies are not yet available.", Toast.LENGTH_SHORT);
            }
        }
    }

    final void finishWithResult() {
        // Feedback comes first, and its own failures are caught, so the result is still set and
        // the activity finishes.
        playFeedback();
        Intent intent = new Intent();
        intent.putExtra("rawvalue", rawValue);
        intent.putExtra("valueformat", format);
        intent.putExtra("formatteddata", formattedData);
        intent.putExtra("displayvalue", displayValue);
        // The caller reads the extras rawvalue, valueformat (an int), formatteddata and
        // displayvalue.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void playFeedback() {
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                // A 300 ms vibration; a device without a vibrator service is skipped.
                v.vibrate(300);
            }

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(this, notification);
            // Plays the default notification sound. Any exception in vibrating or playing is only
            // printed, so finishWithResult continues.
            r.play();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupScanner() {
        surfaceView = (SurfaceView) findViewById(R.id.camera_view);
        codeInfoView = (TextView) findViewById(R.id.code_info);

        // ALL_FORMATS lets every barcode type through; parseBarcodes then decides the layout by
        // valueFormat.
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        // The preview size of 1600x1024 and the 24 fps rate are requests; CameraSource picks the
        // closest values the camera supports.
        cameraSource = new CameraSource.Builder(this, barcodeDetector).setFacing(CameraSource.CAMERA_FACING_BACK).setRequestedPreviewSize(1600, 1024).setAutoFocusEnabled(true).setRequestedFps(24.0f).build();

        // The availability check runs after the detector is built, and a non-operational detector
        // does not stop setup.
        checkDetectorAvailability();
        setupCallbacks();
    }

    private void setupCallbacks() {
        // The surface's lifecycle callbacks and the detector's results each go to a helper class
        // that holds this activity.
        surfaceView.getHolder().addCallback(new ScannerSurfaceCallback(this));
        barcodeDetector.setProcessor(new ScannerDetectionProcessor(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        setupScanner();

        // Block screenshots when secure mode is enabled
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    void handleDetections(Detector.Detections<Barcode> detections) {
        final SparseArray<Barcode> barcodes = detections.getDetectedItems();
        // Empty batches are dropped. View.post moves handling of a non-empty batch from the
        // detector thread onto the UI thread.
        if (barcodes.size() != 0) {
            codeInfoView.post(new BarcodeResultRunnable(this, barcodes));
        }
    }

    // Structured barcode fields are joined with "#$" as separator
    void parseBarcodes(SparseArray<Barcode> barcodes) {

        // Only valueAt(0), the entry with the lowest key, is read; other barcodes in the same
        // batch are ignored.
        format = barcodes.valueAt(0).valueFormat;
        rawValue = barcodes.valueAt(0).rawValue;
        displayValue = barcodes.valueAt(0).displayValue;

        // TEXT, URL and any unlisted format copy rawValue unchanged, and PHONE keeps only the
        // number.
        switch (format) {
            case Barcode.TEXT:
                formattedData = barcodes.valueAt(0).rawValue;
                break;
            case Barcode.CONTACT_INFO:
                // A contact becomes six slots: name, phone, email, address line, organization and
                // title, with no separator after the title. For example, with name N, one phone P
                // and nothing else, the result is "N#$P#$#$#$#$".
                if (!barcodes.valueAt(0).contactInfo.name.formattedName.trim().isEmpty()) {
                    formattedData = barcodes.valueAt(0).contactInfo.name.formattedName + "#$";
                } else {
                    formattedData = "#$";
                }
                // Only the first phone, the first email and the first line of the first address
                // are kept; a missing or empty array leaves its slot empty.
                if (barcodes.valueAt(0).contactInfo.phones != null && barcodes.valueAt(0).contactInfo.phones.length > 0) {
                    formattedData = formattedData + barcodes.valueAt(0).contactInfo.phones[0].number + "#$";
                } else {
                    formattedData = formattedData + "#$";
                }
                if (barcodes.valueAt(0).contactInfo.emails != null && barcodes.valueAt(0).contactInfo.emails.length > 0) {
                    formattedData = formattedData + barcodes.valueAt(0).contactInfo.emails[0].address + "#$";
                } else {
                    formattedData = formattedData + "#$";
                }
                if (barcodes.valueAt(0).contactInfo.addresses != null && barcodes.valueAt(0).contactInfo.addresses.length > 0) {
                    if (barcodes.valueAt(0).contactInfo.addresses[0].addressLines != null && barcodes.valueAt(0).contactInfo.addresses[0].addressLines.length > 0) {
                        formattedData = formattedData + barcodes.valueAt(0).contactInfo.addresses[0].addressLines[0] + "#$";
                    } else {
                        formattedData = formattedData + "#$";
                    }
                } else {
                    formattedData = formattedData + "#$";
                }
                if (!barcodes.valueAt(0).contactInfo.organization.trim().isEmpty()) {
                    formattedData = formattedData + barcodes.valueAt(0).contactInfo.organization + "#$";
                } else {
                    formattedData = formattedData + "#$";
                }
                if (!barcodes.valueAt(0).contactInfo.title.trim().isEmpty()) {
                    formattedData = formattedData + barcodes.valueAt(0).contactInfo.title;
                }
                break;
            case Barcode.URL:
                formattedData = barcodes.valueAt(0).rawValue;
                break;
            case Barcode.EMAIL:
                // An email becomes address, body and subject, each followed by a separator. For
                // example, with only address A the result is "A#$#$#$".
                if (!barcodes.valueAt(0).email.address.trim().isEmpty()) {
                    formattedData = barcodes.valueAt(0).email.address + "#$";
                } else {
                    formattedData = "#$";
                }
                if (!barcodes.valueAt(0).email.body.trim().isEmpty()) {
                    formattedData = formattedData + barcodes.valueAt(0).email.body + "#$";
                } else {
                    formattedData = formattedData + "#$";
                }
                if (!barcodes.valueAt(0).email.subject.trim().isEmpty()) {
                    formattedData = formattedData + barcodes.valueAt(0).email.subject + "#$";
                } else {
                    formattedData = formattedData + "#$";
                }
                break;
            case Barcode.PHONE:
                formattedData = barcodes.valueAt(0).phone.number;
                break;
            case Barcode.SMS:
                // An SMS becomes number, separator, message. For example, an empty number with
                // message M gives "#$M".
                if (!barcodes.valueAt(0).sms.phoneNumber.trim().isEmpty()) {
                    formattedData = barcodes.valueAt(0).sms.phoneNumber + "#$";
                } else {
                    formattedData = "#$";
                }
                if (!barcodes.valueAt(0).sms.message.trim().isEmpty()) {
                    formattedData = formattedData + barcodes.valueAt(0).sms.message;
                }
                break;
            default:
                formattedData = barcodes.valueAt(0).rawValue;
                break;
        }
        // Releasing the detector after the first parse shuts it down, so no further detections
        // come from it.
        barcodeDetector.release();
    }
}
