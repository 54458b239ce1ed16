/*
 * Subscribes to a type 5 channel and sends the first message from its chat. It waits until the
 * server's router lists the user in that thread, then goes back home and reopens the chat to find
 * the message kept.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;

/** From home, as a new user: the user writes first in a group channel (type 5), and home opens again after it. */
@RunWith(FreshStart.class)
public class GroupChannelTest extends FromHome {
	@Test
	public void theFirstMessageInAGroupChannelGoesOutAndHomeStillOpens() throws Exception {
		subscribed("residents", "Residents", 5);
		user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "Residents"));
		KastChatActivity chat = user.next(KastChatActivity.class);
		user.type(R.id.chat_msg, "Hello residents");
		user.tap(R.id.chat_msg_send);
		String me = AppContext.instance.coreManager.xmppUserId;
		// The router's member list for the chat's thread id is how the test knows that the message
		// reached the server.
		user.waitFor("the user in the thread on the server", () -> user.xmpp.router().members(chat.threadId).contains(me));

		// home lists the channel (its threads open from there), and the thread opens with the message
		user.back();
		user.waitFor("home", () -> user.current() instanceof HomeActivity && user.text().contains("Residents"));
		user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "Residents"));
		user.next(KastChatActivity.class);
		user.waitFor("the message", () -> user.text().contains("Hello residents"));
	}
}
