/*
 * One-shot layout listener that copies the anchor view's laid-out width onto the target as its
 * minimum width.
 */
package app.ui.adapter;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

class MinWidthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChatAdapter adapter;
    final View anchor;
    final View target;
    
    MinWidthLayoutListener(ChatAdapter adapter, View anchor, View target) {
        this.adapter = adapter;
        this.anchor = anchor;
        this.target = target;
    }

    @Override
    public void onGlobalLayout() {
        // Below API 16 the method does nothing and the listener stays registered, since
        // removeOnGlobalLayoutListener needs API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            // The listener is removed before the width is applied, so the copy happens on the
            // first layout pass only.
            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            final int widthToPass = anchor.getWidth();

            target.setMinimumWidth(widthToPass);
        }
    }
}
