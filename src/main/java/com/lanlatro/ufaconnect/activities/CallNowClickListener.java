/*
 * Opens the phone's dialler with a "tel:" URI built from the number given at construction.
 * ACTION_DIAL only fills the number in, so the user still places the call.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the dialler with the preview's call-back number filled in.
 */
class CallNowClickListener implements View.OnClickListener {

    final PreviewKastActivity activity;
    final String number;

    CallNowClickListener(PreviewKastActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public void onClick(View view) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.number));
        this.activity.startActivity(dialIntent);
    }
}
