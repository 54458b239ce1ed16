/*
 * Opens a PDF attachment, either in an external PDF viewer or in the app's own reader, chosen by
 * the inapp_pdf_required string resource.
 */
package com.lanlatro.ufaconnect.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.io.File;

class PdfOpenClickListener implements View.OnClickListener {
    final PdfAttachmentView owner;

    PdfOpenClickListener(PdfAttachmentView pdfAttachmentView) {
        owner = pdfAttachmentView;
    }

    @Override
    public void onClick(View v) {
        try {
            // "0" selects an external viewer through ACTION_VIEW; any other value uses the in-app
            // reader.
            if (owner.context.getString(R.string.inapp_pdf_required).equals("0")) {
                // An "https:" value is passed on as a web URI. Anything else is treated as a local
                // path and turned into a content URI through the app's FileProvider authority.
                Uri path = owner.fileHash.startsWith("https:") ? Uri.parse(owner.fileHash) : FileProvider.getUriForFile(owner.context, "com.lanlatro.ufaconnect.fileprovider", new File(owner.fileHash));

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                // This lets the receiving app read the content URI without storage permission of
                // its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                owner.context.startActivity(intent);

            } else {
                AppContext.instance.openReader(owner.context, owner.fileHash);
            }
        } catch (ActivityNotFoundException e) {
            owner.toaster.showToast(owner.context.getString(R.string.toast_pdfunable), Toast.LENGTH_LONG);
        } catch (Exception e) {
            owner.toaster.showToast(owner.context.getString(R.string.toast_pdfnoopen), Toast.LENGTH_LONG);
        }
    }
}
