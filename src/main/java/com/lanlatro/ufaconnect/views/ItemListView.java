/*
 * Children are measured without limits so they keep their full size. A drag past the touch slop is
 * intercepted from the children, and onTouchEvent then scrolls by the finger's movement, which
 * scrollTo clamps. Both touch handlers share lastX and lastY.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container for the folder tree in list mode: its single child may be wider and taller than the
 * container, and a drag scrolls it both ways within its bounds.
 */
public class ItemListView extends FrameLayout
{
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public ItemListView(Context context)
    {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec)
    {
        // UNSPECIFIED specs let the child take its natural size even when it is larger than the
        // container. Both measure overrides route here, so FrameLayout gets the same result
        // whichever one it calls.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed)
    {
        measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A down is never intercepted, so taps still reach the children.
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement beyond the slop on either axis starts a drag. The reset positions make
                // scrolling start from this point without a jump.
                if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)
                {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Once true, this stays true until the next down or until onTouchEvent sees an up or
        // cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // Returning true on down keeps the following moves coming here when no child took
                // the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Scrolls opposite to the finger so the content follows it; a finger moving 10 px
                // right gives scrollBy(-10, 0). Fractions are truncated to whole pixels.
                scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                dragging = false;
                return true;
        }
    }

    /**
     * Keeps the scroll position inside the child.
     */
    @Override
    public void scrollTo(int x, int y)
    {
        // For example, a child 1000 px wide in a 400 px container without padding gives maxX 600,
        // so x is kept in 0..600. A child smaller than the container gives a max of 0 and no
        // scrolling. scrollBy goes through scrollTo, so drags are clamped too.
        if (getChildCount() > 0)
        {
            View child = getChildAt(0);
            int maxX = Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
            int maxY = Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
            x = Math.max(0, Math.min(x, maxX));
            y = Math.max(0, Math.min(y, maxY));
        }
        super.scrollTo(x, y);
    }
}
