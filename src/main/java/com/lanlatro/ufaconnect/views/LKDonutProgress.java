/*
 * The setters keep progress between 0 and max and redraw. onDraw draws a ring, then an arc
 * clockwise from the top, then the percentage as a whole number.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round transfer progress: a grey ring, an arc over it for progress out of max, and the percentage
 * in the middle.
 */
public class LKDonutProgress extends View
{
    /**
     * Stays above 0 because setMax ignores smaller values, so onDraw's divisions by max never
     * divide by zero.
     */
    private int max = 100;
    private int progress = 0;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public LKDonutProgress(Context context)
    {
        this(context, null);
    }

    public LKDonutProgress(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LKDonutProgress(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Ring and arc share a 4 dp stroke, so the arc covers the ring exactly.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#33000000"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#FF4CAF50"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public int getMax()
    {
        return max;
    }

    /**
     * A max of 0 or less is ignored.
     */
    public void setMax(int max)
    {
        if (max > 0)
        {
            this.max = max;
            // Lowering max clamps progress; for example, progress 80 followed by setMax(50) leaves
            // 50.
            if (progress > max)
                progress = max;
            invalidate();
        }
    }

    public int getProgress()
    {
        return progress;
    }

    /**
     * Values are kept between 0 and max.
     */
    public void setProgress(int progress)
    {
        // For example, with max 200, setProgress(250) gives 200 and setProgress(-5) gives 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole ring inside the padded area.
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, ringPaint);
        // -90 degrees is twelve o'clock; 25 of 100 sweeps 90 degrees clockwise.
        canvas.drawArc(bounds, -90, 360f * progress / max, false, arcPaint);
        // Integer division rounds down: 2 of 3 shows 66%.
        String percent = (progress * 100 / max) + "%";
        // Moves the baseline by half of ascent plus descent so the text is centred vertically.
        float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(percent, bounds.centerX(), y, textPaint);
    }
}
