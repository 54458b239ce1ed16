/*
 * Pushes each frame of an Integer-valued ValueAnimator into the alpha of the edit text's label
 * paint, which fades the floating label; the value is applied only above API 10.
 */
package com.lanlatro.ufaconnect.views;

import android.animation.ValueAnimator;
import android.os.Build;

class AlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final ExtendedEditText editText;

    AlphaAnimatorListener(final ExtendedEditText parent) {
        editText = parent;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator alphaAnimator) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // The cast needs an animator that produces Integer values; a Float animator would
            // throw ClassCastException here.
            final Integer newAlpha =
                    (Integer) alphaAnimator.getAnimatedValue();
            editText.labelPaint.setAlpha(newAlpha);
        }
    }
}
