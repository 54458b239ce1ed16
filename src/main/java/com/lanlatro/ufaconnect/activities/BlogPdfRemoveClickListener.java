/*
 * Removes an attached PDF from the blog compose screen: the PDF player and its remove button are
 * hidden, and the attach-media button is shown again.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class BlogPdfRemoveClickListener implements View.OnClickListener {
    final BlogComposeActivity activity;

    BlogPdfRemoveClickListener(BlogComposeActivity blogComposeActivity) {
        this.activity = blogComposeActivity;
    }

    @Override
    public void onClick(View view) {
        // 8 is View.GONE and 0 is View.VISIBLE.
        this.activity.findViewById(R.id.pdf_player).setVisibility(8);
        this.activity.findViewById(R.id.newb_removebtn).setVisibility(8);
        this.activity.findViewById(R.id.newb_attachmedia).setVisibility(0);
    }
}
