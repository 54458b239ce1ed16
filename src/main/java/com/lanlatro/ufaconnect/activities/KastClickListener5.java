/*
 * On click, resets the share menu first and then starts sharing the image, both through the
 * KastActivity.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastClickListener5
        implements View.OnClickListener
{
    final KastActivity activity;


    KastClickListener5(KastActivity ka)
    {
        this.activity = ka;
    }


    @Override
    public void onClick(View v)
    {
        this.activity.resetShareMenu();
        this.activity.shareImage();
    }

}
