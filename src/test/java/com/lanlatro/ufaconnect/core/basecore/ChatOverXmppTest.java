package com.lanlatro.ufaconnect.core.basecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.lanlatro.ufaconnect.R;
import app.feed.ChatMessage;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.activities.ChatAudioEditorActivity;
import com.lanlatro.ufaconnect.activities.ChatImageEditorActivity;
import com.lanlatro.ufaconnect.activities.FirstScreenIntroHelp;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.activities.ShareActivity;
import com.lanlatro.ufaconnect.activities.ShareLocation;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.MessageSender;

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
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The chat job between two devices through the stand-ins of both servers: the app, started from the
 * launcher, and device B, a plain Smack client that registered with the API stand-in and speaks as
 * the app does (one-to-one {@code <lkkast>} messages to the system ack user).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LKApp.class)
public class ChatOverXmppTest {
	private UserPath path;
	private final List<XMPPTCPConnection> connections = new ArrayList<>();

	@Before
	public void start() throws Exception {
		path = new UserPath();
	}

	@After
	public void stop() {
		for (XMPPTCPConnection c : connections) {
			c.disconnect();
		}
		path.stop();
	}

	@Test
	public void textReplyImageAudioAndLocationGoBothWaysInOrder() throws Exception {
		String a = home();
		JSONObject b = register("ABCdevice-b");
		BlockingQueue<Message> atB = new LinkedBlockingQueue<>();
		XMPPTCPConnection cb = login(b, atB);
		String b1 = send(cb, b, a, "0", "Hello+A", "");

		path.waitFor("B's chat on the home list", () -> path.text().contains("Hello A"));
		path.tapItem(R.id.fsc_subchnlList, 0);
		KastChatActivity chat = path.next(KastChatActivity.class);
		path.waitFor("B's message", () -> path.text().contains("Hello A"));

		path.type(R.id.chat_msg, "Hi B");
		path.tap(R.id.chat_msg_send);
		assertEquals("Hi+B", arrived(atB).getFirstElement("cmc").getText());

		// a reply to B's message: long press on it, the reply icon, the text
		ListView list = chat.findViewById(R.id.chat_msglist);
		longPress(list, 0);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.a_kast_Chat_copy_icon).getVisibility());
		path.tap(R.id.a_kast_Chat_reply_icon);
		path.type(R.id.chat_msg, "Sure");
		path.tap(R.id.chat_msg_send);
		StandardExtensionElement reply = arrived(atB);
		assertEquals(b1, reply.getFirstElement("cmrid").getText());

		// an image from the gallery, an audio file from the library and where the device is, each sent from its editor
		attach(R.id.newc_showimagebtn);
		path.answerPicker(Uri.fromFile(file("photo.jpeg")));
		sendFrom(ChatImageEditorActivity.class, R.id.image_editor_send);
		StandardExtensionElement image = arrived(atB);
		assertEquals("1", image.getFirstElement("cmct").getText());
		assertTrue(download(image.getFirstElement("cmurl").getText()) > 0);
		attach(R.id.newc_showaudiobtn);
		path.tap("Choose from library");
		path.answerPicker(Uri.fromFile(file("talk.mp3")));
		sendFrom(ChatAudioEditorActivity.class, R.id.audio_editor_send);
		StandardExtensionElement audio = arrived(atB);
		assertEquals("3", audio.getFirstElement("cmct").getText());
		assertEquals(2048, download(audio.getFirstElement("cmurl").getText()));
		attach(R.id.newc_showlocbtn);
		path.next(ShareLocation.class);
		Location here = new Location("gps");
		here.setLatitude(51.5);
		here.setLongitude(-0.125);
		AppContext.instance.notifier.onLocationChanged(here);
		path.waitFor("the location shown", () -> path.dialog() == null);
		path.tap(R.id.a_sl_send);
		path.next(ChatImageEditorActivity.class); // sends at once
		path.next(KastChatActivity.class);
		StandardExtensionElement location = arrived(atB);
		assertEquals("5", location.getFirstElement("cmct").getText());
		assertEquals("51.5", location.getFirstElement("cmlat").getText());

		// B answers with an image, an audio file and a location; the app shows them and downloads the image
		String url = path.api.publishMedia("b.jpeg", "image/jpeg", new byte[]{1, 2, 3});
		String b2 = send(cb, b, a, "1", "", "<cmurl>" + url + "</cmurl><cms>3</cms>");
		send(cb, b, a, "3", "", "<cmurl>" + path.api.publishMedia("b.mp3", "audio/mpeg", new byte[9]) + "</cmurl><cms>9</cms>");
		send(cb, b, a, "5", "", "<cmurl>" + url + "</cmurl><cms>3</cms><cmlat>48.85</cmlat><cmlog>2.35</cmlog>");
		MessageSender db = new MessageSender(path.app);
		path.waitFor("B's media in the chat", () -> list.getAdapter().getCount() == 9);
		list.getAdapter().getView(6, null, list).findViewById(R.id.ip_download).performClick();
		path.waitFor("B's image downloaded", () -> downloaded(db, b2));
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ChatMessage m = (ChatMessage) list.getAdapter().getItem(i);
			shown.add(m.mediaType + ":" + m.text);
		}
		assertEquals("[0:Hello A, 0:Hi B, 0:Sure, 1:, 3:talk.mp3, 5:, 1:, 3:, 5:]", shown.toString());

		// copy and forward a message of this one-to-one chat: it lands in the message box of the chat picked
		longPress(list, 0);
		path.tap(R.id.a_kast_Chat_copy_icon);
		ClipboardManager clipboard = (ClipboardManager) path.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hello A", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(list, 0);
		path.tap(R.id.a_kast_Chat_share_icon);
		path.next(ShareActivity.class);
		path.tapItem(R.id.a_share_list, 0);
		path.next(KastChatActivity.class);
		path.tap(R.id.chat_msg_send);
		StandardExtensionElement forward = arrived(atB);
		assertEquals("Hello+A", forward.getFirstElement("cmc").getText());
		assertEquals("ABCdevice-b", forward.getFirstElement("cmtdid").getText());
	}

	/** A device the app never met asks for a private chat: the request opens from home, is accepted and stays so. */
	@Test
	public void aPrivateRequestOfANewDeviceOpensIsAcceptedAndStaysAccepted() throws Exception {
		String a = home();
		JSONObject c = register("ABCdevice-c");
		BlockingQueue<Message> atC = new LinkedBlockingQueue<>();
		XMPPTCPConnection cc = login(c, atC);
		Message request = new Message();
		request.setBody("<lkkast><mtype>34</mtype><deviceid>ABCdevice-c</deviceid><ctid>ABCdevice-c</ctid><cmrto>" + a
				+ "</cmrto><cmrtp>1</cmrtp><cmfn>Cy</cmfn><cmfp>+447700900789</cmfp><cmfu></cmfu><cmdid>ABCdevice-c</cmdid>"
				+ "<cmuid>c1</cmuid><cmdt>" + AppContext.instance.coreManager.getCurrentUtcTime() + "</cmdt></lkkast>");
		request.setType(Message.Type.chat);
		ChatManager.getInstanceFor(cc).chatWith(JidCreate.entityBareFrom(c.getString("systemack"))).send(request);

		path.waitFor("C's request on the home list", () -> path.text().contains("Cy"));
		path.tapItem(R.id.fsc_subchnlList, 0);
		KastChatActivity chat = path.next(KastChatActivity.class);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.accept_pv_chatdlg).getVisibility());
		path.tap(R.id.pvchat_accept);
		path.tap("Ok");
		StandardExtensionElement answer = arrived(atC);
		assertEquals("2", answer.getFirstElement("cmrtp").getText());

		path.back();
		path.waitFor("home", () -> path.current() instanceof HomeActivity);
		path.tapItem(R.id.fsc_subchnlList, 0);
		chat = path.next(KastChatActivity.class);
		assertEquals(View.GONE, chat.findViewById(R.id.accept_pv_chatdlg).getVisibility());
		assertEquals("+447700900789", ((android.widget.TextView) chat.findViewById(R.id.a_kast_Chat_toolbar_titlesub)).getText().toString());
	}

	/** A long press on a row of the chat, which selects its message. */
	private static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** Opens the chat's attachment panel (its permissions answered) and taps one of its buttons. */
	private void attach(int button) throws InterruptedException {
		path.tap(R.id.chat_media);
		path.settle(300);
		path.tap(button);
	}

	/** On the editor the chat opened for an attachment, taps send and comes back to the chat. */
	private void sendFrom(Class<? extends android.app.Activity> editor, int send) throws InterruptedException {
		path.next(editor);
		path.tap(send);
		path.next(KastChatActivity.class);
	}

	private static boolean downloaded(MessageSender db, String uid) {
		Cursor c = db.getChatMessageByUid(uid);
		boolean done = c.getCount() == 1 && c.getInt(c.getColumnIndexOrThrow("MediaDLStatus")) == 2;
		c.close();
		return done;
	}

	/** Launches the app, takes the first run's intro, and opens home as the start does once set up; returns the app's device id. */
	private String home() throws Exception {
		path.launch();
		path.next(FirstScreenIntroHelp.class);
		path.tap("Done");
		path.next();
		path.open(new Intent(path.app, HomeActivity.class).putExtra("FragmentToPlace", "SubscribedChannel"));
		return AppContext.instance.coreManager.deviceId;
	}

	/** A small picture, or any other file, in the app's cache, as a picker hands it over. */
	private File file(String name) throws Exception {
		File f = new File(path.app.getCacheDir(), name);
		if (name.endsWith(".jpeg")) {
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpeg", f);
		} else {
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(new byte[2048]);
			}
		}
		return f;
	}

	/** A one-to-one message of B to the app, as KastChatSendListener writes it; returns its uid. */
	private static String send(XMPPTCPConnection c, JSONObject from, String to, String type, String text, String media)
			throws Exception {
		String device = from.getString("device");
		String uid = System.currentTimeMillis() + "_" + device;
		Message msg = new Message();
		msg.setBody("<lkkast><mtype>26</mtype><deviceid>" + device + "</deviceid><kastid>0</kastid><channelid>0</channelid>"
				+ "<ctid>" + to + "</ctid><ct>5</ct><cmct>" + type + "</cmct><cmc>" + text + "</cmc>" + media
				+ "<cmfn>Bea</cmfn><cmfp>+447700900123</cmfp><cmfu></cmfu><cmdid>" + device + "</cmdid><cmtdid>" + to
				+ "</cmtdid><cmdt>" + AppContext.instance.coreManager.getCurrentUtcTime() + "</cmdt><cmuid>" + uid + "</cmuid></lkkast>");
		msg.setType(Message.Type.chat);
		ChatManager.getInstanceFor(c).chatWith(JidCreate.entityBareFrom(from.getString("systemack"))).send(msg);
		Thread.sleep(2);
		return uid;
	}

	/** The next message at B, the app running meanwhile. */
	private StandardExtensionElement arrived(BlockingQueue<Message> inbox) throws InterruptedException {
		path.waitFor("a message at B", () -> !inbox.isEmpty());
		return lkkast(inbox.poll());
	}

	/** Posts AppRegistration as ServerRequest does and returns the answer's data, with the device id. */
	private JSONObject register(String device) throws Exception {
		String request = "{\"_mob_command\":\"AppRegistration\",\"MobParam\":{\"device\":\"" + device
				+ "\",\"devicetype\":3,\"appcode\":\"ABC\",\"appversion\":\"4.8\"}}";
		HttpURLConnection http = (HttpURLConnection) new URL(path.api.url()).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = http.getOutputStream()) {
			out.write(request.getBytes(StandardCharsets.UTF_8));
		}
		JSONObject answer = new JSONObject(read(http.getInputStream()));
		assertEquals(1, answer.getInt("status_value"));
		return answer.getJSONObject("data").put("device", device);
	}

	private static int download(String url) throws Exception {
		return read(new URL(url).openStream()).length();
	}

	private static String read(InputStream stream) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = stream) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
		}
		return new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/** Connects as XmppMessageService.connect does, with the registration answer's server and login. */
	private XMPPTCPConnection login(JSONObject reg, BlockingQueue<Message> inbox) throws Exception {
		XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
		config.setXmppDomain(reg.getString("xserverdomain"));
		config.setPort(Integer.parseInt(reg.getString("xserverport")));
		config.setUsernameAndPassword(reg.getString("xusername"), reg.getString("xpassword"));
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled); // enable_tls is "0"
		config.setHost(reg.getString("xserverdomain"));
		config.setResource("AppClient");
		XMPPTCPConnection connection = new XMPPTCPConnection(config.build());
		connection.setUseStreamManagement(true);
		connection.addAsyncStanzaListener(stanza -> inbox.add((Message) stanza), stanza -> stanza instanceof Message);
		connection.connect();
		connection.login();
		connection.sendStanza(new Presence(Presence.Type.available));
		connections.add(connection);
		return connection;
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
