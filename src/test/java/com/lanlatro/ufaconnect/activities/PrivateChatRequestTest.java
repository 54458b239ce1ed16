/*
 * Brings the app to home, then has a second device send a raw lkkast of message type 34 that asks
 * this user for a private chat. The test opens the request from home and accepts it. It then reads
 * the answer that reaches the other device and reopens the chat to see that the accept box is
 * gone. After each test both paths are closed, the other device first.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.OtherDevice;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.LKApp;

import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A private (one-to-one) chat request of another device, answered on the chat screen. */
@RunWith(FreshStart.class)
@Config(application = LKApp.class)
public class PrivateChatRequestTest {
	/**
	 * Made anew before each test and stopped after it.
	 */
	private UserPath path;
	/**
	 * Stays null if a test fails before creating it; stop checks for that.
	 */
	private OtherDevice c;

	@Before
	public void start() throws Exception {
		path = new UserPath();
	}

	@After
	public void stop() {
		if (c != null) {
			c.stop();
		}
		path.stop();
	}

	/** A device the app never met asks for a private chat: the request opens from home, is accepted and stays so. */
	@Test
	public void aPrivateRequestOfANewDeviceOpensIsAcceptedAndStaysAccepted() throws Exception {
		// a is this app's user id, used as the recipient (cmrto) of the request.
		String a = path.launchToHome();
		c = new OtherDevice(path, "ABCdevice-c");
		// The request carries cmrtp 1; the answer checked below must carry 2.
		c.send("<lkkast><mtype>34</mtype><deviceid>ABCdevice-c</deviceid><ctid>ABCdevice-c</ctid><cmrto>" + a
				+ "</cmrto><cmrtp>1</cmrtp><cmfn>Cy</cmfn><cmfp>+447700900789</cmfp><cmfu></cmfu><cmdid>ABCdevice-c</cmdid>"
				+ "<cmuid>c1</cmuid><cmdt>2026-01-01 10:00:00</cmdt></lkkast>");

		path.waitFor("C's request on the home list", () -> path.text().contains("Cy"));
		path.tapItem(R.id.fsc_subchnlList, path.position(R.id.fsc_subchnlList, "Cy"));
		KastChatActivity chat = path.next(KastChatActivity.class);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.accept_pv_chatdlg).getVisibility());
		path.tap(R.id.pvchat_accept);
		// Confirms the dialog that Accept opens.
		path.tap("Ok");
		// Blocks until the other device receives the app's next packet.
		StandardExtensionElement answer = c.next();
		assertEquals("2", answer.getFirstElement("cmrtp").getText());

		path.back();
		path.waitFor("home", () -> path.current() instanceof HomeActivity);
		path.tapItem(R.id.fsc_subchnlList, path.position(R.id.fsc_subchnlList, "Cy"));
		chat = path.next(KastChatActivity.class);
		assertEquals(View.GONE, chat.findViewById(R.id.accept_pv_chatdlg).getVisibility());
		// The title's second line shows the sender's number, taken from cmfp.
		assertEquals("+447700900789", ((TextView) chat.findViewById(R.id.a_kast_Chat_toolbar_titlesub)).getText().toString());
	}
}
