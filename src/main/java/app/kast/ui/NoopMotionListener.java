/*
 * Generic motion listener that returns false for every event, so the view's own handling of the
 * event goes ahead unchanged.
 */
package app.kast.ui;

import android.view.MotionEvent;
import android.view.View;

class NoopMotionListener implements View.OnGenericMotionListener {

    final KastInboxFragment owner;

    NoopMotionListener(KastInboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent motionEvent) {
        return false;
    }
}
