/*
 * Click listener that opens the chat from the kast activity; each click just calls openChat on its
 * owner.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastClickListener7 implements View.OnClickListener {

    final KastActivity activity;

    KastClickListener7(KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openChat();
    }
}
