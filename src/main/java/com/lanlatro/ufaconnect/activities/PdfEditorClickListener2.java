/*
 * Click handler that uploads the editor's media only when validateMedia returns true; otherwise
 * the click does nothing.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class PdfEditorClickListener2 implements View.OnClickListener {
    final PDFEditorActivity owner;
    PdfEditorClickListener2(PDFEditorActivity o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        if (owner.validateMedia())
            owner.uploadMedia();
    }
}
