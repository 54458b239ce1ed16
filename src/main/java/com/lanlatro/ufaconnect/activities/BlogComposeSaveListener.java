/*
 * Click handler that passes the tap on to the compose activity's document picker; the clicked view
 * itself is ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class BlogComposeSaveListener implements View.OnClickListener {
    final BlogComposeActivity activity;

    BlogComposeSaveListener(BlogComposeActivity blogActivity) {
        this.activity = blogActivity;
    }

    public void onClick(View unused) {
        this.activity.pickDocument();
    }
}
