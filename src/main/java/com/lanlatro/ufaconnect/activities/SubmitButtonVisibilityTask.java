package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

/**
 * Runnable that shows or hides the intro form's submit button.
 */
class SubmitButtonVisibilityTask implements Runnable {
    final IntroFormCallback callback;
    /**
     * A boxed Boolean; run unboxes it, so null would throw NullPointerException.
     */
    final Boolean hidden;
    SubmitButtonVisibilityTask(IntroFormCallback callback,Boolean hidden) {
        this.callback    = callback;
        this.hidden = hidden;
    }

    @Override
    public void run() {
        // true hides the button with GONE, so it takes no layout space; false shows it again.
        if (hidden)
            callback.activity.findViewById(R.id.submit_btn).setVisibility(View.GONE);
        else
            callback.activity.findViewById(R.id.submit_btn).setVisibility(View.VISIBLE);
    }
}
