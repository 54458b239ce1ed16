/*
 * Gets the XMPP message service for the fragment's activity from ChatConnection and forwards the
 * pubsub item at pollNode on pollHost, passing 0 as the third argument.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.core.ChatConnection;
import com.lanlatro.ufaconnect.core.basecore.XmppMessageService;

/** Forwards the pubsub item of the current channel. */
class ShowToastRunnable implements Runnable {
	final ChatFragment host;
    ShowToastRunnable(ChatFragment h) { this.host = h; }

    @Override public void run() {
           	XmppMessageService pubsub = ChatConnection.getInstance(host.getActivity());
           	pubsub.forwardPubSubItem(host.pollNode, host.pollHost, 0);
          	
          }
}
