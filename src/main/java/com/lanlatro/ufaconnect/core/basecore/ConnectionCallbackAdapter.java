/*
 * Forwards a message status change to its ViewUtils owner's markAckDone. First it removes
 * everything queued on the shared static ViewUtils.handler and clears that field, so nothing still
 * queued there runs after the status arrives.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.os.Handler;

class ConnectionCallbackAdapter implements ViewUtils.MessageStatusListener {
    final ViewUtils owner;

    ConnectionCallbackAdapter(ViewUtils owner) {
        this.owner = owner;
    }

    @Override


    public void onStatusChanged(String messageId, int messageStatus, String messageServerId, String errorMessage) {
        Handler handler = ViewUtils.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            ViewUtils.handler = null;
        }
        owner.markAckDone(messageId, messageStatus, messageServerId, errorMessage);
    }
}
