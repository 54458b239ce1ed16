package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.ChatConnection;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat screen of a one-to-one thread: what another device sent shows in its list, and a typed
 * message is stored, shown and queued for the server addressed to that device.
 */
@RunWith(RobolectricTestRunner.class)
public class KastChatActivityTest {
	private ApiServer api;

	@Before
	public void startServer() throws Exception {
		api = new ApiServer(0);
		api.start(0);
	}

	@After
	public void stopServer() {
		ChatConnection.instance = null;
		api.stop();
	}

	@Test
	public void aReceivedMessageShowsAndATypedReplyIsQueuedForTheSender() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String me = Registration.register(app, api);
		MessageSender db = new MessageSender(app);
		// the user's number, stored as a passed mobile verification stores it (MobileVerificationListener)
		db.saveProfile("Al", "447700900456", "gb", "", "");
		AppContext.instance.coreManager.loadSettingsFromDb();
		receive(me, "m1", "Hello+there");
		long thread = db.getChatThreadId(5, "ABCdevice-b");

		// as the chat list opens a one-to-one thread (ChatListItemClickListener)
		Intent open = new Intent(app, KastChatActivity.class).putExtra("pthreadid", thread).putExtra("kastid", 0L)
				.putExtra("title", "Bea").putExtra("channelid", 0L).putExtra("titlesub", "")
				.putExtra("threadtype", 5).putExtra("onetoonedestdid", "ABCdevice-b");
		KastChatActivity chat = Robolectric.buildActivity(KastChatActivity.class, open).setup().get();
		ListView list = chat.findViewById(R.id.chat_msglist);
		assertEquals("Hello there", shownText(list, 0));
		// the sender's number (cmfp), masked until the private chat is accepted
		assertEquals("+447XXXXXXX23", ((TextView) chat.findViewById(R.id.a_kast_Chat_toolbar_titlesub)).getText().toString());

		((EditText) chat.findViewById(R.id.chat_msg)).setText("Hi Bea & all");
		chat.findViewById(R.id.chat_msg_send).performClick();
		assertEquals("Hi Bea & all", shownText(list, 1));
		Cursor queued = db.getPendingAcks();
		assertTrue(queued.moveToLast());
		assertEquals(26, queued.getInt(queued.getColumnIndexOrThrow("AckType")));
		String xml = queued.getString(queued.getColumnIndexOrThrow("Content"));
		queued.close();
		assertTrue(xml, xml.contains("<ctid>ABCdevice-b</ctid><ct>5</ct>") && xml.contains("<cmc>Hi+Bea+%26+all</cmc>")
				&& xml.contains("<cmtdid>ABCdevice-b</cmtdid>"));

		receive(me, "m2", "See+you");
		assertEquals("See you", shownText(list, 2));
	}

	/** A one-to-one message of device B as the XMPP server hands it over, taken the stanza listener's way. */
	private static void receive(String me, String uid, String text) {
		new MessageSender(RuntimeEnvironment.getApplication()).insertXmlInbox("<message type=\"chat\"><lkkast>"
				+ "<msgtype>KAST_CHAT</msgtype><ctid>" + me + "</ctid><ctt>5</ctt><cmct>0</cmct><cmc>" + text + "</cmc>"
				+ "<cmfn>Bea</cmfn><cmfp>+447700900123</cmfp><cmfu></cmfu><cmdid>ABCdevice-b</cmdid><cmtdid>" + me
				+ "</cmtdid><cmdt>2024-01-01 10:00:00</cmdt><cmuid>" + uid + "</cmuid></lkkast></message>");
		ChatConnection.getInstance(RuntimeEnvironment.getApplication()).processInbox();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shownText(ListView list, int position) {
		assertTrue("row " + position + " is in the list", list.getAdapter().getCount() > position);
		TextView text = list.getAdapter().getView(position, null, list).findViewById(R.id.cp_msgtext);
		return text.getText().toString();
	}
}
