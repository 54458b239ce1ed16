/*
 * Runnable, posted by ProfileCallback to the activity's handler, that shows or hides the form
 * submit button according to a flag captured when it is created.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.R;

class FormSubmitVisibilityRunnable implements Runnable {
    final ProfileCallback callback;
    final Boolean hidden;

    FormSubmitVisibilityRunnable(ProfileCallback profileCallback1, Boolean hide) {
        this.callback = profileCallback1;
        this.hidden = hide;
    }

    public void run() {
        if(this.hidden.booleanValue()) {
            // 8 is View.GONE and the 0 below is View.VISIBLE; a null flag would throw when it is
            // unboxed above.
            this.callback.activity.findViewById(R.id.form_submit).setVisibility(8);
        }
        else {
            this.callback.activity.findViewById(R.id.form_submit).setVisibility(0);
        }
    }
}
