/*
 * Lays out tab titles in a row and paints two things: an indicator bar under the selected title,
 * which slides and changes color as the pager moves, and a full-width bottom border. setPosition
 * records the selected index and the fraction of the way toward the next tab, and onDraw
 * interpolates the bar's edges and color from those two values. Indicator colors come from a
 * delegate TabColorizer when one is set, and otherwise from a cycling color list. Both rectangles
 * are drawn only when the app code is LIMEKAST.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class TabStripIndicator extends LinearLayout {

    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
    private static final int SELECTED_INDICATOR_THICKNESS_DP = 3;
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DP = 0;

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint indicatorPaint;

    private final int dividerColor;
    private final ColorArray defaultColors;
    private SlidingTabLayout.TabColorizer delegate;

    private int selectedPosition;
    private float positionOffset;

    TabStripIndicator(Context context) {
        this(context, null);
    }

    TabStripIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LinearLayout skips onDraw by default; this call turns drawing on.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;
        // Keeps the theme foreground's RGB and sets its alpha to 0x26, which is 38 of 255.
        dividerColor = argbWithAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

        defaultColors = new ColorArray();
        defaultColors.setColors(new int[]{0xFF33B5E5});

        // With a thickness of zero dp, the border rectangle has no height and paints nothing. The
        // indicator is 3 dp, for example 6 px at density 2.
        bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DP * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);

        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DP * density);
        indicatorPaint = new Paint();
    }

    private static int argbWithAlpha(int color, byte alphaByte) {
        return Color.argb(alphaByte, Color.red(color), Color.green(color), Color.blue(color));
    }

    void setDelegate(SlidingTabLayout.TabColorizer delegate) {
        this.delegate = delegate;
        invalidate();
    }

    /**
     * Clears any delegate so that these colors take effect; the array is stored as passed, not
     * copied.
     */
    void setColors(int... colors) {
        this.delegate = null;
        defaultColors.setColors(colors);
        invalidate();
    }


    /**
     * The offset is used as a 0..1 fraction of the way from the selected tab to the next one.
     */
    void setPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorer = delegate != null ? delegate : defaultColors;

        if (childCount > 0) {

            // selectedPosition must be a valid child index, or getChildAt returns null.
            // colorForTabAtPosition and colorForNextTab hold the indicator's left and right x
            // edges.
            View selectedTitle = getChildAt(selectedPosition);
            int colorForTabAtPosition = selectedTitle.getLeft();
            int colorForNextTab = selectedTitle.getRight();

            int selected_Color = tabColorer.getIndicatorColor(selectedPosition);

            // Interpolation applies only mid-swipe and only when a next tab exists. For example,
            // at offset 0.25 with tabs spanning 0..100 and 100..220, left = 0.25*100 + 0.75*0 = 25
            // and right = 0.25*220 + 0.75*100 = 130.
            if (positionOffset > 0f && selectedPosition < getChildCount() - 1) {
                int nextColor = tabColorer.getIndicatorColor(selectedPosition + 1);
                if (selected_Color != nextColor) {
                    // The next tab's color is weighted by the offset.
                    selected_Color = blendColors(nextColor, selected_Color, positionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                colorForTabAtPosition = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * colorForTabAtPosition);
                colorForNextTab = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * colorForNextTab);
            }

            indicatorPaint.setColor(selected_Color);

            if (AppContext.instance.coreManager.appCode.equals("LIMEKAST")) {
                canvas.drawRect(colorForTabAtPosition, height - selectedIndicatorThickness,
                    colorForNextTab, height, indicatorPaint);
            }

        }

        if (AppContext.instance.coreManager.appCode.equals("LIMEKAST")) {
            canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
        }
    }

    /**
     * Mixes each RGB channel linearly, weighting color1 by ratio: reds of 200 and 0 at ratio 0.25
     * give 50. Alpha is dropped, so the result is fully opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class ColorArray implements SlidingTabLayout.TabColorizer {

        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Wraps around the list: with two colors, position 3 uses index 1. An empty list makes
            // the modulo throw ArithmeticException.
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }

    }
}
