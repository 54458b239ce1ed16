/*
 * Long-click listener that does nothing and returns false, so the long press is reported as not
 * consumed.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class NoOpLongClickListener2 implements View.OnLongClickListener {
    final MediaItemView itemView;
    NoOpLongClickListener2(MediaItemView mediaitemview) {

        super();

        itemView = mediaitemview;

    }

    @Override
    public boolean onLongClick(View view) {

        return false;

    }
}
