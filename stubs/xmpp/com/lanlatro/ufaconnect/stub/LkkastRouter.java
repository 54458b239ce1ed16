// Part of the stand-in for the app's XMPP server (its maker's server, which can't be had here).
package com.lanlatro.ufaconnect.stub;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Part of the stand-in for the app's XMPP server (see XmppServer): what the maker's server does with
 * the {@code <lkkast><mtype>N</mtype>...} requests that the app sends to the system users, worked out
 * from what the app sends and what it reads back (XmppMessageService.parseXml/processMessage).
 * <ul>
 * <li>14 (subscribe to channelid): handed to the subscription handler (the HTTP stand-in, which
 * keeps the subscriptions); its answer goes back to the sender as CHANNEL_SUBAPPROVAL.</li>
 * <li>25, 26 (chat thread: a message with its content, or a join/exit status): relayed as KAST_CHAT
 * (with content) or KAST_CHAT_MEMBER_UPDATE (status only) to every member of the thread ctid,
 * the sender included, whose copy is its delivery receipt; ct becomes ctt and the sender's device
 * is added as cmdid. A one-to-one message (ct 5) goes to the device named by cmtdid, or else (absent
 * or empty) by ctid, only: the app files what it gets there under the sender (cmdid), so a copy back would not
 * be its own thread. A status 0 (exit) takes the sender out of the thread afterwards.</li>
 * <li>34 (private chat request or answer): ONE_TO_ONE_CHAT_REQ_STATUS to the device cmrto.</li>
 * <li>35 (one-to-one read receipt): OTO_RECEIPT to the device cmdid, whose thread is the reader's
 * device id (ctid).</li>
 * <li>82 (chat message deleted): CHAT_DELETE to the members of the message's thread.</li>
 * </ul>
 * The other requests (receipts, heartbeats, statistics requests...) are taken without an answer.
 * Devices are known by the deviceid of what they send, or from the XmppServer's device lookup at
 * login.
 */
public class LkkastRouter {
	private static final Set<String> NOT_RELAYED = new HashSet<>(Arrays.asList("mtype", "deviceid", "ct", "ctt"));

	private final XmppServer server;
	private final Map<String, String> userOfDevice = new HashMap<>();
	private final Map<String, Set<String>> threads = new HashMap<>();
	private final Map<String, String> threadOfMessage = new HashMap<>();

	LkkastRouter(XmppServer server) {
		this.server = server;
	}

	/** Adds a user to a chat thread, as its join message (mtype 25, status 1) does. */
	public synchronized void joinThread(String ctid, String user) {
		threads.computeIfAbsent(ctid, k -> new LinkedHashSet<>()).add(user);
	}

	public synchronized Set<String> members(String ctid) {
		return new LinkedHashSet<>(threads.getOrDefault(ctid, Collections.<String>emptySet()));
	}

	/** The XMPP user of an app device id, or null when the device is unknown. */
	public synchronized String userOf(String deviceId) {
		return deviceId == null ? null : userOfDevice.get(deviceId);
	}

	void onLogin(String user) {
		String device = server.deviceOf(user);
		if (device != null) {
			synchronized (this) {
				userOfDevice.put(device, user);
			}
		}
	}

	void onLkkast(String user, XmlElement lkkast) {
		String device = lkkast.childText("deviceid");
		if (device != null && !device.isEmpty()) {
			synchronized (this) {
				userOfDevice.put(device, user);
			}
		}
		String mtype = lkkast.childText("mtype");
		if (mtype == null) {
			return;
		}
		switch (mtype.trim()) {
			case "14":
				subscribe(user, lkkast);
				break;
			case "25":
			case "26":
				chat(user, lkkast);
				break;
			case "34":
				forward(lkkast, "ONE_TO_ONE_CHAT_REQ_STATUS", userOf(lkkast.childText("cmrto")));
				break;
			case "35":
				readReceipt(user, lkkast);
				break;
			case "82":
				chatDeleted(user, lkkast);
				break;
			default:
				break;
		}
	}

	private void chat(String user, XmlElement lkkast) {
		String ctid = lkkast.childText("ctid");
		if (ctid == null) {
			return;
		}
		String ct = lkkast.childText("ct") != null ? lkkast.childText("ct") : lkkast.childText("ctt");
		String senderDevice = deviceOfSender(user, lkkast);
		boolean content = lkkast.child("cmc") != null || lkkast.child("cmct") != null;
		XmlElement relay = relay(lkkast, content ? "KAST_CHAT" : "KAST_CHAT_MEMBER_UPDATE");
		relay.add(new XmlElement("ctt").text(ct == null ? "0" : ct));
		if (lkkast.child("cmdid") == null && senderDevice != null) {
			relay.add(new XmlElement("cmdid").text(senderDevice));
		}
		Set<String> to;
		if ("5".equals(ct)) {
			String other = lkkast.childText("cmtdid");
			if (other == null || other.isEmpty() || other.equals(senderDevice)) {
				other = ctid;
			}
			to = new LinkedHashSet<>();
			String otherUser = userOf(other);
			if (otherUser != null) {
				to.add(otherUser);
			}
		} else {
			synchronized (this) {
				Set<String> members = threads.computeIfAbsent(ctid, k -> new LinkedHashSet<>());
				members.add(user);
				to = new LinkedHashSet<>(members);
				if ("0".equals(lkkast.childText("status")) && !content) {
					members.remove(user);
				}
			}
		}
		String uid = lkkast.childText("cmuid");
		if (uid != null) {
			synchronized (this) {
				threadOfMessage.put(uid, ctid);
			}
		}
		for (String u : to) {
			server.sendLkkast(u, relay);
		}
	}

	private void subscribe(String user, XmlElement lkkast) {
		BiFunction<String, Long, JSONObject> handler = server.subscriptionHandler();
		String channel = lkkast.childText("channelid");
		if (handler == null || channel == null || !channel.trim().matches("\\d+")) {
			return;
		}
		JSONObject approval = handler.apply(deviceOfSender(user, lkkast), Long.parseLong(channel.trim()));
		if (approval != null) {
			server.sendLkkast(user, XmppServer.lkkast("CHANNEL_SUBAPPROVAL", approval));
		}
	}

	private void readReceipt(String user, XmlElement lkkast) {
		XmlElement relay = relay(lkkast, "OTO_RECEIPT");
		if (relay.child("ctid") == null) {
			String reader = deviceOfSender(user, lkkast);
			relay.add(new XmlElement("ctid").text(reader == null ? "" : reader));
		}
		String to = userOf(lkkast.childText("cmdid"));
		if (to != null) {
			server.sendLkkast(to, relay);
		}
	}

	private void chatDeleted(String user, XmlElement lkkast) {
		XmlElement relay = relay(lkkast, "CHAT_DELETE");
		Set<String> to = new LinkedHashSet<>();
		to.add(user);
		String uid = lkkast.childText("cmuid");
		String ctid;
		synchronized (this) {
			ctid = uid == null ? null : threadOfMessage.get(uid);
		}
		if (ctid != null) {
			to.addAll(members(ctid));
		}
		for (String device : new String[] {lkkast.childText("cmdid"), lkkast.childText("cmtdid")}) {
			String u = device == null ? null : userOf(device);
			if (u != null) {
				to.add(u);
			}
		}
		for (String u : to) {
			server.sendLkkast(u, relay);
		}
	}

	private void forward(XmlElement lkkast, String msgtype, String to) {
		if (to != null) {
			server.sendLkkast(to, relay(lkkast, msgtype));
		}
	}

	private String deviceOfSender(String user, XmlElement lkkast) {
		String device = lkkast.childText("deviceid");
		if (device != null && !device.isEmpty()) {
			return device;
		}
		synchronized (this) {
			for (Map.Entry<String, String> e : userOfDevice.entrySet()) {
				if (e.getValue().equals(user)) {
					return e.getKey();
				}
			}
		}
		return server.deviceOf(user);
	}

	/** A new {@code <lkkast>} with this msgtype and the request's fields but mtype, deviceid and ct. */
	private static XmlElement relay(XmlElement lkkast, String msgtype) {
		XmlElement relay = new XmlElement("lkkast").add(new XmlElement("msgtype").text(msgtype));
		List<XmlElement> fields = lkkast.children();
		for (XmlElement f : fields) {
			if (!NOT_RELAYED.contains(f.name)) {
				relay.add(f);
			}
		}
		return relay;
	}
}
