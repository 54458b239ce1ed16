// Part of the stand-in for the app's XMPP server (its maker's server, which can't be had here).
package com.lanlatro.ufaconnect.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.function.BiPredicate;

/**
 * Part of the stand-in for the app's XMPP server (see XmppServer): what the maker's server does with
 * the {@code <lkkast><mtype>N</mtype>...} requests that the app sends to the system users, worked out
 * from what the app sends and what it reads back (XmppMessageService.parseXml/processMessage).
 * <ul>
 * <li>2 (read receipt of kastid): the reading device is recorded (readers).</li>
 * <li>14 (subscribe to channelid): handed to the subscription handler (the HTTP stand-in, which
 * keeps the subscriptions); its answer goes back to the sender as CHANNEL_SUBAPPROVAL, followed by
 * CHANNEL_PROPERTYUPDATE with the channel's inbox view type (civt) when one is set, and the
 * answer to the channel's introduction question that came with it (intro, URL-encoded) is kept.</li>
 * <li>15 (unsubscribe from channelid): handed to the unsubscription handler, without an answer.</li>
 * <li>25, 26 (chat thread: a message with its content, or a join/exit status): relayed as KAST_CHAT
 * (with content) or KAST_CHAT_MEMBER_UPDATE (status only) to every member of the thread ctid,
 * the sender included, whose copy is its delivery receipt; ct becomes ctt and the sender's device
 * is added as cmdid. A one-to-one message (ct 5) goes to the device named by cmtdid, or else (absent
 * or empty) by ctid, only: the app files what it gets there under the sender (cmdid), so a copy back would not
 * be its own thread. A status 0 (exit) takes the sender out of the thread afterwards.</li>
 * <li>65 (the form formid): the form from the form lookup (the HTTP stand-in's forms), as FORM_MASTER.</li>
 * <li>17 (kasts of channelid older than kastid): from the kast lookup (the HTTP stand-in's kasts), a page of them as
 * PRE_SUBKAST (isprechmsg 1), then PREV_KAST_STATUS with haskast 1 while older ones remain.</li>
 * <li>34 (private chat request or answer): ONE_TO_ONE_CHAT_REQ_STATUS to the device cmrto.</li>
 * <li>35 (one-to-one read receipt): OTO_RECEIPT to the device cmdid, whose thread is the reader's
 * device id (ctid).</li>
 * <li>82 (chat message deleted): CHAT_DELETE to the members of the message's thread.</li>
 * <li>79 (cabinet sync of channelid for requestid): the first time, BULK_CABINET_DIR_SYNC with the
 * address of a zip (made public by the media publisher) of the channel's cabinet folders
 * (FOLDER_SYNC lines) and documents (KAST_SYNC lines); again for the same request, CABINET_ACCESS. A user
 * that has synced a cabinet is sent SYNC_AVAILABLE when a folder or document is added to it.</li>
 * <li>70 (location update): kept as a location of the sender's device in its track track_id.</li>
 * <li>72 (available tracks of subdeviceid on selecteddate): AVAILABLE_TRACKS with a session for
 * each of that device's tracks with locations on that day; 71 (the track sessionid of subdeviceid,
 * or its latest): SUB_LOCATION_HISTORY with the track's locations.</li>
 * </ul>
 * The other requests (receipts, heartbeats, statistics requests...) are taken without an answer.
 * Devices are known by the deviceid of what they send, or from the XmppServer's device lookup at
 * login.
 */
public class LkkastRouter {
	private static final int KAST_PAGE = 10;
	private static final Set<String> NOT_RELAYED = new HashSet<>(Arrays.asList("mtype", "deviceid", "ct", "ctt"));

	private final XmppServer server;
	private final Map<String, String> userOfDevice = new HashMap<>();
	private final Map<String, Set<String>> threads = new HashMap<>();
	private final Map<String, String> threadOfMessage = new HashMap<>();
	private final Map<String, List<JSONObject>> cabinets = new HashMap<>();
	private final Set<String> cabinetsSent = new HashSet<>();
	private final Map<String, List<JSONObject>> locations = new HashMap<>();
	private Function<byte[], String> mediaPublisher;
	private final Map<String, Set<String>> readers = new HashMap<>();
	private final Map<String, String> intros = new java.util.concurrent.ConcurrentHashMap<>();
	private final Map<Long, Integer> inboxViewTypes = new java.util.concurrent.ConcurrentHashMap<>();

	LkkastRouter(XmppServer server) {
		this.server = server;
	}

	/** The devices that have sent a read receipt for a kast. */
	public synchronized Set<String> readers(long kastId) {
		return new LinkedHashSet<>(readers.getOrDefault(String.valueOf(kastId), Collections.<String>emptySet()));
	}

	/** What a device answered to a channel's introduction question when it subscribed, or null. */
	public String intro(String deviceId, long channelId) {
		return intros.get(deviceId + "/" + channelId);
	}

	/** Setting: the inbox view type (civt: 0 the plain rows, else the social rows) that a channel's new subscribers are told. */
	public void setInboxViewType(long channelId, int civt) {
		inboxViewTypes.put(channelId, civt);
	}

	public synchronized Set<String> members(String ctid) {
		return new LinkedHashSet<>(threads.getOrDefault(ctid, Collections.<String>emptySet()));
	}

	/** Setting: where the cabinet zips are made public (e.g. the HTTP stand-in's publishMedia); it gives their address. */
	public synchronized void setMediaPublisher(Function<byte[], String> publisher) {
		mediaPublisher = publisher;
	}

	/** Adds a folder to the cabinet of a channel (server id). */
	public synchronized void addCabinetFolder(long channel, long folderId, long parentId, String name) throws JSONException {
		cabinets.computeIfAbsent(String.valueOf(channel), k -> new ArrayList<>()).add(new JSONObject().put("msgtype", "FOLDER_SYNC")
				.put("channelid", channel).put("folderid", folderId).put("parentid", parentId).put("foldername", name)
				.put("updatedon", "2024-01-01 10:00:00").put("haschild", 0).put("iconurl", "").put("defaultstate", 1));
		announceSync(channel);
	}

	/** Files a document (a kast with a media url and content type kc) in a folder of a channel's cabinet. */
	public synchronized void addCabinetDocument(long channel, long folderId, long kastId, String title, String url, int kc) throws JSONException {
		cabinets.computeIfAbsent(String.valueOf(channel), k -> new ArrayList<>()).add(new JSONObject().put("msgtype", "KAST_SYNC")
				.put("channelid", channel).put("kastid", kastId).put("title", title).put("url", url).put("kc", kc)
				.put("urlcontent", kc).put("folderid", folderId).put("createdon", "2024-01-01 10:00:00"));
		announceSync(channel);
	}

	/** Tells each user that has synced the channel's cabinet that it has changed: SYNC_AVAILABLE, with a request id. */
	private void announceSync(long channel) throws JSONException {
		Set<String> users = new HashSet<>();
		for (String sent : cabinetsSent) {
			if (sent.contains("/" + channel + "/")) {
				users.add(sent.substring(0, sent.indexOf('/')));
			}
		}
		for (String user : users) {
			server.sendLkkast(user, XmppServer.lkkast("SYNC_AVAILABLE", new JSONObject().put("channelid", channel).put("requestid", cabinetsSent.size())));
		}
	}

	/** Adds a location of a device to its track (as its mtype 70 update does); time is UTC yyyy-MM-dd HH:mm:ss. */
	public synchronized void addLocation(String device, String track, String lat, String lon, String time) throws JSONException {
		locations.computeIfAbsent(device, k -> new ArrayList<>()).add(new JSONObject().put("track", track)
				.put("lat", lat).put("lon", lon).put("time", time));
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
			case "2":
				read(lkkast.childText("kastid"), deviceOfSender(user, lkkast));
				break;
			case "14":
				subscribe(user, lkkast);
				break;
			case "15":
				unsubscribe(user, lkkast);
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
			case "79":
			case "70":
			case "71":
			case "72":
				try {
					requests(user, lkkast, mtype.trim());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				break;
			case "65":
				form(user, lkkast.childText("formid"));
				break;
			case "17":
				earlierKasts(user, lkkast.childText("channelid"), lkkast.childText("kastid"));
				break;
			case "64":
				if (server.profileFieldsHandler() != null && lkkast.childText("fields") != null) {
					server.profileFieldsHandler().accept(user, lkkast.childText("fields"));
				}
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

	/** Cabinet sync (79), location update (70) and track requests (71, 72). */
	private void requests(String user, XmlElement lkkast, String mtype) throws JSONException {
		switch (mtype) {
			case "79":
				cabinet(user, lkkast);
				break;
			case "70":
				addLocation(deviceOfSender(user, lkkast), lkkast.childText("track_id"), lkkast.childText("lat"),
						lkkast.childText("lon"), lkkast.childText("loc_time"));
				break;
			case "71":
			case "72":
				tracks(user, lkkast, "72".equals(mtype.trim()));
				break;
			default:
				break;
		}
	}

	private void cabinet(String user, XmlElement lkkast) throws JSONException {
		String channel = lkkast.childText("channelid");
		String request = lkkast.childText("requestid");
		JSONObject answer = new JSONObject().put("channelid", channel).put("requestid", request);
		String zipUrl = null;
		synchronized (this) {
			if (cabinetsSent.add(user + "/" + channel + "/" + request) && mediaPublisher != null) {
				StringBuilder lines = new StringBuilder();
				List<JSONObject> items = cabinets.getOrDefault(channel, Collections.<JSONObject>emptyList());
				for (JSONObject item : items) {
					int children = 0;
					for (JSONObject other : items) {
						children += item.has("parentid") && other.optLong("parentid", -1) == item.getLong("folderid") ? 1 : 0;
					}
					if (item.has("parentid")) {
						item.put("haschild", children);
					}
					lines.append(XmppServer.lkkast(item.getString("msgtype"), item).toXml()).append('\n');
				}
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
					zip.putNextEntry(new ZipEntry(channel + "/cabinet.txt"));
					zip.write(lines.toString().getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				zipUrl = mediaPublisher.apply(zipped.toByteArray());
			}
		}
		if (zipUrl != null) {
			server.sendLkkast(user, XmppServer.lkkast("BULK_CABINET_DIR_SYNC", answer.put("zipurl", zipUrl)));
		} else {
			server.sendLkkast(user, XmppServer.lkkast("CABINET_ACCESS", new JSONObject().put("cid", channel)));
		}
	}

	/** Answers 72 with the sessions (tracks) of a device on a day, 71 with the locations of one track (or the latest). */
	private void tracks(String user, XmlElement lkkast, boolean sessions) throws JSONException {
		String day = lkkast.childText("selecteddate");
		String session = lkkast.childText("sessionid");
		Map<String, JSONArray> tracks = new LinkedHashMap<>();
		int id = 0;
		synchronized (this) {
			for (JSONObject at : locations.getOrDefault(lkkast.childText("subdeviceid"), Collections.<JSONObject>emptyList())) {
				if (!sessions || at.getString("time").startsWith(day)) {
					tracks.computeIfAbsent(at.getString("track"), k -> new JSONArray()).put(new JSONObject().put("id", ++id)
							.put("lat", at.getString("lat")).put("lon", at.getString("lon")).put("time", at.getString("time")));
				}
			}
		}
		JSONObject answer = new JSONObject().put("requestid", lkkast.childText("requestid")).put("status", tracks.isEmpty() ? 0 : 1);
		if (sessions) {
			JSONArray info = new JSONArray();
			for (Map.Entry<String, JSONArray> t : tracks.entrySet()) {
				JSONArray points = t.getValue();
				info.put(new JSONObject().put("sessionid", t.getKey()).put("starttime", points.getJSONObject(0).getString("time"))
						.put("endtime", points.getJSONObject(points.length() - 1).getString("time")));
			}
			server.sendLkkast(user, XmppServer.lkkast("AVAILABLE_TRACKS", answer.put("trackinfo", info.toString())));
			return;
		}
		String track = null;
		for (String t : tracks.keySet()) {
			track = t;
		}
		if (session != null && tracks.containsKey(session.trim())) {
			track = session.trim();
		}
		answer.put("track_id", track == null ? "" : track).put("locationdata", track == null ? "" : tracks.get(track).toString());
		server.sendLkkast(user, XmppServer.lkkast("SUB_LOCATION_HISTORY", answer));
	}

	private synchronized void read(String kastId, String device) {
		readers.computeIfAbsent(kastId, k -> new LinkedHashSet<>()).add(device);
	}

	private void subscribe(String user, XmlElement lkkast) {
		BiFunction<String, Long, JSONObject> handler = server.subscriptionHandler();
		String channel = lkkast.childText("channelid");
		if (handler == null || channel == null || !channel.trim().matches("\\d+")) {
			return;
		}
		String device = deviceOfSender(user, lkkast), intro = lkkast.childText("intro");
		JSONObject approval = handler.apply(device, Long.parseLong(channel.trim()));
		if (approval != null) {
			try {
				intros.put(device + "/" + channel.trim(), intro == null ? "" : URLDecoder.decode(intro, "UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.sendLkkast(user, XmppServer.lkkast("CHANNEL_SUBAPPROVAL", approval));
			Integer civt = inboxViewTypes.get(Long.parseLong(channel.trim()));
			if (civt != null) {
				server.sendLkkast(user, "<lkkast><msgtype>CHANNEL_PROPERTYUPDATE</msgtype><channelid>" + channel.trim()
						+ "</channelid><civt>" + civt + "</civt></lkkast>");
			}
		}
	}

	private void form(String user, String formId) {
		Function<Long, JSONObject> lookup = server.formLookup();
		JSONObject form = lookup == null || formId == null || !formId.trim().matches("\\d+") ? null : lookup.apply(Long.parseLong(formId.trim()));
		if (form != null) {
			server.sendLkkast(user, XmppServer.lkkast("FORM_MASTER", form));
		}
	}

	private void earlierKasts(String user, String channel, String before) {
		BiFunction<Long, Long, List<JSONObject>> lookup = server.kastLookup();
		if (lookup == null || channel == null || before == null || !channel.trim().matches("\\d+") || !before.trim().matches("\\d+")) {
			return;
		}
		List<JSONObject> older = lookup.apply(Long.parseLong(channel.trim()), Long.parseLong(before.trim()));
		for (JSONObject kast : older.subList(0, Math.min(KAST_PAGE, older.size()))) {
			server.sendLkkast(user, XmppServer.lkkast(kast.optString("msgtype", "PRE_SUBKAST"), kast).add(new XmlElement("isprechmsg").text("1")));
		}
		try {
			server.sendLkkast(user, "PREV_KAST_STATUS", new JSONObject().put("channelid", channel.trim()).put("haskast", older.size() > KAST_PAGE ? 1 : 0));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void unsubscribe(String user, XmlElement lkkast) {
		BiPredicate<String, Long> handler = server.unsubscriptionHandler();
		String channel = lkkast.childText("channelid");
		if (handler != null && channel != null && channel.trim().matches("\\d+")) {
			handler.test(deviceOfSender(user, lkkast), Long.parseLong(channel.trim()));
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
