/*
 * Sizes an image view to the full width it is offered and a height that keeps the drawable's
 * aspect ratio; with no drawable, normal measuring applies.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CustomImageView extends AppCompatImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a 400 by 300 drawable in a 1080 px wide spec measures 1080 by 810,
            // since 300 * 1080 / 400 = 810; integer math drops any fraction.
            int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
