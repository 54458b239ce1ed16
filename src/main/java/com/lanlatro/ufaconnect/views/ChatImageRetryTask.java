/*
 * Polls the preview state of a chat media message once: the first time a preview exists, it is
 * loaded into the message image, and while none exists the view's downloadStartRunnable is posted
 * again after two seconds.
 */
package com.lanlatro.ufaconnect.views;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.utils.MediaHelper;

class ChatImageRetryTask implements Runnable {
    final MediaItemView this_;

    ChatImageRetryTask(MediaItemView this_) {
        this.this_ = this_;
    }

    @Override
    public void run() {

        MediaHelper mediaHelper = new MediaHelper(this_.context);
        MessageSender sender = new MessageSender(this_.context);
        int previewProgress = sender.getPreviewStatus(this_.message.id);
        // pvSent keeps the preview from being loaded more than once.
        if (previewProgress >= 1 && !this_.pvSent) {
            this_.message.hasPreview = previewProgress;
            mediaHelper.loadLocalImage(this_.messageImage, "Chat/" + Long.toString(this_.message.chatId),  "pv" + this_.message.id + ".jpeg", this_.isSending);
            this_.pvSent = true;
        }

        // Negative status values fail both checks, so polling stops.
        if (previewProgress == 0) {
            this_.actionHandler.postDelayed(this_.downloadStartRunnable, 2000L);
        }
    }
}
