/*
 * init reads the cell count, installs a matching length filter and sizes the per-cell baseline
 * array. onTextChanged starts an animator for each inserted character and passes it to listener
 * classes that hold this view; onDraw draws the underlined cells and paints the newest character
 * with labelPaint. The class keeps its own click listener installed and stores a caller's listener
 * in clickListener instead.
 */
package com.lanlatro.ufaconnect.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Code entry field: one underlined cell per character (android:maxLength, 6 when unset). The
 * newest character animates in, either growing from nothing or rising from below while it fades
 * in. The caret stays at the end and text cannot be selected.
 */
public class ExtendedEditText extends AppCompatEditText
{
    /**
     * Namespace used to read maxLength straight from the raw XML attributes.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** The click listener set from outside; called after the caret moves to the end. */
    View.OnClickListener clickListener;
    /** Paint of the newest character, changed by the animations. */
    Paint labelPaint;
    /** Baseline of each character, moved by the rise animation. */
    float[] animatedValues;

    /** When true the newest character rises from below instead of growing. */
    public boolean riseAnimation = false;

    private int numChars;
    private float space;
    private float lineHeight;
    private float textBottomPadding;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExtendedEditText(Context context)
    {
        this(context, null);
    }

    public ExtendedEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs)
    {
        // For example, android:maxLength="4" gives four cells and a four-character filter.
        // setFilters replaces any filters set from XML.
        numChars = attrs == null ? 6 : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 6);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(numChars)});
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by density: an 8 dp gap between cells, a 2 dp underline and 8 dp
        // between text and underline.
        space = 8 * density;
        lineHeight = 2 * density;
        textBottomPadding = 8 * density;
        linePaint.setStrokeWidth(lineHeight);
        linePaint.setColor(Color.GRAY);
        // A separate copy lets the newest character change size or alpha without affecting the
        // other characters.
        labelPaint = new Paint(getPaint());
        animatedValues = new float[numChars];

        // Removing the background leaves only the drawn underlines, and the caret is hidden.
        setBackgroundResource(0);
        setCursorVisible(false);
        // onCreateActionMode returns false, so the copy and paste bar never opens.
        setCustomSelectionActionModeCallback(new ActionMode.Callback()
        {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        });
        // Calls super directly because this class's own override only stores the listener.
        super.setOnClickListener(new SelectEndClickListener(this));
        setOnLongClickListener(new SelectAllLongClickListener(this));
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener)
    {
        // Stores the listener without installing it, so SelectEndClickListener stays the view's
        // real click listener.
        clickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height for two lines of text plus the gap and padding. For example, a 48 px text size,
        // no padding and a 24 px gap (8 dp at density 3) give 120 px.
        int minHeight = (int) (getPaint().getTextSize() * 2 + textBottomPadding + getPaddingTop() + getPaddingBottom());
        if (getMeasuredHeight() < minHeight)
            setMeasuredDimension(getMeasuredWidth(), minHeight);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The caret is forced to the end after every change.
        setSelection(text.length());
        // labelPaint and the baselines are not set yet while the super constructor sets the text.
        if (labelPaint == null || animatedValues == null || lengthAfter <= lengthBefore || start >= numChars)
            return;
        // Only insertions inside the cells reach this line; deletions, equal-length replacements
        // and a start past the last cell return early. Resetting labelPaint removes the size or
        // alpha left by the previous animation.
        labelPaint.set(getPaint());
        if (riseAnimation)
        {
            // The character starts one text size below its baseline and rises to it in 300 ms with
            // overshoot; for example, bottom 100 and text size 40 run from 140 to 100.
            float bottom = charBottom();
            animatedValues[start] = bottom + getPaint().getTextSize();
            ValueAnimator rise = ValueAnimator.ofFloat(animatedValues[start], bottom);
            rise.setDuration(300);
            rise.setInterpolator(new OvershootInterpolator());
            rise.addUpdateListener(new IndexedAlphaAnimatorListener(this, start));
            // Alpha is zeroed before the first frame so the character does not flash, then fades
            // from 0 to 255 over the same 300 ms.
            labelPaint.setAlpha(0);
            ValueAnimator fade = ValueAnimator.ofInt(0, 255);
            fade.setDuration(300);
            fade.addUpdateListener(new AlphaAnimatorListener(this));
            rise.start();
            fade.start();
        }
        else
        {
            // Grows from 1 px to the full text size in 200 ms. The overshoot briefly passes the
            // full size.
            ValueAnimator grow = ValueAnimator.ofFloat(1, getPaint().getTextSize());
            grow.setDuration(200);
            grow.setInterpolator(new OvershootInterpolator());
            grow.addUpdateListener(new TextSizeAnimatorListener(this));
            grow.start();
        }
    }

    /**
     * Baseline for characters at rest, above the underline and the gap.
     */
    private float charBottom()
    {
        return getHeight() - getPaddingBottom() - lineHeight - textBottomPadding;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        CharSequence text = getText();
        // The length is capped at numChars, so only existing cells are drawn.
        int length = text == null ? 0 : Math.min(text.length(), numChars);
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, 600 px of width, no padding, 6 cells and a 24 px gap give (600 - 120) / 6 =
        // 80 px per cell.
        float cell = (available - space * (numChars - 1)) / numChars;
        // The underline's centre sits half a stroke above the bottom padding, so the whole stroke
        // stays inside the view.
        float lineY = getHeight() - getPaddingBottom() - lineHeight / 2;
        float baseline = charBottom();
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        for (int i = 0; i < numChars; i++)
        {
            float left = getPaddingLeft() + i * (cell + space);
            // While focused, the cell for the next character is underlined in the text colour.
            // When every cell is full, length equals numChars and no cell is highlighted.
            linePaint.setColor(i == length && isFocused() ? getCurrentTextColor() : Color.GRAY);
            canvas.drawLine(left, lineY, left + cell, lineY, linePaint);
            if (i < length)
            {
                String c = String.valueOf(text.charAt(i));
                boolean newest = i == length - 1;
                Paint paint = newest ? labelPaint : textPaint;
                // setColor also resets alpha, so alpha is read first and restored for the newest
                // character in rise mode, which keeps the fade visible.
                int alpha = paint.getAlpha();
                paint.setColor(getCurrentTextColor());
                if (newest && riseAnimation)
                    paint.setAlpha(alpha);
                float width = paint.measureText(c);
                // A value of 0 means the cell was never animated, so it uses the resting baseline.
                // After a rise ends, the stored value equals that baseline.
                float y = riseAnimation && animatedValues[i] != 0 ? animatedValues[i] : baseline;
                // Centres the character horizontally in its cell.
                canvas.drawText(c, left + (cell - width) / 2, y, paint);
            }
        }
    }
}
