/*
 * Acts as a second client of the same servers. The constructor registers a device over HTTP, logs
 * in to XMPP with the credentials from the answer and goes online. After that, send() talks to the
 * systemack account and next() takes replies in arrival order. Messages are queued by Smack's
 * listener thread and read by the test's thread, which runs the app while it waits. stop()
 * disconnects.
 */
package com.lanlatro.ufaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * For tests: another device of the app, a plain Smack client that registered with the API stand-in
 * (AppRegistration, as ServerRequest posts it) and connects as XmppMessageService does; it sends
 * {@code <lkkast>} requests to the system ack user and keeps what the XMPP stand-in hands it.
 */
public class OtherDevice {
	public final String device;
	private final UserPath path;
	private final JSONObject registration;
	/**
	 * Filled on Smack's thread and drained by next(); a blocking queue keeps the hand-over between
	 * the two threads consistent.
	 */
	private final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
	private final XMPPTCPConnection connection;

	public OtherDevice(UserPath path, String device) throws Exception {
		this.path = path;
		this.device = device;
		HttpURLConnection http = (HttpURLConnection) new URL(path.api.url()).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = http.getOutputStream()) {
			out.write(("{\"_mob_command\":\"AppRegistration\",\"MobParam\":{\"device\":\"" + device
					+ "\",\"devicetype\":3,\"appcode\":\"ABC\",\"appversion\":\"4.8\"}}").getBytes(StandardCharsets.UTF_8));
		}
		JSONObject answer = new JSONObject(read(http.getInputStream()));
		// status_value must be 1. The data object then supplies the XMPP domain, port, user,
		// password and systemack address used below.
		assertEquals(1, answer.getInt("status_value"));
		registration = answer.getJSONObject("data");
		XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
		config.setXmppDomain(registration.getString("xserverdomain"));
		config.setPort(Integer.parseInt(registration.getString("xserverport")));
		config.setUsernameAndPassword(registration.getString("xusername"), registration.getString("xpassword"));
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled); // enable_tls is "0"
		// Setting the host to the domain name makes Smack connect to that name directly on the
		// given port.
		config.setHost(registration.getString("xserverdomain"));
		config.setResource("AppClient");
		connection = new XMPPTCPConnection(config.build());
		connection.setUseStreamManagement(true);
		// Only Message stanzas pass the filter, so the cast always holds.
		connection.addAsyncStanzaListener(stanza -> inbox.add((Message) stanza), stanza -> stanza instanceof Message);
		connection.connect();
		connection.login();
		connection.sendStanza(new Presence(Presence.Type.available));
	}

	/** Sends an {@code <lkkast>} request as XmppMessageService.sendChatMessage does. */
	public void send(String lkkast) throws Exception {
		Message msg = new Message();
		msg.setBody(lkkast);
		msg.setType(Message.Type.chat);
		// Each send goes as a chat message to the bare JID in the registration's systemack, with
		// the lkkast text as its body.
		ChatManager.getInstanceFor(connection).chatWith(JidCreate.entityBareFrom(registration.getString("systemack"))).send(msg);
	}

	/** The next {@code <lkkast>} that reaches this device, the app running meanwhile. */
	public StandardExtensionElement next() throws InterruptedException {
		path.waitFor("a message at " + device, () -> !inbox.isEmpty());
		// Takes exactly one message. A message without an lkkast extension is consumed and fails
		// the test; it is not skipped.
		for (ExtensionElement e : inbox.poll().getExtensions()) {
			if (e.getElementName().equals("lkkast")) {
				return (StandardExtensionElement) e;
			}
		}
		throw new AssertionError("no <lkkast> in the message");
	}

	public void stop() {
		connection.disconnect();
	}

	/** The body of an HTTP answer (a download of the media stand-in, for one). */
	public static String read(InputStream stream) throws Exception {
		assertNotNull(stream);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = stream) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
		}
		// ISO-8859-1 maps each byte to one char, so a binary body such as a zip survives as a
		// string byte for byte.
		return new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}
