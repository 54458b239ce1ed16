/*
 * A ProgressBar that paints a text label over itself, 15 pixels in from the left and vertically
 * centered. The label is black unless setTextColor changes it, and each constructor starts with
 * empty text.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LKTextProgressBar extends ProgressBar{
    private String text;

    private Paint paint;

    public LKTextProgressBar(Context context) {
        super(context);
        text = "";

        paint = new Paint();
        paint.setColor(Color.BLACK);


    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        Rect bounds = new Rect();

        paint.getTextBounds(text, 0, text.length(), bounds);
        paint.setTextSize(30);
        int x = (int) (getWidth() / 2);
        // Text bounds are measured relative to the baseline, so subtracting their center centers
        // the glyphs: height 60 with bounds -22..0 gives y = 30 - (-11) = 41.
        int y = (int) ((getHeight() / 2) - bounds.centerY());

        canvas.drawText(text, 15.0F, y, paint);
    }

    public synchronized void setText(String text) {
        this.text = text;
        // Calling drawableStateChanged alone may not redraw the view, so invalidate is also
        // called.
        drawableStateChanged();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        drawableStateChanged();
    }

    public LKTextProgressBar(Context context,AttributeSet attrs){
        super(context, attrs);
        text = "";
        paint = new Paint();
        paint.setColor(Color.BLACK);
    }

    public LKTextProgressBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        text = "";
        paint = new Paint();
        paint.setColor(Color.BLACK);

    }



}
