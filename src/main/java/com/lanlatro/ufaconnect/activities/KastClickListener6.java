/*
 * Click handler that sets the bookmark state of the activity's current kastId to 1.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastClickListener6 implements View.OnClickListener
{
    final KastActivity activity;

    KastClickListener6(KastActivity kastActivity)
    {
        this.activity = kastActivity;
    }

    @Override
    public void onClick(View v)
    {
        activity.updateBookmarkState(activity.kastId, 1);
    }
}
