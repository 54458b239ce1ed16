/*
 * Writes each Float frame of a ValueAnimator into one slot of the edit text's animatedValues
 * array, chosen by the index fixed at construction, and then redraws the view.
 */
package com.lanlatro.ufaconnect.views;

import android.animation.ValueAnimator;
import android.os.Build;

class IndexedAlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final ExtendedEditText editText;
    /**
     * This must be a valid position in editText.animatedValues, or onAnimationUpdate throws
     * ArrayIndexOutOfBoundsException.
     */
    final int index;

    IndexedAlphaAnimatorListener(ExtendedEditText parent, int idx) {
        editText = parent;
        index = idx;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            Float value = (Float) valueAnimator.getAnimatedValue();
            editText.animatedValues[index] = value;
        }

        // The redraw runs on every API level, even when no value was stored.
        editText.invalidate();
    }
}
