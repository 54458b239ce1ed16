/*
 * Passes the two standard view constructors through unchanged and overrides only the detach step.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that survives being detached while a child's receiver is already gone: the
 * IllegalArgumentException some platform versions throw from onDetachedFromWindow only stops the
 * flipping.
 */
public class ViewFlipperCustom extends ViewFlipper
{
    public ViewFlipperCustom(Context context)
    {
        super(context);
    }

    public ViewFlipperCustom(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        try
        {
            super.onDetachedFromWindow();
        }
        catch (IllegalArgumentException e)
        {
            // stopFlipping is called so the view no longer advances by itself after a detach that
            // threw. Any other exception still propagates.
            stopFlipping();
        }
    }
}
