/*
 * Shrinks a view's layout height linearly from startHeight to zero over the animation, then sets
 * the view to GONE. willChangeBounds tells the framework the bounds change each frame.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class CollapseAnimation extends Animation {
    final int startHeight;
    final View collapsingView;

    CollapseAnimation(View v, int startHeight) {
        super();
        collapsingView = v;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
            collapsingView.setVisibility(View.GONE);
        } else {
            // Example: startHeight 200 at interpolatedTime 0.25 gives 200 - 50 = 150. The final
            // frame sets GONE instead of height 0 and leaves the last height in the layout params.
            collapsingView.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
            collapsingView.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
