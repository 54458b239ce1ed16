/*
 * Opens the locally stored copy of a PDF attachment, using the same external-viewer or
 * in-app-reader choice as PdfOpenClickListener, but building the path from the chat and file ids.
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

class PdfShareClickListener implements View.OnClickListener {
    final PdfAttachmentView owner;

    PdfShareClickListener(PdfAttachmentView pdfAttachmentView) {
        owner = pdfAttachmentView;
    }

    @Override
    public void onClick(View v) {
        try {
            String ext = ".pdf";
            // For example, chat 7 and file 42 give <filesDir>/LK/7/42.pdf.
            String path = owner.context.getFilesDir() + "/LK/" + owner.chatId + "/" + owner.fileId + ext;
            // With "0" an external viewer is used through a FileProvider content URI with read
            // permission granted. Any other value hands the raw path to the in-app reader.
            if (owner.context.getString(R.string.inapp_pdf_required).equals("0")) {
                File doc = new File(path);
                Uri uri = FileProvider.getUriForFile(owner.context, "com.lanlatro.ufaconnect.fileprovider", new File(path));

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                owner.context.startActivity(intent);
            } else {
                AppContext.instance.openReader(owner.context, path);
            }
        } catch (ActivityNotFoundException e) {
            owner.toaster.showToast(owner.context.getString(R.string.toast_pdfunable), Toast.LENGTH_LONG);
        } catch (Exception e) {
            owner.toaster.showToast(owner.context.getString(R.string.toast_pdfnoopen), Toast.LENGTH_LONG);
        }
    }
}
