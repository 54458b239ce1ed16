/*
 * Hides a video holder's media controls with a slide-down animation once 4 seconds have passed
 * since owner.timeStamp, checking once per second by reposting itself. It stops as soon as
 * owner.isReady is false. After hiding, it clears isReady and timeStamp. A timeStamp set later
 * pushes the hide back.
 */
package com.lanlatro.ufaconnect.views;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.lanlatro.ufaconnect.R;

class HideAfterDelayRunnable implements Runnable {
    final VideoViewHolder owner;
    final Handler handler;

    HideAfterDelayRunnable(VideoViewHolder owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (owner.isReady) {
            // For example, with timeStamp at 10000 the controls hide on the first run at or after
            // 14000 ms.
            if (System.currentTimeMillis() >= owner.timeStamp + 4000) {
                Animation animation = AnimationUtils.loadAnimation(owner.mainApp, R.anim.vp_slidedown);
                AnimationSet set = (AnimationSet) animation;
                owner.mediaControlContainer.setAnimation(set);
                owner.mediaControlContainer.setVisibility(View.GONE);
                owner.mediaControlContainer.clearAnimation();
                owner.isReady = false;
                owner.timeStamp = 0;
            }
            else handler.postDelayed(this, 1000);
        }
    }
}
