package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

/**
 * Hides the send button while the form asks for it hidden (true) and shows it again otherwise.
 */
class SubmitButtonVisibilityRunnable implements Runnable {

    final ComposeMessageCallbacks owner;
    final Boolean hidden;

    SubmitButtonVisibilityRunnable(ComposeMessageCallbacks owner, Boolean hidden) {
        this.owner = owner;
        this.hidden = hidden;
    }

    @Override
    public void run() {
        owner.activity.findViewById(R.id.newk_kastit).setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
