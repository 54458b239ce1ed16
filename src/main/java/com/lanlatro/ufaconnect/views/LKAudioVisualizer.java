/*
 * Draws a byte waveform as a connected line across the view. setWaveform stores the samples and
 * requests a redraw, and onDraw turns each neighboring pair of samples into one line segment
 * scaled to the view's current size.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class LKAudioVisualizer extends View {
    private byte[] waveform;
    private float[] points;
    private Rect bounds = new Rect();
    private Paint paint = new Paint();

    public LKAudioVisualizer(Context context) {
        super(context);
        init();
    }

    public LKAudioVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LKAudioVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        waveform = null;
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(153, 204, 0));
    }

    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null) {
            return;
        }

        // The point buffer is reused unless it is too small; each sample takes four floats.
        if (points == null || points.length < waveform.length * 4) {
            points = new float[waveform.length * 4];
        }

        bounds.set(0, 0, getWidth(), getHeight());
        // For example, with height 200: byte -128 becomes 0 and maps to the center y of 100, byte
        // 0 becomes -128 and maps to y 0, and byte -1 becomes 127 and maps to y 199.
        for (int i = 0; i < waveform.length - 1; i++) {
            // The arithmetic is integer: width 300 with 4 samples places the segment ends at x 0,
            // 100, 200 and 300.
            points[i * 4] = bounds.width() * i / (waveform.length - 1);
            points[i * 4 + 1] = bounds.height() / 2
                    + (((byte) (waveform[i] + 128)) * (bounds.height() / 2) / 128);
            points[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
            points[i * 4 + 3] = bounds.height() / 2
                    + (((byte) (waveform[i + 1] + 128)) * (bounds.height() / 2) / 128);
        }

        canvas.drawLines(points, paint);
    }
}
