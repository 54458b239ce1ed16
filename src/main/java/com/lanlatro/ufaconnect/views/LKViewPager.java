/*
 * A ViewPager that blocks paging while AppContext.subscribing is set. In that state it stops
 * intercepting touches so they reach the child views, and any touch it receives shows a short
 * request-in-progress toast instead of swiping.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class LKViewPager extends ViewPager {

    public LKViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(AppContext.subscribing) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(AppContext.subscribing) {
            Toast toastMessage = Toast.makeText(getContext(), R.string.request_in_progress, Toast.LENGTH_SHORT);
            toastMessage.show();
            final Handler handler = new Handler();
            // ToastCancelRunnable receives this toast and runs 500 ms later on a handler for the
            // thread that delivered the touch.
            handler.postDelayed(new ToastCancelRunnable(this,toastMessage), 500L);

            // Returning false leaves the event unconsumed.
            return false;

        } else {

            return super.onTouchEvent(event);
        }
    }


    public LKViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
