/*
 * Consumes every touch on the view it is set on by returning true, so the view's own touch
 * handling never runs.
 */
package app.kast.ui;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener {
    private final FormGalleryFragment owner;

    TouchBlockListener(FormGalleryFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
