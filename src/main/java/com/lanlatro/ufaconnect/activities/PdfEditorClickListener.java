/*
 * Calls handleUploadResult with null; the cast picks the JSONObject parameter type, so the cancel
 * goes through that method's null case.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import org.json.JSONObject;

/**
 * Cancel button of the PDF editor: ends the screen without sending anything.
 */
class PdfEditorClickListener implements View.OnClickListener {
    final PDFEditorActivity owner;

    PdfEditorClickListener(PDFEditorActivity o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        owner.handleUploadResult((JSONObject) null);
    }
}
