package com.lanlatro.ufaconnect.core.basecore;

/**
 * Told by AckStanzaListener when the server acknowledges a message that queueOutgoingMessage sent
 * directly; chat messages then move to delivery status 1.
 */
class ChatSendCallback implements ViewUtils.MessageStatusListener {
    final ViewUtils owner;

    ChatSendCallback(ViewUtils owner) {
        this.owner = owner;
    }

    @Override
    public void onStatusChanged(String content, int ackType, String uid, String chatType) {
        owner.markAckDone(content, ackType, uid, chatType);
    }
}
