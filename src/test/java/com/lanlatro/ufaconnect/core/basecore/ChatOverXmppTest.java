package com.lanlatro.ufaconnect.core.basecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.kast.core.net.request.ServerRequest;

import com.lanlatro.ufaconnect.core.ChatConnection;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.stub.ApiServer;
import com.lanlatro.ufaconnect.stub.XmppServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The chat job over XMPP between two devices that registered with the HTTP API stand-in, through
 * the XMPP stand-in. Device A is the app itself (the manifest's application under Robolectric): it
 * registers as the launcher does and connects through ChatConnection, whose stanza listener stores
 * what arrives in the inbox and processes it. Device B is a plain Smack client that does what
 * XmppMessageService does (its connection settings, its presence, a chat message whose body is an
 * {@code <lkkast>} sent to the system ack user and the stream-management acknowledgement that marks
 * it sent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LKApp.class)
public class ChatOverXmppTest {
	private XmppServer xmpp;
	private ApiServer api;
	private final List<XMPPTCPConnection> connections = new ArrayList<>();

	@Before
	public void startServers() throws Exception {
		xmpp = new XmppServer("localhost");
		xmpp.start(0);
		api = new ApiServer(xmpp.domain(), xmpp.port());
		api.start(0);
		xmpp.setLoginCheck(api::checkXmppLogin);
		xmpp.setDeviceLookup(api::deviceOfXmppUser);
	}

	@After
	public void stopServers() {
		for (XMPPTCPConnection c : connections) {
			c.disconnect();
		}
		if (XmppMessageService.connection != null) {
			XmppMessageService.connection.disconnect();
			XmppMessageService.connection = null;
		}
		ChatConnection.instance = null;
		api.stop();
		xmpp.stop();
	}

	@Test
	public void aChatMessageOfAnotherDeviceLandsInTheAppsDatabase() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String a = registerTheApp(app);
		assertTrue(ChatConnection.getInstance(app).connectAndSync());
		List<Intent> newMessages = listen(app, "KAST.CHAT.NEWMSG");

		JSONObject b = register("ABCdevice-b");
		XMPPTCPConnection cb = login(b, new LinkedBlockingQueue<>());
		// a one-to-one message (ct 5) of b to a, as KastChatSendListener writes it
		assertTrue(send(cb, b.getString("systemack"), "<lkkast><mtype>26</mtype><deviceid>ABCdevice-b</deviceid>"
				+ "<kastid>0</kastid><channelid>0</channelid><ctid>" + a + "</ctid><ct>5</ct><cmct>0</cmct>"
				+ "<cmc>Hello+a+%26+all</cmc><cmfn>B</cmfn><cmdid>ABCdevice-b</cmdid><cmtdid>" + a + "</cmtdid>"
				+ "<cmdt>2024-01-01 10:00:00</cmdt><cmuid>m1</cmuid></lkkast>").await(5, TimeUnit.SECONDS));

		runUntil(() -> !newMessages.isEmpty());
		assertEquals(1, newMessages.size());
		assertEquals("ABCdevice-b", newMessages.get(0).getStringExtra("ctid"));
		assertEquals("m1", newMessages.get(0).getStringExtra("cmuid"));
		MessageSender db = new MessageSender(app);
		Cursor message = db.getChatMessageByUid("m1");
		assertEquals(1, message.getCount());
		assertEquals("Hello a & all", message.getString(message.getColumnIndexOrThrow("MessageContent")));
		assertEquals(0, message.getInt(message.getColumnIndexOrThrow("IsMyMsg")));
		message.close();
		Cursor thread = db.getChatThread("ABCdevice-b");
		assertEquals(5, thread.getInt(thread.getColumnIndexOrThrow("ThreadType")));
		thread.close();
		Cursor inbox = db.getInboxMessages();
		assertEquals("the inbox is drained", 0, inbox.getCount());
		inbox.close();
	}

	/** In a group thread the server's copy of the app's own message is its delivery receipt, not a new message. */
	@Test
	public void theAppsOwnMessageReachesTheMembersAndComesBackAsDelivered() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String a = registerTheApp(app);
		assertTrue(ChatConnection.getInstance(app).connectAndSync());
		MessageSender db = new MessageSender(app);
		long thread = db.insertChatThread(0, 0, "", 3);
		Cursor threadRow = db.getChatThread(thread);
		threadRow.moveToFirst();
		String ctid = threadRow.getString(threadRow.getColumnIndexOrThrow("ThreadID"));
		threadRow.close();
		JSONObject b = register("ABCdevice-b");
		BlockingQueue<Message> inboxB = new LinkedBlockingQueue<>();
		join(login(b, inboxB), b, "ABCdevice-b", ctid, inboxB);
		List<Intent> statuses = listen(app, "KAST.CHAT.MSG_STAT");
		List<Intent> newMessages = listen(app, "KAST.CHAT.NEWMSG");

		// as KastChatSendListener.sendText stores and sends a text
		db.insertChatMessage(thread, "Hi all", 0, 0, 0, "m2", 0, "", "", "", "", "", 0, "", "");
		AppContext.instance.coreManager.queueOutgoingMessage("<lkkast><mtype>26</mtype><deviceid>" + a + "</deviceid>"
				+ "<kastid>0</kastid><channelid>0</channelid><ctid>" + ctid + "</ctid><ct>3</ct><cmct>0</cmct>"
				+ "<cmc>Hi+all</cmc><cmfn>A</cmfn><cmdid>" + a + "</cmdid><cmtdid></cmtdid><cmuid>m2</cmuid></lkkast>",
				26, "m2", true, ctid);

		StandardExtensionElement atB = lkkast(inboxB.poll(5, TimeUnit.SECONDS));
		assertEquals("KAST_CHAT", atB.getFirstElement("msgtype").getText());
		assertEquals("Hi+all", atB.getFirstElement("cmc").getText());
		runUntil(() -> delivered(statuses, "m2"));
		assertTrue(delivered(statuses, "m2"));
		assertTrue(newMessages.isEmpty());
		Cursor message = db.getChatMessageByUid("m2");
		assertEquals(1, message.getCount());
		message.close();
	}

	private static List<Intent> listen(Application app, String action) {
		List<Intent> received = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(action));
		return received;
	}

	/** Runs the main looper, where the broadcasts arrive, until the condition holds or 5 seconds have passed. */
	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A status broadcast that tells the screens the message is delivered (status 2). */
	private static boolean delivered(List<Intent> statuses, String uid) {
		for (Intent i : statuses) {
			if (i.getIntExtra("status", -1) == 2 && uid.equals(i.getStringExtra("cmuid"))) {
				return true;
			}
		}
		return false;
	}

	/** The app registers as the launcher has it do (Flashscreen.onSuccess) and returns its device id. */
	private String registerTheApp(Application app) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ServerRequest.PREF_SERVER_URL, api.url()).commit();
		ViewUtils session = AppContext.instance.coreManager;
		List<String> result = new ArrayList<>();
		session.registerApp(new ViewUtils.RegistrationListener() {
			@Override
			public void onSuccess() {
				result.add("registered");
			}

			@Override
			public void onError(String msg) {
				result.add(msg);
			}
		});
		runUntil(() -> !result.isEmpty());
		assertEquals("[registered]", result.toString());
		session.loadSettingsFromDb();
		return session.deviceId;
	}

	/** Posts AppRegistration as ServerRequest does and returns the answer's data. */
	private JSONObject register(String device) throws Exception {
		String request = "{\"_mob_command\":\"AppRegistration\",\"MobParam\":{\"device\":\"" + device
				+ "\",\"devicetype\":3,\"appcode\":\"ABC\",\"appversion\":\"4.8\"}}";
		HttpURLConnection http = (HttpURLConnection) new URL(api.url()).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = http.getOutputStream()) {
			out.write(request.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = http.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
		}
		JSONObject answer = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
		assertEquals(1, answer.getInt("status_value"));
		return answer.getJSONObject("data");
	}

	/** Connects as XmppMessageService.connect does, with the registration answer's server and login. */
	private XMPPTCPConnection login(JSONObject reg, BlockingQueue<Message> inbox) throws Exception {
		XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
		config.setXmppDomain(reg.getString("xserverdomain"));
		config.setPort(Integer.parseInt(reg.getString("xserverport")));
		config.setUsernameAndPassword(reg.getString("xusername"), reg.getString("xpassword"));
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled); // enable_tls is "0"
		config.setCompressionEnabled(false);
		config.setHost(reg.getString("xserverdomain"));
		config.setResource("AppClient");
		XMPPTCPConnection connection = new XMPPTCPConnection(config.build());
		connection.setReplyTimeout(5000);
		connection.setUseStreamManagementResumption(true);
		connection.setUseStreamManagement(true);
		connection.addAsyncStanzaListener(stanza -> inbox.add((Message) stanza), stanza -> stanza instanceof Message);
		connection.connect();
		connection.login();
		Presence presence = new Presence(Presence.Type.available);
		presence.setStatus("online");
		connection.sendStanza(presence);
		connections.add(connection);
		return connection;
	}

	/** Joins a chat thread as the join button does (mtype 25, status 1) and takes the echo of it. */
	private void join(XMPPTCPConnection connection, JSONObject reg, String device, String ctid, BlockingQueue<Message> inbox)
			throws Exception {
		send(connection, reg.getString("systemack"), "<lkkast><mtype>25</mtype><deviceid>" + device + "</deviceid>"
				+ "<ctid>" + ctid + "</ctid><ct>3</ct><status>1</status><cmuid>join-" + device + "</cmuid>"
				+ "<cmbc>1</cmbc></lkkast>");
		assertNotNull(inbox.poll(5, TimeUnit.SECONDS));
	}

	/** Sends as XmppMessageService.sendChatMessage does; the latch opens when the server acknowledges it. */
	private static CountDownLatch send(XMPPTCPConnection connection, String toJid, String xml) throws Exception {
		assertTrue(connection.isSmAvailable());
		Message msg = new Message();
		msg.setBody(xml);
		msg.setType(Message.Type.chat);
		CountDownLatch acknowledged = new CountDownLatch(1);
		connection.addStanzaIdAcknowledgedListener(msg.getStanzaId(), stanza -> acknowledged.countDown());
		ChatManager.getInstanceFor(connection).chatWith(JidCreate.entityBareFrom(toJid)).send(msg);
		return acknowledged;
	}

	private static StandardExtensionElement lkkast(Message message) {
		assertNotNull("a message arrived", message);
		for (ExtensionElement e : message.getExtensions()) {
			if (e.getElementName().equals("lkkast")) {
				return (StandardExtensionElement) e;
			}
		}
		throw new AssertionError("no <lkkast> in the message");
	}
}
