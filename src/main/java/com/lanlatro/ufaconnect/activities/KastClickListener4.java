/*
 * On click, resets the activity's share menu and then starts image sharing through shareImage.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastClickListener4 implements View.OnClickListener {
    final KastActivity owner;
    KastClickListener4(KastActivity o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        owner.resetShareMenu();
        owner.shareImage();

    }
}
