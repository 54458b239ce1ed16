/*
 * Forwards clicks to the activity's event listener as form closes, keyed by the clicked view's id;
 * without a listener nothing happens.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastClickListener implements View.OnClickListener
{

    final KastActivity activity;

    KastClickListener(KastActivity kastactivity)
    {
        this.activity = kastactivity;
    }

    public void onClick(View view){
        if (this.activity.eventListener != null) {
            this.activity.eventListener.onFormClosed(view.getId());
        }
    }
   

}
