/*
 * On each scroll change, posts a ScrollPopupDismisser when the ChatNotifier has a social bar, so
 * the panel check runs on a later message loop pass.
 */
package app.kast.ui;

import android.os.Handler;
import android.view.ViewTreeObserver;

class ScrollChangeListener2 implements ViewTreeObserver.OnScrollChangedListener {
    final ChatNotifier owner;

    ScrollChangeListener2(ChatNotifier requester) {
        this.owner = requester;
    }

    @Override
    public void onScrollChanged() {
        if (this.owner.socialBar != null) {
            new Handler().post(new ScrollPopupDismisser(this));
        }
    }
}
