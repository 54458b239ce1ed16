/*
 * Reads the EXIF orientation tag and, for the three pure rotations, returns a new bitmap turned
 * clockwise by that many degrees through a Matrix.
 */
package com.lanlatro.ufaconnect.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a decoded photo upright using the orientation that the camera wrote into the file's EXIF
 * data. A file without that data, or one that can't be read, leaves the bitmap as it is.
 */
class ExifRotator {

    static Bitmap correctOrientation(String path, Bitmap bitmap) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        int degrees;
        switch (orientation) {
            // Example: a 4000×3000 bitmap tagged ROTATE_90 comes back 3000×4000.
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Normal, missing and mirrored orientations all land here and return the input
            // untouched.
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on to smooth the rotated pixels; the input bitmap itself is not changed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
