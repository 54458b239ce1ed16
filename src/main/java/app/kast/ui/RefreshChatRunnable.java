/*
 * Runnable that asks a MessageSender built on the subscribe fragment's activity to refresh chats
 * each time it runs, on whichever thread runs it.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.core.MessageSender;

class RefreshChatRunnable implements Runnable {
    final SubscribeFragment fragment;
    RefreshChatRunnable(SubscribeFragment subscribeFragment) {
        this.fragment = subscribeFragment;
    }
    public void run() {
        new MessageSender( fragment.getActivity()).refreshChats();
    }
}
