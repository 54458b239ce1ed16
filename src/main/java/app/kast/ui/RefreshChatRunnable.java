package app.kast.ui;

import com.lanlatro.ufaconnect.core.KastDataStore;

/**
 * Refreshes stored chats through the fragment's activity; run it while the fragment is attached.
 */
class RefreshChatRunnable implements Runnable {
    final SubscribeFragment fragment;
    RefreshChatRunnable(SubscribeFragment subscribeFragment) {
        this.fragment = subscribeFragment;
    }
    public void run() {
        new KastDataStore( fragment.getActivity()).refreshChats();
    }
}
