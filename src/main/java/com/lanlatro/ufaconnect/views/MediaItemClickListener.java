/*
 * Click listener that starts cropping on the given MediaItemView whenever its view is clicked.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class MediaItemClickListener implements View.OnClickListener {

    final MediaItemView itemView;

    MediaItemClickListener(MediaItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        itemView.startCrop();
    }
}
