/*
 * Scroll listener that, while the fragment's social bar exists, posts a search-hiding runnable to
 * the current thread's handler on every scroll change.
 */
package app.kast.ui;

import android.os.Handler;
import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final FormFragment owner;

    ScrollListener(FormFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onScrollChanged() {

        if (owner.socialBar != null) {
            (new Handler()).post(new HideSearchRunnable(this));
        }
    }
}
