/*
 * show and hide each slide the panel by its own height over 200 ms. visible is set before the
 * animation starts, so callers can toggle on it at once.
 */
package com.lanlatro.ufaconnect.views;

import android.app.Activity;
import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * The chat screen's attachment panel: slides the given view up into sight and back down out of
 * it. visible says whether it is showing.
 */
public class ChatMediaPopup
{
    public final Activity activity;
    public final View view;
    public boolean visible = false;

    public ChatMediaPopup(Activity activity, View view)
    {
        this.activity = activity;
        this.view = view;
    }

    public void show()
    {
        visible = true;
        view.setVisibility(View.VISIBLE);
        // Starts the view one full height below its resting place, for example a 300 px panel
        // moves from offset 300 to 0. getHeight is 0 before the first layout, so a show at that
        // point appears without sliding.
        TranslateAnimation slide = new TranslateAnimation(0, 0, view.getHeight(), 0);
        slide.setDuration(200);
        view.startAnimation(slide);
    }

    public void hide()
    {
        visible = false;
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, view.getHeight());
        slide.setDuration(200);
        view.startAnimation(slide);
        // A parent still draws a child that has a running animation, so the slide-out plays even
        // though the panel stops taking layout space right away.
        view.setVisibility(View.GONE);
    }
}
