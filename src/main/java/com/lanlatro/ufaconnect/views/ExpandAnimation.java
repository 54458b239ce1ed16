/*
 * Grows a view's layout height linearly from zero toward targetHeight. The view gets a new layout
 * pass on each frame.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ExpandAnimation extends Animation {
    final int targetHeight;
    final View expandingView;

    ExpandAnimation(View v, int targetHeight) {
        super();
        expandingView = v;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: targetHeight 300 at 0.5 gives 150. The final frame switches to WRAP_CONTENT so
        // the view can follow later content changes instead of keeping a fixed height.
        expandingView.getLayoutParams().height = interpolatedTime == 1
                ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) (targetHeight * interpolatedTime);
        expandingView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
