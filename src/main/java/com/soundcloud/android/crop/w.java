package com.soundcloud.android.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

// A bitmap together with its rotation in degrees
class w {

    private Bitmap a;
    private int    b;

    /**
     * Rotations are reduced modulo 360, so 450 is stored as 90; negative values stay negative.
     */
    public w(Bitmap bitmap, int rotation) {
        this.a = bitmap;
        this.b = rotation % 360;
    }

    // Sets the rotation
    public void a(int degree) {
        // Unlike the constructor, this does not reduce modulo 360.
        b = degree;
    }

    // Height after rotation
    public int b() {

        if (a == null) {
            return 0;
        } else {
            // Width and height swap for quarter turns, so a 100x50 bitmap at 90 degrees reports
            // height 100.
            return f() ? a.getWidth() : a.getHeight();
        }
    }

    // Matrix that rotates the bitmap around its center
    public Matrix c() {

        Matrix m = new Matrix();

        if (a != null && b != 0) {
            // Moves the center to the origin so the rotation happens about the middle.
            m.preTranslate(-(a.getWidth() / 2), -(a.getHeight() / 2));
            m.postRotate(b);
            // Re-centers on the rotated size, which keeps the image inside the rotated bounds.
            m.postTranslate(e() / 2, b() / 2);
        }
        return m;
    }

    // Rotation in degrees
    public int d() {
        return b;
    }

    // Width after rotation
    public int e() {

        if (a == null) {
            return 0;
        } else {
            return f() ? a.getHeight() : a.getWidth();
        }
    }

    // True when width and height are swapped by the rotation
    public boolean f() {
        // For 90 or 270, b/90 is odd and this is true; for 0 or 180 it is false.
        return (b / 90 % 2 != 0);
    }

    // Recycles and drops the bitmap
    public void g() {
        if (a != null) {
            // After recycle the bitmap must not be drawn, so the reference is dropped too.
            a.recycle();
            a = null;
        }
    }

    public Bitmap a() {
        return a;
    }

    public void a(Bitmap bitmap) {
        this.a = bitmap;
    }
}
