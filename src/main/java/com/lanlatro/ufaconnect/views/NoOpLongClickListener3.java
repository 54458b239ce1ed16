/*
 * Long-click handler for the PDF attachment view that returns false, so the long click is never
 * reported as consumed.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class NoOpLongClickListener3 implements View.OnLongClickListener {
    final PdfAttachmentView holder;

    NoOpLongClickListener3(PdfAttachmentView pHolder) {
        super();
        holder = pHolder;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
