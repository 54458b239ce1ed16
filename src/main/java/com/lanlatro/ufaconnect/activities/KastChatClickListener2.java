/*
 * Click handler that launches the camera only when the activity's permission check for request
 * code 105 passes, and closes the media popup either way.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastChatClickListener2 implements View.OnClickListener {
    final KastChatActivity activity;

    KastChatClickListener2(KastChatActivity activity) {
        this.activity = activity;
    }
	
    public void onClick(View unused) {
        if (this.activity.checkPermission(105)) {
            this.activity.launchCamera();
        }
        this.activity.hideMediaPopup();
    }
}
