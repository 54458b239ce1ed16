/*
 * Opens a PDF attachment on click once it is available locally. A string resource flag chooses
 * between the two ways of opening it.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import app.feed.ChatMessage;
import com.lanlatro.ufaconnect.R;

class PdfActionClickListener implements View.OnClickListener {
    final PdfAttachmentView holder;
    final ChatMessage channel;

    PdfActionClickListener(PdfAttachmentView pHolder, ChatMessage pChannel) {
        super();
        holder = pHolder;
        channel = pChannel;
    }

    @Override
    public void onClick(View v) {
        // The file is opened when this device sent it (fromMe 1) or its download is done (2); otherwise nothing happens.
        if(channel.fromMe == 1) {
            // The flag is read from resources on every click. Exactly "0" picks openPdfIntent, and
            // any other value picks openFile. Both branches below apply the same choice.
            if(holder.context.getString(R.string.inapp_pdf_required).equals("0")) {
                holder.openPdfIntent();
            } else {
                holder.openFile();
            }
        } else if(channel.downloadStatus == 2) {
            if(holder.context.getString(R.string.inapp_pdf_required).equals("0")) {
                holder.openPdfIntent();
            } else {
                holder.openFile();
            }
        }
    }
}
