/*
 * Applies each Float frame of a ValueAnimator as the label paint's text size, only above API 10.
 * It then redraws the edit text on every frame so the label's size change appears.
 */
package com.lanlatro.ufaconnect.views;

import android.animation.ValueAnimator;
import android.os.Build;

class TextSizeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final ExtendedEditText editText;

    TextSizeAnimatorListener(ExtendedEditText parent) {
        editText = parent;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            editText.labelPaint.setTextSize((Float) valueAnimator.getAnimatedValue());
        }

        editText.invalidate();
    }
}
