/*
 * Click handler that starts the ShareLocation screen for a result under request code 1017, so its
 * reply comes back through the activity's onActivityResult, and then closes the media popup.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

class KastChatShareLocationListener implements View.OnClickListener {
    final KastChatActivity activity;

    KastChatShareLocationListener(KastChatActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View unused) {
        Intent intent = new Intent(this.activity, ShareLocation.class);
        this.activity.startActivityForResult(intent, 1017);
        this.activity.hideMediaPopup();
    }
}
