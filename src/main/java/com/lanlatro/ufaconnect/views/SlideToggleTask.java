/*
 * Shows or hides the player's media control bar with a slide animation, using isReady as the
 * visible flag. Showing slides the bar up, stamps timeStamp and schedules the player's delayed
 * task. Hiding slides it down, clears the animation and resets timeStamp to 0.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.lanlatro.ufaconnect.R;

class SlideToggleTask implements Runnable {
    final SlideToggleClickListener toggler;
    SlideToggleTask(SlideToggleClickListener parent) {
        toggler = parent;
    }

    @Override
    public void run() {
        if (!toggler.player.isReady) {
            // The cast requires vp_slideup and vp_slidedown to have a set at their root; a single
            // animation resource would throw ClassCastException.
            AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(toggler.player.mainApp, R.anim.vp_slideup);
            toggler.player.mediaControlContainer.setAnimation(animation);
            toggler.player.mediaControlContainer.setVisibility(View.VISIBLE);
            toggler.player.isReady = true;
            toggler.player.timeStamp = System.currentTimeMillis();
            toggler.player.scheduleDelayedTask();
        } else {
            AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(toggler.player.mainApp, R.anim.vp_slidedown);
            toggler.player.mediaControlContainer.setAnimation(animation);
            toggler.player.mediaControlContainer.setVisibility(View.GONE);
            toggler.player.isReady = false;
            toggler.player.mediaControlContainer.clearAnimation();
            toggler.player.timeStamp = 0;
        }
    }
}
