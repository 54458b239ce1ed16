/*
 * Long-click listener that never consumes the event: returning false lets the view's default
 * long-press handling run.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

 class NoOpLongClickListener implements View.OnLongClickListener {

    final MediaItemView owner;

    NoOpLongClickListener(MediaItemView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }


}
