package app.kast.ui;

import android.os.Handler;
import android.view.ViewTreeObserver;

/** Posts the popup task when the view scrolls while a popup is shown. */
class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
	final ChatFragment host;
    ScrollChangeListener(ChatFragment h) { this.host = h; }

    @Override public void onScrollChanged() {
           // The task is posted only while a popup is shown. With no popup, scrolling does
           // nothing.
           if(host.socialBar != null){
               new Handler().post(new PopupDismissTask(this));
           }
       }
}
