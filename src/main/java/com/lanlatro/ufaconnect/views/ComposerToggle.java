/*
 * Hides and shows the chat composer view with slide animations, and tracks whether it is shown. A
 * click on the composer itself hides it. hide() sets the view invisible with the down animation,
 * then posts ComposerHideRunnable after 400 ms to clear that animation.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class ComposerToggle {

    public Typeface iconTypeface;
    public Context context;
    public DataStore toaster;
    public int state;
    /**
     * Kept in step with the view: false after construction and hide(), true after show().
     */
    public boolean visible;
    View root;

    public ComposerToggle(Context context, View root) {
        this.state = 0;
        this.visible = false;

        // Shared core manager from the app singleton, so AppContext.instance must exist before
        // this is constructed.
        this.toaster = AppContext.instance.coreManager;

        this.context = context;
        this.root = root;
        this.iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

        bindClick();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, normally the UI thread. The 400 ms delay lets the down animation play before it is
     * cleared.
     */
    public void scheduleHide() {
        new Handler().postDelayed(new ComposerHideRunnable(this), 400);
    }

    public void hide() {
        // The animation is attached before the visibility change so the view animates out rather
        // than vanishing at once.
        AnimationSet up = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.statisticsdown);
        root.findViewById(R.id.chatcomposer).setAnimation(up);

        root.findViewById(R.id.chatcomposer).setVisibility(View.INVISIBLE);
        this.visible = false;

        scheduleHide();
    }

    public void show() {
        this.visible = true;
        // Visible first, so the up animation plays on a shown view.
        root.findViewById(R.id.chatcomposer).setVisibility(View.VISIBLE);
        AnimationSet up = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.statisticsup);
        root.findViewById(R.id.chatcomposer).setAnimation(up);
    }


    /**
     * Called from the constructor. Calling it again replaces the listener rather than adding a
     * second one.
     */
    public void bindClick() {
        this.root.findViewById(R.id.chatcomposer).setOnClickListener(new ComposerToggleClickListener(this));
    }
}
