// Part of the stand-in for the app's XMPP server (its maker's server, which can't be had here).
package com.lanlatro.ufaconnect.stub;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;

/**
 * Stands in for the app's XMPP server (its maker's server, which can't be had here), for the app's
 * Smack client (XmppMessageService: smack-tcp, plain TCP, no TLS).
 * <p>
 * XMPP: stream negotiation with SASL PLAIN (no STARTTLS offered), resource binding, the optional
 * session, stream management (XEP-0198: enable, and an {@code <a h=.../>} answer to each
 * {@code <r/>}, which is what the app's per-message acknowledgement listeners wait for), presence,
 * message routing between connected users by bare or full JID (messages to a user who is offline
 * wait until that user's next initial presence), iq answers for roster, ping and service discovery,
 * and a small publish-subscribe service at pubsub.DOMAIN (create, publish with an event pushed to
 * each subscriber, subscribe, items).
 * <p>
 * The maker's part: messages sent to the system users (the ack users that the registration answer
 * names, e.g. systemack@DOMAIN) carry an {@code <lkkast><mtype>N</mtype>...} body; LkkastRouter
 * acts on them (chat messages to the thread's members, private-chat requests, read receipts,
 * deletes, subscribe requests). What the server sends to the app is an
 * {@code <lkkast><msgtype>NAME</msgtype>...} element carried inside a message from systemack@DOMAIN.
 * <p>
 * Users are those added with addUser and those that the login check accepts (the HTTP stand-in's
 * checkXmppLogin). start(0) listens on a free loopback port; stop() closes every session.
 */
public class XmppServer {
	static final String NS_CLIENT = "jabber:client";
	static final String NS_STREAM = "http://etherx.jabber.org/streams";
	static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
	static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";
	static final String NS_SM = "urn:xmpp:sm:3";
	static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
	static final String NS_ROSTER = "jabber:iq:roster";
	static final String NS_PING = "urn:xmpp:ping";
	static final String NS_DISCO_INFO = "http://jabber.org/protocol/disco#info";
	static final String NS_DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
	static final String NS_PUBSUB = "http://jabber.org/protocol/pubsub";
	static final String NS_PUBSUB_EVENT = "http://jabber.org/protocol/pubsub#event";

	/** The user that the server's own messages to the app come from. */
	public static final String SYSTEM_USER = "systemack";

	private final String domain;
	private final String pubsubDomain;
	private final Map<String, String> passwords = new HashMap<>();
	private final Set<String> systemUsers = new LinkedHashSet<>();
	private final Map<String, List<Session>> online = new HashMap<>();
	private final Map<String, List<String>> offline = new HashMap<>();
	private final Map<String, Map<String, XmlElement>> nodes = new LinkedHashMap<>();
	private final Map<String, Set<String>> subscribers = new HashMap<>();
	private final List<Session> sessions = new ArrayList<>();
	private final AtomicLong ids = new AtomicLong();
	private final LkkastRouter router = new LkkastRouter(this);
	private BiPredicate<String, String> loginCheck;
	private Function<String, String> deviceLookup;
	private BiFunction<String, Long, JSONObject> subscriptionHandler;
	private BiPredicate<String, Long> unsubscriptionHandler;
	private BiConsumer<String, String> profileFieldsHandler;
	private Function<Long, JSONObject> formLookup;
	private BiFunction<Long, Long, List<JSONObject>> kastLookup;
	private ServerSocket serverSocket;

	public XmppServer(String domain) {
		this.domain = domain;
		this.pubsubDomain = "pubsub." + domain;
		Collections.addAll(systemUsers, "deliveryack", "readack", "callbackack", "urlack", "locationack", SYSTEM_USER);
	}

	/** Starts it by hand: java ... XmppServer [port [domain]]. */
	public static void main(String[] args) throws IOException {
		XmppServer server = new XmppServer(args.length > 1 ? args[1] : "localhost");
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 5222);
		System.out.println("XMPP stand-in for " + server.domain() + " on 127.0.0.1:" + server.port());
	}

	/** Listens on the loopback address; port 0 picks a free port. */
	public synchronized void start(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread acceptor = new Thread(this::acceptLoop, "xmpp-stand-in-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public synchronized int port() {
		return serverSocket.getLocalPort();
	}

	public String domain() {
		return domain;
	}

	public void stop() {
		List<Session> all;
		synchronized (this) {
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException ignored) {
			}
			all = new ArrayList<>(sessions);
		}
		for (Session s : all) {
			s.close();
		}
	}

	/** Adds a user (the local part of its JID) who may log in with this password. */
	public synchronized void addUser(String user, String password) {
		passwords.put(user, password);
	}

	/** A second source of users, asked when addUser knows none: e.g. the HTTP stand-in's checkXmppLogin. */
	public synchronized void setLoginCheck(BiPredicate<String, String> check) {
		this.loginCheck = check;
	}

	/**
	 * Tells the app's own device id of an XMPP user (e.g. the HTTP stand-in's deviceOfXmppUser), so
	 * that messages addressed to a device reach it before it has sent anything itself.
	 */
	public synchronized void setDeviceLookup(Function<String, String> lookup) {
		this.deviceLookup = lookup;
	}

	/**
	 * Takes a device's subscribe request (device id, channel id), e.g. the HTTP stand-in's
	 * approveSubscription: its answer (null: none) goes back to the device as CHANNEL_SUBAPPROVAL.
	 */
	public synchronized void setSubscriptionHandler(BiFunction<String, Long, JSONObject> handler) {
		this.subscriptionHandler = handler;
	}

	synchronized BiFunction<String, Long, JSONObject> subscriptionHandler() {
		return subscriptionHandler;
	}

	/** Takes a device's unsubscribe request (device id, channel id), e.g. the HTTP stand-in's unsubscribe. */
	public synchronized void setUnsubscriptionHandler(BiPredicate<String, Long> handler) {
		this.unsubscriptionHandler = handler;
	}

	synchronized BiPredicate<String, Long> unsubscriptionHandler() {
		return unsubscriptionHandler;
	}

	/** Who takes a device's edited profile fields (lkkast mtype 64): the sender's XMPP user and the fields' JSON. */
	public synchronized void setProfileFieldsHandler(BiConsumer<String, String> handler) {
		this.profileFieldsHandler = handler;
	}

	synchronized BiConsumer<String, String> profileFieldsHandler() {
		return profileFieldsHandler;
	}

	/** Where a form that a device asks for (lkkast mtype 65) is looked up, e.g. the HTTP stand-in's form: FORM_MASTER's fields or null. */
	public synchronized void setFormLookup(Function<Long, JSONObject> lookup) {
		this.formLookup = lookup;
	}

	synchronized Function<Long, JSONObject> formLookup() {
		return formLookup;
	}

	/** Where a channel's kasts older than a kast (lkkast mtype 17: channel id, kast id) are looked up, e.g. the HTTP stand-in's earlierKasts. */
	public synchronized void setKastLookup(BiFunction<Long, Long, List<JSONObject>> lookup) {
		this.kastLookup = lookup;
	}

	synchronized BiFunction<Long, Long, List<JSONObject>> kastLookup() {
		return kastLookup;
	}

	/** What the server does with the app's {@code <lkkast>} requests, and the chat threads it knows. */
	public LkkastRouter router() {
		return router;
	}

	/** Sends an {@code <lkkast>} element (its XML) to the user from the system user; it waits while the user is offline. */
	public void sendLkkast(String user, String lkkastXml) {
		XmlElement lkkast = XmlElement.parse(lkkastXml);
		if (lkkast == null) {
			throw new IllegalArgumentException("not well formed: " + lkkastXml);
		}
		sendLkkast(user, lkkast);
	}

	/**
	 * Sends an {@code <lkkast><msgtype>msgtype</msgtype>} with an element for each key of the fields, e.g. a
	 * payment's outcome that the HTTP stand-in announces (ApiServer.EventListener.onPaymentStatus) as PAYMENT_STATUS.
	 */
	public void sendLkkast(String user, String msgtype, JSONObject fields) {
		sendLkkast(user, lkkast(msgtype, fields));
	}

	void sendLkkast(String user, XmlElement lkkast) {
		XmlElement msg = new XmlElement("message").attr("from", SYSTEM_USER + "@" + domain)
				.attr("to", user + "@" + domain).attr("type", "chat").attr("id", nextId()).add(lkkast);
		deliverToUser(user, msg.toXml());
	}

	/**
	 * Delivers a kast that the HTTP stand-in announces (ApiServer.EventListener.onKastPosted) to each
	 * recipient: an {@code <lkkast><msgtype>KAST</msgtype>} (or the kast's own msgtype, e.g. POLL_NEW)
	 * with one element for each key of the kast, named as the app reads them (channelid, kastid,
	 * title, description, ...).
	 */
	public void deliverKast(JSONObject kast, List<String> recipients) {
		XmlElement lkkast = lkkast(kast.optString("msgtype", "KAST"), kast);
		for (String user : recipients) {
			sendLkkast(user, lkkast);
		}
	}

	/** An {@code <lkkast><msgtype>msgtype</msgtype>} with one element for each other key of the fields. */
	static XmlElement lkkast(String msgtype, JSONObject fields) {
		XmlElement lkkast = new XmlElement("lkkast").add(new XmlElement("msgtype").text(msgtype));
		for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
			String key = it.next();
			if (!key.equals("msgtype")) {
				lkkast.add(new XmlElement(key).text(String.valueOf(fields.opt(key))));
			}
		}
		return lkkast;
	}

	/** Publishes an item to a pubsub node (created when missing) and pushes the event to its subscribers. */
	public void publish(String node, String itemId, String payloadXml) {
		XmlElement payload = XmlElement.parse(payloadXml);
		if (payload == null) {
			throw new IllegalArgumentException("not well formed: " + payloadXml);
		}
		XmlElement item = new XmlElement("item").attr("id", itemId).add(payload);
		publishItem(node, item);
	}

	/** Subscribes a user (local part) to a pubsub node. */
	public synchronized void subscribe(String node, String user) {
		subscribers.computeIfAbsent(node, k -> new LinkedHashSet<>()).add(user + "@" + domain);
	}

	/** Whether the user has a session that has sent its initial presence (and no unavailable since). */
	public synchronized boolean isOnline(String user) {
		return !availableSessions(user).isEmpty();
	}

	// ---- server internals ----

	String nextId() {
		return "s" + ids.incrementAndGet();
	}

	String deviceOf(String user) {
		Function<String, String> lookup;
		synchronized (this) {
			lookup = deviceLookup;
		}
		return lookup == null ? null : lookup.apply(user);
	}

	private void acceptLoop() {
		while (true) {
			Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				return;
			}
			Session s = new Session(socket);
			synchronized (this) {
				sessions.add(s);
			}
			Thread t = new Thread(s, "xmpp-stand-in-session");
			t.setDaemon(true);
			t.start();
		}
	}

	private boolean checkLogin(String user, String password) {
		BiPredicate<String, String> check;
		synchronized (this) {
			String known = passwords.get(user);
			if (known != null) {
				return known.equals(password);
			}
			check = loginCheck;
		}
		return check != null && check.test(user, password);
	}

	private static String local(String jid) {
		int at = jid.indexOf('@');
		return at < 0 ? null : jid.substring(0, at);
	}

	private static String host(String jid) {
		String bare = bare(jid);
		int at = bare.indexOf('@');
		return at < 0 ? bare : bare.substring(at + 1);
	}

	private static String bare(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	private static String resource(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? null : jid.substring(slash + 1);
	}

	private synchronized List<Session> availableSessions(String user) {
		List<Session> list = new ArrayList<>();
		for (Session s : online.getOrDefault(user, Collections.<Session>emptyList())) {
			if (s.available) {
				list.add(s);
			}
		}
		return list;
	}

	/** Sends to every available session of the user, or keeps it for the user's next initial presence. */
	void deliverToUser(String user, String xml) {
		List<Session> targets;
		synchronized (this) {
			targets = availableSessions(user);
			if (targets.isEmpty()) {
				offline.computeIfAbsent(user, k -> new ArrayList<>()).add(xml);
				return;
			}
		}
		for (Session s : targets) {
			s.send(xml);
		}
	}

	private synchronized Session sessionOf(String fullJid) {
		List<Session> list = online.get(local(fullJid));
		if (list != null) {
			for (Session s : list) {
				if (s.fullJid.equals(fullJid)) {
					return s;
				}
			}
		}
		return null;
	}

	/** A user known here, or one that has a device at the HTTP stand-in. */
	private boolean isUser(String user) {
		Function<String, String> lookup;
		synchronized (this) {
			if (passwords.containsKey(user) || online.containsKey(user) || offline.containsKey(user)) {
				return true;
			}
			lookup = deviceLookup;
		}
		return lookup != null && lookup.apply(user) != null;
	}

	private void publishItem(String node, XmlElement item) {
		Set<String> to;
		synchronized (this) {
			nodes.computeIfAbsent(node, k -> new LinkedHashMap<>()).put(item.attr("id"), item);
			to = new LinkedHashSet<>(subscribers.getOrDefault(node, Collections.<String>emptySet()));
		}
		for (String jid : to) {
			XmlElement event = new XmlElement("event").attr("xmlns", NS_PUBSUB_EVENT)
					.add(new XmlElement("items").attr("node", node).add(item));
			XmlElement msg = new XmlElement("message").attr("from", pubsubDomain).attr("to", jid)
					.attr("id", nextId()).add(event);
			deliverToUser(local(jid), msg.toXml());
		}
	}

	/** One client connection: stream negotiation, then its stanzas. */
	final class Session implements Runnable {
		private final Socket socket;
		private Writer out;
		private XmlElement.StreamReader in;
		String user;
		String fullJid;
		private boolean authenticated;
		private boolean bound;
		private volatile boolean available;
		private boolean smEnabled;
		private long handled;

		Session(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				in = new XmlElement.StreamReader(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
				openStream();
				XmlElement e;
				while ((e = in.next()) != null) {
					handle(e);
				}
				leave();
				send("</stream:stream>");
			} catch (IOException | RuntimeException ignored) {
				// the client went away or sent what is not XML: the session ends
			} finally {
				close();
			}
		}

		private void openStream() throws IOException {
			in.readStreamHeader();
			XmlElement header = new XmlElement("stream:stream").attr("xmlns", NS_CLIENT).attr("xmlns:stream", NS_STREAM)
					.attr("id", nextId()).attr("from", domain).attr("version", "1.0").attr("xml:lang", "en");
			XmlElement features = new XmlElement("stream:features");
			if (!authenticated) {
				features.add(new XmlElement("mechanisms").attr("xmlns", NS_SASL)
						.add(new XmlElement("mechanism").text("PLAIN")));
			} else {
				features.add(new XmlElement("bind").attr("xmlns", NS_BIND));
				features.add(new XmlElement("session").attr("xmlns", NS_SESSION).add(new XmlElement("optional")));
				features.add(new XmlElement("sm").attr("xmlns", NS_SM));
			}
			send("<?xml version='1.0' encoding='UTF-8'?>" + header.startTag() + features.toXml());
		}

		private void handle(XmlElement e) throws IOException {
			if (!authenticated) {
				if (e.name.equals("auth") && NS_SASL.equals(e.namespace())) {
					authenticate(e);
					return;
				}
				streamError("not-authorized");
				return;
			}
			if (e.name.equals("enable") && NS_SM.equals(e.namespace())) {
				smEnabled = true;
				handled = 0;
				// The enabled answer carries no id or resume attribute, so the client is offered
				// no XEP-0198 stream resumption; nothing is kept for resending, and the client's
				// own a answers are dropped unread just below.
				send(new XmlElement("enabled").attr("xmlns", NS_SM).toXml());
				return;
			}
			if (e.name.equals("r") && NS_SM.equals(e.namespace())) {
				send(new XmlElement("a").attr("xmlns", NS_SM).attr("h", Long.toString(handled)).toXml());
				return;
			}
			if (e.name.equals("a") && NS_SM.equals(e.namespace())) {
				return;
			}
			if (!e.name.equals("message") && !e.name.equals("presence") && !e.name.equals("iq")) {
				streamError("unsupported-stanza-type");
				return;
			}
			if (smEnabled) {
				handled++;
			}
			if (!bound) {
				if (e.name.equals("iq") && e.child("bind", NS_BIND) != null) {
					bind(e);
				} else {
					streamError("not-authorized");
				}
				return;
			}
			e.attr("from", fullJid);
			switch (e.name) {
				case "message":
					message(e);
					break;
				case "presence":
					presence(e);
					break;
				default:
					iq(e);
			}
		}

		private void authenticate(XmlElement auth) throws IOException {
			String user = null;
			String password = null;
			if ("PLAIN".equals(auth.attr("mechanism"))) {
				try {
					String[] parts = new String(Base64.getDecoder().decode(auth.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
					if (parts.length == 3) {
						// The authorization identity in parts[0] is never checked, and an
						// authentication identity written as a JID is cut to its local part, so
						// any domain after the @ is accepted in this stub.
						user = parts[1].contains("@") ? local(parts[1]) : parts[1];
						password = parts[2];
					}
				} catch (IllegalArgumentException ignored) {
				}
			}
			if (user == null || !checkLogin(user, password)) {
				send(new XmlElement("failure").attr("xmlns", NS_SASL).add(new XmlElement("not-authorized")).toXml());
				return;
			}
			this.user = user;
			authenticated = true;
			send(new XmlElement("success").attr("xmlns", NS_SASL).toXml());
			openStream();
		}

		private void bind(XmlElement iq) {
			String res = iq.child("bind", NS_BIND).childText("resource");
			if (res == null || res.trim().isEmpty()) {
				res = nextId();
			}
			fullJid = user + "@" + domain + "/" + res.trim();
			Session old = sessionOf(fullJid);
			if (old != null) {
				old.streamError("conflict");
			}
			synchronized (XmppServer.this) {
				online.computeIfAbsent(user, k -> new ArrayList<>()).add(this);
			}
			bound = true;
			router.onLogin(user);
			send(result(iq).add(new XmlElement("bind").attr("xmlns", NS_BIND).add(new XmlElement("jid").text(fullJid))).toXml());
		}

		private void message(XmlElement m) {
			String to = m.attr("to");
			if (to == null) {
				m.attr("to", user + "@" + domain);
				to = m.attr("to");
			}
			String local = local(to);
			boolean system;
			synchronized (XmppServer.this) {
				system = local != null && systemUsers.contains(local);
			}
			if (system && host(to).equals(domain)) {
				String body = m.childText("body");
				XmlElement lkkast = body == null ? null : XmlElement.parse(body);
				if (lkkast != null && lkkast.name.equals("lkkast")) {
					router.onLkkast(user, lkkast);
				}
				return;
			}
			route(m, to);
		}

		private void presence(XmlElement p) {
			String to = p.attr("to");
			if (to != null) {
				// Presence with a to address, subscribe and subscribed requests included, is only
				// passed on; no subscription state or roster item is recorded, unlike an RFC 6121
				// server, which keeps presence subscriptions in the roster.
				route(p, to);
				return;
			}
			String type = p.attr("type");
			if (type == null && !available) {
				List<String> waiting;
				synchronized (XmppServer.this) {
					available = true;
					waiting = offline.remove(user);
				}
				if (waiting != null) {
					for (String xml : waiting) {
						send(xml);
					}
				}
			} else if ("unavailable".equals(type)) {
				synchronized (XmppServer.this) {
					available = false;
				}
			}
		}

		private void iq(XmlElement iq) {
			String to = iq.attr("to");
			String type = iq.attr("type");
			if (to != null && local(to) != null && !bare(to).equals(user + "@" + domain)) {
				// An iq to another user's bare JID is passed to that user's available sessions
				// here, whereas RFC 6120 has the server answer such an iq on the user's behalf.
				if (sessionOf(to) != null || (resource(to) == null && isOnline(local(to)))) {
					route(iq, to);
				} else if ("get".equals(type) || "set".equals(type)) {
					send(error(iq, "cancel", "service-unavailable").toXml());
				}
				return;
			}
			if (!"get".equals(type) && !"set".equals(type)) {
				return;
			}
			XmlElement query = iq.children().isEmpty() ? null : iq.children().get(0);
			String ns = query == null ? null : query.namespace();
			if (to != null && to.equals(pubsubDomain)) {
				pubsub(iq, query, ns);
				return;
			}
			if (NS_SESSION.equals(ns) || NS_PING.equals(ns)) {
				send(result(iq).toXml());
			} else if (NS_ROSTER.equals(ns)) {
				// A roster get always gets an empty query, and a roster set is answered with a
				// bare result that stores nothing and pushes nothing, where an RFC 6121 server
				// returns and keeps the user's contacts.
				send("get".equals(type) ? result(iq).add(new XmlElement("query").attr("xmlns", NS_ROSTER)).toXml() : result(iq).toXml());
			} else if (NS_DISCO_INFO.equals(ns) && "get".equals(type)) {
				send(result(iq).add(new XmlElement("query").attr("xmlns", NS_DISCO_INFO)
						.add(new XmlElement("identity").attr("category", "server").attr("type", "im").attr("name", "stand-in"))
						.add(new XmlElement("feature").attr("var", NS_DISCO_INFO))
						.add(new XmlElement("feature").attr("var", NS_PING))).toXml());
			} else if (NS_DISCO_ITEMS.equals(ns) && "get".equals(type)) {
				send(result(iq).add(new XmlElement("query").attr("xmlns", NS_DISCO_ITEMS)
						.add(new XmlElement("item").attr("jid", pubsubDomain))).toXml());
			} else {
				send(error(iq, "cancel", "service-unavailable").toXml());
			}
		}

		private void pubsub(XmlElement iq, XmlElement query, String ns) {
			if (NS_DISCO_INFO.equals(ns)) {
				String node = query.attr("node");
				XmlElement info = new XmlElement("query").attr("xmlns", NS_DISCO_INFO).attr("node", node);
				if (node == null) {
					info.add(new XmlElement("identity").attr("category", "pubsub").attr("type", "service"))
							.add(new XmlElement("feature").attr("var", NS_PUBSUB));
				} else {
					synchronized (XmppServer.this) {
						if (!nodes.containsKey(node)) {
							send(error(iq, "cancel", "item-not-found").toXml());
							return;
						}
					}
					info.add(new XmlElement("identity").attr("category", "pubsub").attr("type", "leaf"));
				}
				send(result(iq).add(info).toXml());
				return;
			}
			if (!NS_PUBSUB.equals(ns)) {
				send(error(iq, "cancel", "service-unavailable").toXml());
				return;
			}
			XmlElement op = query.children().isEmpty() ? null : query.children().get(0);
			String node = op == null ? null : op.attr("node");
			if (node == null) {
				send(error(iq, "modify", "bad-request").toXml());
				return;
			}
			switch (op.name) {
				case "create":
					synchronized (XmppServer.this) {
						nodes.computeIfAbsent(node, k -> new LinkedHashMap<>());
					}
					send(result(iq).toXml());
					return;
				case "publish": {
					XmlElement reply = new XmlElement("publish").attr("node", node);
					for (XmlElement item : op.children()) {
						if (item.attr("id") == null) {
							item.attr("id", nextId());
						}
						reply.add(new XmlElement("item").attr("id", item.attr("id")));
						publishItem(node, item);
					}
					send(result(iq).add(new XmlElement("pubsub").attr("xmlns", NS_PUBSUB).add(reply)).toXml());
					return;
				}
				case "subscribe": {
					String jid = op.attr("jid") == null ? user + "@" + domain : bare(op.attr("jid"));
					synchronized (XmppServer.this) {
						// The jid attribute is taken without comparing it with the sender, and a
						// node that was never created is subscribed to all the same; XEP-0060
						// answers these cases with a jids-match error and with item-not-found.
						subscribers.computeIfAbsent(node, k -> new LinkedHashSet<>()).add(jid);
					}
					send(result(iq).add(new XmlElement("pubsub").attr("xmlns", NS_PUBSUB).add(new XmlElement("subscription")
							.attr("node", node).attr("jid", jid).attr("subscription", "subscribed"))).toXml());
					return;
				}
				case "items": {
					XmlElement items = new XmlElement("items").attr("node", node);
					synchronized (XmppServer.this) {
						Map<String, XmlElement> stored = nodes.get(node);
						if (stored == null) {
							send(error(iq, "cancel", "item-not-found").toXml());
							return;
						}
						for (XmlElement item : stored.values()) {
							items.add(item);
						}
					}
					send(result(iq).add(new XmlElement("pubsub").attr("xmlns", NS_PUBSUB).add(items)).toXml());
					return;
				}
				default:
					// Unsubscribe, retract, delete and every other pubsub operation end here, so
					// in this stub subscriptions and stored items can only grow.
					send(error(iq, "cancel", "feature-not-implemented").toXml());
			}
		}

		/** Passes a stanza to another user: to a full JID's session, or to each session of a bare JID. */
		private void route(XmlElement stanza, String to) {
			String local = local(to);
			if (local == null || !host(to).equals(domain)) {
				if (stanza.name.equals("message") || "get".equals(stanza.attr("type")) || "set".equals(stanza.attr("type"))) {
					send(error(stanza, "cancel", "service-unavailable").toXml());
				}
				return;
			}
			if (resource(to) != null) {
				Session target = sessionOf(to);
				if (target != null) {
					target.send(stanza.toXml());
					return;
				}
			}
			if (stanza.name.equals("message")) {
				if (isUser(local)) {
					deliverToUser(local, stanza.toXml());
				} else {
					send(error(stanza, "cancel", "item-not-found").toXml());
				}
			} else if (isOnline(local)) {
				deliverToUser(local, stanza.toXml());
			}
		}

		private XmlElement result(XmlElement iq) {
			return new XmlElement("iq").attr("type", "result").attr("id", iq.attr("id"))
					.attr("from", iq.attr("to") == null ? domain : iq.attr("to")).attr("to", fullJid);
		}

		private XmlElement error(XmlElement stanza, String type, String condition) {
			XmlElement reply = new XmlElement(stanza.name).attr("type", "error").attr("id", stanza.attr("id"))
					.attr("from", stanza.attr("to") == null ? domain : stanza.attr("to")).attr("to", fullJid);
			for (XmlElement c : stanza.children()) {
				reply.add(c);
			}
			return reply.add(new XmlElement("error").attr("type", type).add(new XmlElement(condition).attr("xmlns", NS_STANZAS)));
		}

		private void streamError(String condition) {
			send("<stream:error><" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
			close();
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException | RuntimeException e) {
				close();
			}
		}

		/** Takes the session out of routing; what is sent to its user from now on waits offline. */
		private void leave() {
			synchronized (XmppServer.this) {
				available = false;
				if (user != null) {
					List<Session> list = online.get(user);
					if (list != null) {
						list.remove(this);
						if (list.isEmpty()) {
							online.remove(user);
						}
					}
				}
			}
		}

		void close() {
			leave();
			synchronized (XmppServer.this) {
				sessions.remove(this);
			}
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
