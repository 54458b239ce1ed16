/*
 * Keeps one XMPP client connection for the app and turns the XML messages it receives into
 * database updates, broadcasts and notifications. connect logs in with the server settings and
 * turns on stream management, and connectAndSync then resends queued acks and drains the stored
 * inbox. Each inbox row goes through parseEncrypted, which uses parseXml and readElement to build
 * a flat Bundle. processMessage then routes that Bundle by its msgtype to the MessageSender store
 * and hands the result to dispatchMessage, which broadcasts intents and calls the notify methods.
 * Outgoing chat text leaves through sendChatMessage, and a per-stanza acknowledgement listener
 * reports when the server has acknowledged it.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import app.kast.core.net.request.ServerRequest;
import app.feed.AppRole;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.activities.UnreadActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.CoreSettings;
import com.lanlatro.ufaconnect.core.ChatConnection;
import com.lanlatro.ufaconnect.utils.FormDownloader;
import com.lanlatro.ufaconnect.utils.ZipHandler;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every instance shares the static connection, the connecting flag and the last stanza listener,
 * while the pull parser, currentXml and the notification throttle belong to each instance. The
 * synchronized methods lock the instance, so parsing and processing on one instance run one at a
 * time, but two instances are not held apart from each other.
 */
public abstract class XmppMessageService {
	/**
	 * Read once, in the constructor, from AppContext.instance.coreManager. It supplies the XMPP
	 * credentials, the device id, receipts and outgoing queueing for the rest of the class.
	 */
	public DataStore settings;
	/**
	 * Wall-clock milliseconds of the last notification posted by any notify method on this
	 * instance. A new notification plays a sound only when at least 3000 ms have passed since this
	 * time.
	 */
	private long lastNotifyTime;
	
	/**
	 * The raw text last passed to this object's parseXml. processMessage stores it as the payload
	 * of a pending message, so the message can be run again once the channel or kast it depends on
	 * has arrived.
	 */
	private String currentXml;
	/**
	 * One pull parser is reused for every parse. This is why parseXml and readElement are
	 * synchronized: two threads feeding it at once would mix their inputs. It stays null if the
	 * factory failed in the constructor.
	 */
	private XmlPullParser xmlParser;
	/**
	 * Database helper used for almost every read and write here: threads, pending acks, inbox
	 * rows, channels, kasts and settings rows.
	 */
	public MessageSender store;
	
	

	/**
	 * Static, so it guards against a second connect on any instance while one is in progress. Both
	 * the success path and the catch path clear it; the early return for an existing live
	 * connection never sets it.
	 */
	private static boolean connecting;
	/**
	 * Holds the listener from the most recent registerStanzaListener call; each call replaces the
	 * reference with a new StanzaForwarder.
	 */
	static StanzaListener stanzaListener;

	/**
	 * The single live XMPP connection, replaced by every full connect. The static sendChatMessage
	 * reads it without a lock, so it checks for null and for a live state before every use.
	 */
	public static XMPPTCPConnection connection;

	/**
	 * AppContext.instance must already be set, because settings is copied from it here.
	 * lastNotifyTime starts at the current time, so any notification posted within 3 s of
	 * construction is silent. If the parser factory throws, the error is swallowed and xmlParser
	 * stays null. Every later parseXml then fails inside its try and returns a Bundle with isError
	 * true.
	 */
	protected XmppMessageService(Context context) {
		this.lastNotifyTime = System.currentTimeMillis();
		this.currentXml = "";
		this.settings = AppContext.instance.coreManager;
		this.store = new MessageSender(context);
		try {
			this.xmlParser = XmlPullParserFactory.newInstance().newPullParser();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Adds a ConnectionMonitor for this instance to the current connection object. connect calls
	 * it after creating the new XMPPTCPConnection and before connect(), so the monitor is in place
	 * for the connect and login that follow.
	 */
	private synchronized void registerConnectionListener()
	{
		XmppMessageService.connection.addConnectionListener(new ConnectionMonitor(this));
	}
	
	/**
	 * Returns true only when this call built a new connection, connected and logged in. It returns
	 * false straight away when a live connection exists or another connect is in progress. After
	 * an exception, the result is whatever the connection reports. For example, if the socket
	 * connected but login threw, isConnected is still true and the method returns true.
	 */
	private synchronized boolean connect()
	{
		try {
			// A live connection is kept as it is. The false result makes connectAndSync skip its
			// resend and inbox pass for this call.
			if (connection != null && connection.isConnected())
				return false;
			// Needed because the instance lock does not cover other instances, while the flag is
			// static and shared by all of them.
			if (connecting)
				return false;
			connecting = true;
			
			XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration.builder();
			configBuilder.setXmppDomain(this.settings.xmppServerDomain);
			configBuilder.setPort(this.settings.xmppServerPort);
			
			configBuilder.setUsernameAndPassword(this.settings.xmppUserId, this.settings.xmppPwd);

			// TLS is switched off only when the enable_tls string resource is exactly "0". Any
			// other value makes an encrypted stream required, so the connection fails if the
			// server cannot offer TLS.
			if (AppContext.instance.getResources().getString(R.string.enable_tls).equals("0"))
			{
				configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			}
			else
			{
				configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			}
			configBuilder.setCompressionEnabled(false);
			// The XMPP domain is also used as the host name to connect to, so no separate server
			// address comes into play here.
			configBuilder.setHost(this.settings.xmppServerDomain);
			configBuilder.setResource("AppClient");
			// The old connection object is only dereferenced here, not disconnected. Any listeners
			// still attached to it stay with that object.
			XmppMessageService.connection = null;
			XmppMessageService.connection = new XMPPTCPConnection(configBuilder.build());
			// 30000 ms is how long synchronous calls such as login and PubSub getNode wait for a
			// server reply before throwing.
			XmppMessageService.connection.setReplyTimeout(30000);
			// Stream management must be on: sendChatMessage refuses to send unless isSmAvailable
			// is true, and the per-stanza acknowledgement listeners depend on stream management
			// acks.
			XmppMessageService.connection.setUseStreamManagementResumption(true);
			XmppMessageService.connection.setUseStreamManagement(true);
			// Registered before connect() so the monitor sees the connection events of this
			// attempt, including a failure during login.
			registerConnectionListener();
			// connect() opens the stream and login() authenticates with xmppUserId and xmppPwd.
			// Either one throws on failure, which sends control to the catch below.
			connection.connect();
			connection.login();


			// Registers PubSubEvent.EventProvider for the element "event" in the pubsub#event
			// namespace, so incoming PubSub event extensions are parsed by that provider. It runs
			// only after a successful login.
			ProviderManager.addExtensionProvider("event", "http://jabber.org/protocol/pubsub#event", new PubSubEvent.EventProvider());


			// An available presence with status "online" tells the server that this resource
			// ("AppClient") is ready to receive messages.
			Presence presence = new Presence(Presence.Type.available);
			presence.setStatus("online");
			connection.sendStanza(presence);
			connecting = false;
			return true;
		}
		catch (Exception xEx) {
			xEx.getMessage();
			// The lost-connection broadcast goes out only when the device reports a network. A
			// failure caused simply by being offline therefore raises no "onXmppConnectionLost"
			// event. When sent, the event carries From=ErrorOnConnection.
			if (this.settings.isNetworkConnected()) {
				Intent intent = new Intent();
				intent.setAction("onXmppConnectionLost");
				intent.putExtra("From", "ErrorOnConnection");
				AppContext.instance.broadcast(intent, false);
			}
			// Cleared so a later call can try again.
			connecting = false;
		}
		return connection.isConnected();
	}
	
	/**
	 * Must run after connect has set the connection. With a null connection, the
	 * NullPointerException is swallowed and nothing is registered. Each call adds a new
	 * asynchronous listener, a StanzaForwarder, guarded by a PresenceAndIqExcludingFilter. Both
	 * are built on this instance, so the instance receives the stanzas that pass the filter.
	 */
	final synchronized void registerStanzaListener()
	{
		try {
			StanzaFilter filterAndIq = new PresenceAndIqExcludingFilter(this);

			stanzaListener = new StanzaForwarder(this);

			connection.addAsyncStanzaListener(stanzaListener, filterAndIq);
		}
		catch (Exception ex)
		{

		}
	}   
	
	/**
	 * Acts only when the store holds exactly one app role; with none or with several it does
	 * nothing. For a role with id 7, the request body is
	 * {"_mob_command":"AppRoleUpdateUserSelectedRole","MobParam":{"roleid":7,"switch":0,"deviceid":<device
	 * id>}}.
	 */
	final void updateSelectedRole()
	{
		ArrayList<AppRole> roles = this.store.getAppRoles();
		if ((roles != null) && (roles.size() == 1))
		{
			final AppRole selectedRole = (AppRole)roles.get(0);
			final long roleId = selectedRole.id;
			try
			{
				final JSONObject param = new JSONObject();
				param.put("roleid", roleId);
				param.put("switch", 0);
				param.put("deviceid", AppContext.instance.coreManager.deviceId);

				final JSONObject requestParam = new JSONObject();
				requestParam.put("_mob_command", "AppRoleUpdateUserSelectedRole");
				requestParam.put("MobParam", param);

				// The request runs with the role id and the full role list handed to
				// StatusCallback, so the reply is handled there. A JSON or construction error is
				// swallowed and no request is made.
				new ServerRequest(AppContext.instance, false, requestParam.toString(), null, new StatusCallback(this, roleId, roles)).execute();
			}
			catch (Exception jEx) {

			}
		}
	}
	
	/**
	 * Posts the chat-message notification under id 2. It opens the matching chat thread when the
	 * device is registered and the thread is found. Any exception, for example from the cursor or
	 * from masking a short number, is swallowed, and then no notification is shown.
	 */
	public void notifyChatMessage(Bundle args) {
		
		// App-level switch: when the inapp_notif_required resource is "0", chat notifications are
		// never shown.
		if (AppContext.instance.getResources().getString(R.string.inapp_notif_required).equals("0"))
		{
			return;
		}
		
		// User-level switch, checked again here even though dispatchMessage checks it too.
		if (!AppContext.instance.coreManager.isNotificationEnabled)
		{
			return;
		}
		try {
			PendingIntent pIntet = null;

			String imgtext = "";
			// On an unregistered device, the PendingIntent is built with a null intent and imgtext
			// stays "", so the text shown is just the sender name followed by ":".
			MessageSender ksettings = new MessageSender(AppContext.instance);
			if (ksettings.isRegistered()) {

				// Private chats (ctt 5) are looked up by the sender device id in cmdid; every
				// other chat type uses the thread id in ctid. For example, ctt=5 with cmdid "D1"
				// looks up thread "D1" even if ctid differs.
				String ctid = (args.getInt("ctt",0) == 5?args.getString("cmdid"):args.getString("ctid"));
				// If no thread row matches, no intent is built: pIntet stays null and imgtext
				// stays "". The notification is still posted, showing only "sender:" and opening
				// nothing when tapped.
				Cursor threadData = store.getChatThread(ctid);
				if (threadData.getCount() > 0) {
					Intent intent = new Intent(AppContext.instance, KastChatActivity.class);
					intent.putExtra("requestFrom", "Notification");
					intent.putExtra("pthreadid", threadData.getLong(threadData.getColumnIndex("_id")));
					intent.putExtra("kastid", threadData.getLong(threadData.getColumnIndex("KastID")));
					intent.putExtra("channelid", threadData.getLong(threadData.getColumnIndex("ChannelID")));
					intent.putExtra("threadtype", threadData.getInt(threadData.getColumnIndex("ThreadType")));

					// Title pairs chosen by ThreadType: 1 shows creator name over thread title, 2
					// title over channel name, 3 creator name over channel name, 4 channel name
					// over channel handle. Any other type is handled as a one-to-one thread
					// further down.
					if ((threadData.getInt(threadData.getColumnIndex("ThreadType")) == 1) || (threadData.getInt(threadData.getColumnIndex("ThreadType")) == 2)) {
						if (threadData.getInt(threadData.getColumnIndex("ThreadType")) == 1) {
							intent.putExtra("title", threadData.getString(threadData.getColumnIndex("ThreadCreatorName")));
							intent.putExtra("titlesub",threadData.getString(threadData.getColumnIndex("Title")));
						} else {
							intent.putExtra("title", threadData.getString(threadData.getColumnIndex("Title")));
							intent.putExtra("titlesub",threadData.getString(threadData.getColumnIndex("ChannelName")));
						}
					} else if ((threadData.getInt(threadData.getColumnIndex("ThreadType")) == 3) || (threadData.getInt(threadData.getColumnIndex("ThreadType")) == 4)) {
						if (threadData.getInt(threadData.getColumnIndex("ThreadType")) == 3) {
							intent.putExtra("title", threadData.getString(threadData.getColumnIndex("ThreadCreatorName")));
							intent.putExtra("titlesub",threadData.getString(threadData.getColumnIndex("ChannelName")));
						} else {
							intent.putExtra("title", threadData.getString(threadData.getColumnIndex("ChannelName")));
							intent.putExtra("titlesub",threadData.getString(threadData.getColumnIndex("ChannelHandle")));
						}
					} else {
						// One-to-one threads also pass the creator's device id as onetoonedestdid,
						// which the chat screen can use as the destination of replies.
						intent.putExtra("title", threadData.getString(threadData.getColumnIndex("ThreadCreatorName")));
						intent.putExtra("onetoonedestdid", threadData.getString(threadData.getColumnIndex("ThreadCreatorDID")));

						// Masking keeps the first 4 and the last 2 characters. For "abcd12345678"
						// the middle "123456" becomes "XXXXXX", giving "abcdXXXXXX78". A value
						// shorter than 6 characters makes substring throw, and the outer catch
						// then drops the notification.
						String mnum = threadData.getString(threadData.getColumnIndex("ThreadCreatorNo"));

						if (threadData.getInt(threadData.getColumnIndex("ChatThreadOneToOneStatus")) == 2) {
							intent.putExtra("titlesub",mnum);
						} else {
							// mask the middle of the number until the private chat is accepted
							String preserve = mnum.substring(4, (mnum.length() - 2));
							// The class matches lowercase ASCII letters and digits only, so
							// characters such as "+", "-", spaces or uppercase letters in the
							// middle stay visible.
							preserve = preserve.replaceAll("[[a-z][0-9]]", "X");
							mnum = mnum.substring(0, 4) + preserve + mnum.substring((mnum.length()-2),mnum.length());
							intent.putExtra("titlesub",mnum);
						}
					}
					// The request code is always 0 and FLAG_UPDATE_CURRENT is set, so a newer chat
					// notification replaces the extras of the earlier pending intent. Tapping any
					// chat notification opens the most recently set thread.
					pIntet = PendingIntent.getActivity(AppContext.instance, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
					// cmct 0 shows the message text from cmc, which readElement has already
					// URL-decoded. Values 1 to 4 show a fixed media label, and any other value
					// leaves the text empty.
					switch (args.getInt("cmct"))
					{
					case 0: {
						imgtext = args.getString("cmc");
						break;
					}
					case 1: {
						imgtext = "Shared a Image";
						break;
					}
					case 2: {
						imgtext = "Shared a Video";
						break;
					}							
					case 3: {
						imgtext = "Shared an Audio";
						break;
					}							
					case 4: {
						imgtext = "Shared a Document";
						break;
					}
					}
					
				}
				// Closed only on the registered path, where the cursor was opened.
				threadData.close();
			} else {
				pIntet = PendingIntent.getActivity(AppContext.instance, 0,null, 0);
			}


			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppContext.instance);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentTitle(this.settings.appName);
			// Shown as "sender:text". For example, cmfn "Ops" with cmct 1 gives "Ops:Shared a
			// Image".
			mBuilder.setContentText(args.getString("cmfn")+":"+imgtext);
			mBuilder.setAutoCancel(true);

			NotificationCompat.BigTextStyle inbox = new NotificationCompat.BigTextStyle();
			// The expanded view puts the store's chat summary first, then a comma, then the same
			// "sender:text" line.
			inbox.bigText(this.store.getChatSummary()+","+args.getString("cmfn")+":"+imgtext);

			mBuilder.setStyle(inbox);
			mBuilder.setTicker((CharSequence) (args.getString("cmfn")+":"+imgtext));
			// Sound plays only when 3000 ms have passed since the last notification, the app is
			// not muted and the channel mute state is 0. With lastNotifyTime at 10000: at 12000,
			// 13000 > 12000 gives silence; at 14000 the check 13000 <= 14000 passes, but only if
			// no other notification came in between.
			if (((this.lastNotifyTime + 3000L <= System.currentTimeMillis()) && !AppContext.instance.coreManager.isAppMuted) && (this.store.getChannelMuteState(args.getLong("serverchannelid")) == 0)) {
				mBuilder.setSound(RingtoneManager.getDefaultUri(2));
			}
			// Private chats (ctt 5) always get the packaged sound resource, set after and
			// regardless of the throttle and mute checks above.
			if (args.getInt("ctt") == 5)
			{
				mBuilder.setSound(Uri.parse("android.resource://" + AppContext.instance.getPackageName() + "/2131689474"));
			}
			// Updated for every posted chat notification, including silent ones. A steady stream
			// of messages under 3 s apart therefore stays silent after the first one.
			this.lastNotifyTime = System.currentTimeMillis();
			mBuilder.setContentIntent(pIntet);
			NotificationManager mNotificationManager = (NotificationManager) AppContext.instance.getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 2 is shared with notifyPrivateChatRequest, so chat and private-request
			// notifications replace each other. New-kast notifications use id 1 and stay separate.
			mNotificationManager.notify(2, mBuilder.build());
		} catch (Exception e) {

		}
	}	
	
	/**
	 * Resends every queued acknowledgement through the live connection; connectAndSync calls it
	 * right after connecting. A row is removed only when sendChatMessage accepted it, so rows that
	 * could not be sent wait for the next successful connect.
	 */
	public void sendPendingAcks() {
		try {
			Cursor acks = this.store.getPendingAcks();
			// The count check is needed because the do-while reads a row before testing
			// isAfterLast, which would fail on an empty cursor.
			if (acks.getCount() > 0) {
				acks.moveToFirst();
				do {
					String toJid = acks.getString(acks.getColumnIndex("ToJID"));
					String content = acks.getString(acks.getColumnIndex("Content"));
					long acksid = acks.getLong(acks.getColumnIndex("_id"));
					int aciType = acks.getInt(acks.getColumnIndex("AckType"));
					String uid = acks.getString(acks.getColumnIndex("UID"));
					String extraInfo = acks.getString(acks.getColumnIndex("ExtraInfo"));


					// The stored row id, ack type, UID and extra info travel with the stanza. The
					// AckStanzaListener created inside sendChatMessage gets them back, along with
					// this ForwardingListener, when the server acknowledges the stanza.
					if (sendChatMessage(toJid,content,acksid,aciType,uid,extraInfo,new ForwardingListener(this))) {
						// A true result only means the stanza was handed to the connection, not
						// that the server acknowledged it. The row is nonetheless deleted and
						// markAckDone runs at once.
						this.store.deletePendingAck(acksid);
						this.settings.markAckDone(content,aciType,uid,extraInfo);
					}
					acks.moveToNext();
				} while (!acks.isAfterLast());
				// Runs once after the whole pass, not after each row.
				this.store.purgeSentAcks();
			}
			acks.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Broadcasts KAST.CHAT.MSG_STAT for one chat message so open chat screens can update its
	 * status mark. Nothing is sent before AppContext.instance exists.
	 */
	private void broadcastMessageStatus(String ctid, String uid, int status) {
		if (AppContext.instance != null) {
			Intent intent = new Intent();
			intent.setAction("KAST.CHAT.MSG_STAT");
			intent.putExtra("ctid", ctid);
			intent.putExtra("status", status);
			intent.putExtra("cmuid", uid);
			AppContext.instance.sendBroadcast(intent);
		}
	}

	/**
	 * Posts the private-chat request or reply notification that opens the private thread. Unlike
	 * notifyChatMessage, it checks neither the inapp_notif_required resource nor
	 * isNotificationEnabled; dispatchMessage checks the latter before calling it. Errors,
	 * including a number shorter than 6 characters, are swallowed and no notification is shown.
	 */
	public void notifyPrivateChatRequest(Bundle args) {
		try {
			Intent intent = new Intent(AppContext.instance, KastChatActivity.class);
			// Private threads are stored with thread type 5 and looked up by ctid. No kast or
			// channel belongs to them, hence the zeros.
			intent.putExtra("pthreadid", this.store.getChatThreadId(5, args.getString("ctid")));
			intent.putExtra("kastid", 0);
			intent.putExtra("channelid", 0);
			intent.putExtra("threadtype", 5);
			intent.putExtra("title", args.getString("cmfn"));
			intent.putExtra("onetoonedestdid", args.getString("cmfp"));

			String mnum = args.getString("cmfp");
			// cmrtp 2 (accepted) shows the full number in cmfp. Every other state shows the masked
			// form, the first 4 and last 2 characters with lowercase letters and digits in between
			// replaced by X.
			if (args.getInt("cmrtp") == 2) {
				intent.putExtra("titlesub", mnum);
			} else {
				// mask the middle of the number until the private chat is accepted
				String preserve = mnum.substring(4, (mnum.length() - 2)).replaceAll("[[a-z][0-9]]", "X");
				intent.putExtra("titlesub", mnum.substring(0, 4) + preserve + mnum.substring((mnum.length()-2),mnum.length()));
			}
			PendingIntent pIntet = PendingIntent.getActivity(AppContext.instance, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);

			String requestText = "";
			// cmrtp 0 and 1 both read as a new request, 2 as accepted, 3 as declined. Any other
			// value leaves the text empty, giving "sender:".
			switch (args.getInt("cmrtp"))
			{
			case 0:
			case 1:
				requestText = "Request for private chat";
				break;
			case 2:
				requestText = "Private Chat Request Accepted";
				break;
			case 3:
				requestText = "Not Accepting Private Chat";
				break;
			}

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppContext.instance);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentTitle(this.settings.appName);
			mBuilder.setContentText(args.getString("cmfn")+":"+requestText);
			mBuilder.setAutoCancel(true);

			NotificationCompat.BigTextStyle inbox = new NotificationCompat.BigTextStyle();
			inbox.bigText(this.store.getChatSummary()+","+args.getString("cmfn")+":"+requestText);

			mBuilder.setStyle(inbox);
			mBuilder.setTicker((CharSequence) (args.getString("cmfn")+":"+requestText));
			// Same 3000 ms throttle and app mute check as the chat path, but with no per-channel
			// mute check, because a private request has no channel. It always uses the packaged
			// sound rather than the system default.
			if ((this.lastNotifyTime + 3000L <= System.currentTimeMillis()) && !AppContext.instance.coreManager.isAppMuted) {
				mBuilder.setSound(Uri.parse("android.resource://" + AppContext.instance.getPackageName() + "/2131689474"));
			}
			this.lastNotifyTime = System.currentTimeMillis();
			mBuilder.setContentIntent(pIntet);
			NotificationManager mNotificationManager = (NotificationManager) AppContext.instance.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(2, mBuilder.build());
		} catch (Exception e) {

		}
	}

	/**
	 * Called once the server has acknowledged a stored ack. Types 25 and 26 get the same handling:
	 * the message with that UID is set to status 1 and the status is broadcast with extraInfo used
	 * as the thread id. Every other type is ignored.
	 */
	final void onMessageAcknowledged(String content, int ackType, String uid, String extraInfo) {
		if (ackType == 25) {
			new MessageSender(AppContext.instance).updateChatMessageStatus(uid, 1);
			broadcastMessageStatus(extraInfo, uid, 1);
		} else if (ackType == 26) {
			new MessageSender(AppContext.instance).updateChatMessageStatus(uid, 1);
			broadcastMessageStatus(extraInfo, uid, 1);
		}
	}
	
	/**
	 * Sends xml as the body of a chat message to toJid. It returns false without sending unless
	 * all of these hold: a connection exists and is connected, the device has an active connected
	 * network, stream management is available, and the session is not waiting for resumption. Any
	 * exception during sending also gives false.
	 */
	public static boolean sendChatMessage(String toJid, String xml,long acksid,int type,String uid,String extraInfo,ViewUtils.MessageStatusListener stl)
	{
		boolean isDevicePing = false;
		
		// The network check goes through ConnectivityManager, so a connection object that still
		// thinks it is connected after the device went offline is refused.
		ConnectivityManager cm = (ConnectivityManager) AppContext.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		isDevicePing = ((activeNetwork != null) && (activeNetwork.isConnected()));
		if (XmppMessageService.connection == null) {
			return false;
		}
		if (!XmppMessageService.connection.isConnected()) {
			return false;
		}
		if (!isDevicePing) {
			return false;
		}
		// Without stream management, the acknowledgement listener below would never fire, so
		// sending is refused and the caller keeps its row.
		if (!XmppMessageService.connection.isSmAvailable())
		{
			return false;
		}
		// While a dropped stream could still be resumed, sending is refused. The queued ack stays
		// stored for the next connectAndSync instead of piling up in the resumption buffer.
		if (XmppMessageService.connection.isDisconnectedButSmResumptionPossible())
		{
			return false;
		}
		
		try
		{
			// The XML travels as plain body text of a message of type chat; the receiving side
			// parses it again from the body.
			Message msg = new Message();
			msg.setBody(xml);
			msg.setType(Message.Type.chat);

			StanzaListener listener = new AckStanzaListener(acksid,stl,xml,type,uid,extraInfo);
			// The acknowledgement listener is keyed by this stanza's id and registered before the
			// send, so an acknowledgement that arrives very quickly is not missed.
			connection.addStanzaIdAcknowledgedListener(msg.getStanzaId(), listener);
			
			// An invalid toJid throws here, and the method then returns false without sending.
			org.jxmpp.jid.EntityBareJid jid = org.jxmpp.jid.impl.JidCreate.entityBareFrom(toJid);
			ChatManager chatmanager = ChatManager.getInstanceFor(connection);
	         Chat session = chatmanager.chatWith(jid);
	         session.send(msg);
			
	        // Returned once the stanza is handed to the chat session; delivery is confirmed later
	        // by the acknowledgement listener.
	        return true;
		}
		catch (Exception ex)
		{
			
		}
		return false;
	}

	/**
	 * Full start-up pass after a new login: the store's connection hook first, then the queued
	 * acks, then the whole stored inbox. Returns false without doing any of these when connect did
	 * not build a new connection.
	 */
	public synchronized boolean connectAndSync() {
		if (connect()) {
			this.store.onConnectionEstablished();
			sendPendingAcks();
			processInbox();

			return true;
		}

		return false;
	}
	/**
	 * Fans a processed message out to the UI as broadcast intents and, for some types,
	 * notifications or a short vibration. args must carry msgtype, because switching on a null
	 * String throws a NullPointerException; processMessage's catch absorbs it. Types not listed
	 * here are ignored.
	 */
	public void dispatchMessage(Bundle args)
	{
		if (AppContext.instance != null) {
			switch (args.getString("msgtype"))
			{
			case "USER_UNSUBSCRIBE":
			case "OWNER_UNSUBSCRIBE":
			case "KAST":
			case "PRE_SUBKAST":
			case "CHANNEL_SUBAPPROVAL":
			case "CHANNEL_SUBREJECT":
			case "CHANNEL_SUBAPPROVAL_WAITING":
			case "CHANNEL_NOOPERATION":
			case "KAST_APPROVAL":
			case "KAST_APPROVAL_RECEIPT":				
			case "CHANNEL_SUB_REQUEST":
			case "DEVICE_REG_APPROVAL":
			case "SURVEY":
			case "KAST_SYNC":
				// Kast-type messages broadcast NewMsg with the channel id and the type. A
				// notification follows only when notifications are on globally and the channel's
				// notify setting is 1.
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("NewMsg");
					intent.putExtra("serverchannelid", args.getLong("serverchannelid"));
					intent.putExtra("messagetype", args.getString("msgtype"));
					AppContext.instance.sendBroadcast(intent);
				}

				if (AppContext.instance.coreManager.isNotificationEnabled) {
					if (this.store.getChannelNotifySetting(args.getLong("serverchannelid")) == 1) {
						notifyNewKast(args);
					}
				}

			break;
			// Poll messages broadcast NewMsg without a messagetype extra; their notification rule
			// is the same as for kasts.
			case "POLL_NEW":	
			case "POLL_APPROVAL":
			case "POLL_APPROVAL_RECEIPT":
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("NewMsg");
					intent.putExtra("serverchannelid", args.getLong("serverchannelid"));
					AppContext.instance.sendBroadcast(intent);
				}
				if (AppContext.instance.coreManager.isNotificationEnabled)
				{
					if (this.store.getChannelNotifySetting(args.getLong("serverchannelid")) == 1)
					{
						notifyNewKast(args);
					}
				}
			break;
			case "POLL_RESULT":
			case "POLL_CLOSE":
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("NewMsg");
					intent.putExtra("serverchannelid", args.getLong("serverchannelid"));
					AppContext.instance.sendBroadcast(intent);
				}
				// LKPOLLRESULT is sent only while a kast screen is open (activeKastId is not 0),
				// so that screen can reload the result of kast serverkastid.
				if (AppContext.activeKastId != 0L) {
					Intent intent = new Intent();
					intent.setAction("LKPOLLRESULT");
					intent.putExtra("serverKastID", args.getLong("serverkastid"));
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			case "CHANNEL_PROPERTYUPDATE":	
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("NewMsg");
					intent.putExtra("serverchannelid", args.getLong("serverchannelid"));
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			case "PREV_KAST_STATUS":	
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("PreviousKastStatus");
					intent.putExtra("serverchannelid", args.getLong("serverchannelid"));
					// haskast comes straight from the parsed message and tells the listener
					// whether earlier kasts exist for that channel.
					intent.putExtra("haskast", args.getInt("haskast"));
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			case "KAST_CHAT":	
				if (AppContext.instance != null)
				{
					// Same thread-id rule as notifyChatMessage: private chats (ctt 5) are keyed by
					// the sender device id in cmdid.
					String ctid = (args.getInt("ctt",0) == 5?args.getString("cmdid"):args.getString("ctid"));
					// isdelrecp is the positive result from saveChatMessage that processMessage
					// stores. A value of 1 only broadcasts status 2 for the message and leaves the
					// switch at once, so no NEWMSG broadcast, notification or vibration follows.
					if (args.getInt("isdelrecp")==1) {
						Intent iInt = new Intent();
						iInt.setAction("KAST.CHAT.MSG_STAT");
						iInt.putExtra("ctid",ctid);
						iInt.putExtra("status",2);
						iInt.putExtra("serverchannelid",args.getLong("serverchannelid"));
						iInt.putExtra("serverkastid", args.getLong("serverkastid"));
						iInt.putExtra("cmuid", args.getString("cmuid"));

						AppContext.instance.broadcast(iInt,true);
						break;
					} else {
						Intent intent = new Intent();
						intent.setAction("KAST.CHAT.NEWMSG");
						intent.putExtra("ctid", ctid);
						intent.putExtra("serverchannelid", args.getLong("serverchannelid"));
						intent.putExtra("serverkastid", args.getLong("serverkastid"));
						intent.putExtra("cmuid", args.getString("cmuid"));
						// reloadadapter 0 asks the chat screen to add the message rather than
						// rebuild its whole list.
						intent.putExtra("reloadadapter", 0);
						AppContext.instance.sendBroadcast(intent);
					}
					// Kast chats (ctt 1 and 2) need the kast's chat notify setting to be 1 and
					// notifications on globally.
					if ((args.getInt("ctt")==1) || (args.getInt("ctt") == 2)) {
						if (this.store.getKastChatNotifySetting(args.getLong("serverkastid")) == 1) {
							if (AppContext.instance.coreManager.isNotificationEnabled) {
								// Inside those gates, the user gets a notification only when the
								// thread is not on screen and the channel notify setting is 1.
								// Otherwise the phone vibrates for 40 ms, which also happens for a
								// thread that is not open but whose channel notify setting is 0.
								if (!AppContext.activeChatThreadId.equals(ctid) && this.store.getChannelNotifySetting(args.getLong("serverchannelid")) == 1) {
									notifyChatMessage(args);
								} else {
									((Vibrator) AppContext.instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
								}
							}
						}
					}
					// Channel chats (ctt 3 and 4) use the channel's chat notify setting in place
					// of the kast one; the rest matches the kast chat rule.
					if ((args.getInt("ctt")==3) || (args.getInt("ctt") == 4)) {
						if (this.store.getChannelChatNotifySetting(args.getLong("serverchannelid")) == 1) {
							if (AppContext.instance.coreManager.isNotificationEnabled) {
								if (!AppContext.activeChatThreadId.equals(ctid) && this.store.getChannelNotifySetting(args.getLong("serverchannelid")) == 1) {
									notifyChatMessage(args);
								} else {
									((Vibrator) AppContext.instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
								}
							}
						}
					}
					// Private chats (ctt 5) have no channel or kast settings to consult; only the
					// global switch and whether the thread is on screen matter.
					if (args.getInt("ctt") == 5) {
						if (AppContext.instance.coreManager.isNotificationEnabled) {
							if (!AppContext.activeChatThreadId.equals(ctid)) {
								notifyChatMessage(args);
							} else {
								((Vibrator) AppContext.instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
							}
						}
					}
					
				}
				break;
			// Receipt for a one-to-one message: status 4 for message cmuid, with channel and kast
			// set to 0. ctid here has already been replaced by processMessage with the thread id
			// that the store returned.
			case "OTO_RECEIPT": {
					Intent iInt = new Intent();
					iInt.setAction("KAST.CHAT.MSG_STAT");
					iInt.putExtra("ctid",args.getString("ctid"));
					iInt.putExtra("status",4);
					iInt.putExtra("serverchannelid",0);
					iInt.putExtra("serverkastid",0);
					iInt.putExtra("cmuid", args.getString("cmuid"));

					AppContext.instance.sendBroadcast(iInt);
				break;
			}
			// reloadadapter 1 makes the chat screen rebuild its list, because the request state
			// cmrtp changes how the whole thread is shown.
			case "ONE_TO_ONE_CHAT_REQ_STATUS": {
					Intent intent = new Intent();
					intent.setAction("KAST.CHAT.NEWMSG");
					intent.putExtra("ctid", args.getString("ctid"));
					intent.putExtra("serverchannelid", 0);
					intent.putExtra("serverkastid", 0);
					intent.putExtra("cmrtp", args.getInt("cmrtp"));
					intent.putExtra("reloadadapter", 1);
					intent.putExtra("cmuid", args.getString("cmuid"));
					AppContext.instance.sendBroadcast(intent);
					// The notification is posted only for a thread that is not on screen, and only
					// if notifications are on. An open thread always gets a 40 ms vibration, even
					// with notifications switched off.
					if (!AppContext.activeChatThreadId.equals(args.getString("ctid"))) {
						if (AppContext.instance.coreManager.isNotificationEnabled) {
							notifyPrivateChatRequest(args);
						}
					} else {
						((Vibrator)AppContext.instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
					}
				break;	
			}
			case "KAST_CHAT_MEMBER_UPDATE":	
				if (AppContext.instance != null)
				{
					// isdelrecp 1 broadcasts status 1 for message cmuid.
					if (args.getInt("isdelrecp")==1) {
						Intent iIntent = new Intent();
						iIntent.setAction("KAST.CHAT.MSG_STAT");
						iIntent.putExtra("ctid",args.getString("ctid"));
						iIntent.putExtra("status",1);
						iIntent.putExtra("cmuid", args.getString("cmuid"));
						AppContext.instance.sendBroadcast(iIntent);
					} else if (args.getInt("isdelrecp")==2) {
						Intent intent = new Intent();
						intent.setAction("KAST.CHAT.NEWMSG");
						intent.putExtra("ctid", args.getString("ctid"));
						intent.putExtra("reloadadapter", 0);
						intent.putExtra("cmuid", args.getString("cmuid"));
						AppContext.instance.sendBroadcast(intent);
						if (this.store.getKastChatNotifySetting(args.getLong("serverkastid")) == 1) {
							if (AppContext.instance.coreManager.isNotificationEnabled) {
								if (AppContext.activeChatThreadId.equals(args.getString("ctid"))) {
									((Vibrator) AppContext.instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
								}
							}
						}
					}
				}
			break;	
			case "FORM_KAST_UPDATE":	
			case "KAST_MESSAGE_UPDATE":	
				if (AppContext.instance != null) {
					Intent intent = new Intent();
					intent.setAction("NewMsg");
					// Both ids default to 0 when the message did not carry them, so listeners can
					// tell a channel-wide update from a kast-specific one.
					intent.putExtra("serverchannelid", args.getLong("serverchannelid", 0));
					intent.putExtra("serverkastid", args.getLong("serverkastid", 0));
					AppContext.instance.sendBroadcast(intent);
				}
			break;
			case "DELETE_REQUEST":
				if (AppContext.instance != null)
				{
					Intent iInt = new Intent();
					iInt.setAction("DELETE_REQUEST");
					// The whole parsed Bundle is forwarded as extras, so the listener sees type,
					// id and every other field from the XML.
					iInt.putExtras(args);
					AppContext.instance.sendBroadcast(iInt);
				}
				break;	
			case "SUB_FILTER_MASTER":
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("LK.SUB.FILTER.UPDATE");
					Bundle b = new Bundle();
					b.putLong("serverchannelid", args.getLong("serverchannelid"));
					AppContext.instance.sendBroadcast(intent);
				}
				break;	
			case "DEVICE_REG_STATUS":	
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("LK.DEVICE.APPROVAL.UPDATE");
					intent.putExtra("regstatus", args.getInt("regstatus"));
					// The registration status reaches listeners through AppContext.broadcast with
					// its second argument true, rather than the plain sendBroadcast used by most
					// cases.
					AppContext.instance.broadcast(intent,true);
				}
				break;	
			case "KAST_STATE_UPDATE":	
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("LK.KAST.CLASSIFICATION.UPDATE");
					intent.putExtra("serverkastid", args.getLong("serverkastid"));

					AppContext.instance.sendBroadcast(intent);
				}
				break;	
			case "CABINET_FOLDER":	
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("CHANNEL.DATA.CABINET");
					// The folder listing goes out as the raw subfolders and subkasts strings from
					// the XML, with channel and parent folder ids, for the cabinet screen to
					// parse.
					intent.putExtra("serverchannelid", args.getLong("serverchannelid"));
					intent.putExtra("parentid", args.getLong("parentid"));
					intent.putExtra("subfolders", args.getString("subfolders"));
					intent.putExtra("subkasts", args.getString("subkasts"));
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			case "KAST_SYNC_STATUS":
			case "FOLDER_SYNC_STATUS":
			case "FOLDER_DELETE":
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("CHANNEL.DATA.CABINET.SYNC");
					// Sync status and folder deletions share one action, which asks the cabinet
					// screen for channel serverchannelid to reload.
					intent.putExtra("serverchannelid", args.getLong("serverchannelid"));

					AppContext.instance.sendBroadcast(intent);
				}
				break;
			case "DEVICE_INFO":
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("KAST.CHAT.DIV.INFO");
					// The complete Bundle is nested under the single extra "DATA" rather than
					// flattened as with putExtras.
					intent.putExtra("DATA", args);

					AppContext.instance.sendBroadcast(intent);
				}
				break;
			case "APP_SETTINGS":
			case "WHITELABEL_CHANNEL_SORT_ORDER":
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("LKAPP.UI.CHANGE");
					AppContext.instance.sendBroadcast(intent);
				}
				break;

			case "FORM_MASTER":
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("LKAPP.PROFILE.FORM.CHANGE");
					// All parsed fields are copied as extras, so any profile-form listener reads
					// the same keys readElement produced.
					intent.putExtras(args);
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			case "CHANNEL_CATEGORY_UPDATE":
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("CHANNEL_CATEGORY_UPDATE");
					intent.putExtras(args);
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			case "INVITED_APP_ROLE":
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("INVITED_APP_ROLE");
					intent.putExtra("requestid",args.getLong("requestid"));
					intent.putExtra("roleid",args.getLong("roleid"));
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			case "SUB_LOCATION_HISTORY":
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("LOCATION_HISTORY");
					intent.putExtra("requestid",args.getLong("requestid"));
					intent.putExtra("trackid",args.getString("trackid"));
					intent.putExtra("status",args.getInt("status"));
					intent.putExtra("locationdata",args.getString("locationdata"));
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			case "AVAILABLE_TRACKS":
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("AVAILABLE_TRACKS");
					intent.putExtra("requestid",args.getLong("requestid"));
					intent.putExtra("trackinfo",args.getString("trackinfo"));
					intent.putExtra("status",args.getInt("status"));
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			case "MULTIPLE_DEVICE_BLOCK": {

				// No broadcast: the app object is told directly to show its multiple-device block.
				AppContext.instance.showMultipleDeviceBlock();
				break;
			}
			case "PAYMENT_STATUS": {
				Intent intent = new Intent();
				intent.setAction("PAYMENT_STATUS");
				intent.putExtra("txnid",args.getString("txnid"));
				intent.putExtra("status",args.getInt("status"));
				intent.putExtra("txmessage",args.getString("txmessage"));
				// The payment result goes through AppContext.broadcast with true, like device
				// registration status, carrying transaction id, status and the server's message
				// text.
				AppContext.instance.broadcast(intent,true);
				break;
			}
			case "CABINET_ACCESS": {
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("CHANNEL.DATA.CABINET.SYNC");
					// The id is read from channelserverid, which readElement fills from the cid
					// tag, and re-sent under serverchannelid for the cabinet sync listeners.
					intent.putExtra("serverchannelid", args.getLong("channelserverid"));
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			}
			case "KAST_SOCIAL_INFO": {
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("KAST_SOCIAL_INFO");
					// The complete Bundle travels under "socialbundle", so likes, dislikes, rating
					// and comment counts stay together.
					intent.putExtra("socialbundle", args);
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			}
			case "DIR_ADV_PROPERTIES": {
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("DIR_ADV_PROP");
					intent.putExtra("serverchannelid", args.getLong("serverchannelid"));
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			}
			case "CHAT_DELETE": {
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					intent.setAction("CHAT_DELETE");
					intent.putExtra("cmuid", args.getString("cmuid"));
					AppContext.instance.sendBroadcast(intent);
				}
				break;
			}
			// Types that processMessage stores without any UI work, and any unknown type, end here
			// with no effect.
			default:
				break;
			}
		}
	}	
	
	/**
	 * Posts or refreshes the single new-kast notification (id 1), whose expanded text lists all
	 * unread kasts. Called only after dispatchMessage or processMessage have checked the global
	 * switch and the channel notify setting. Errors while building it are swallowed.
	 */
	public void notifyNewKast(Bundle args) {
		NotificationManager mNotificationManager;
		if (AppContext.instance.getResources().getString(R.string.inapp_notif_required).equals("0"))
		{
			return;
		}
		
		// A notify value of 0 in the message suppresses the notification; a message without the
		// tag defaults to 1 and is shown.
		if (args.getInt("notify",1) == 0)
		{
			return;
		}
		// Channels of type 3 never produce a new-kast notification.
		if (this.store.getChannelType(args.getLong("serverchannelid")) == 3)
		{
			return;
		}
		String msgTitle;
		// Every message type, listed or not, ends up with the same title text, so the switch does
		// not change what is shown.
		switch (args.getString("msgtype"))
		{
		case "USER_UNSUBSCRIBE":
		case "OWNER_UNSUBSCRIBE":
		case "KAST":
		case "PRE_SUBKAST":
		case "CHANNEL_SUBAPPROVAL":
		case "CHANNEL_SUBREJECT":
		case "CHANNEL_SUBAPPROVAL_WAITING":
		case "CHANNEL_NOOPERATION":
		case "KAST_APPROVAL":
		case "KAST_APPROVAL_RECEIPT":				
		case "CHANNEL_SUB_REQUEST":
		case "DEVICE_REG_APPROVAL":
		case "SURVEY":
		case "KAST_SYNC":
		case "POLL_NEW":	
		case "POLL_APPROVAL":
		case "POLL_APPROVAL_RECEIPT":
			msgTitle = "New Kast from "+this.settings.appName;
		break;
		default:	
			msgTitle = "New Kast from "+this.settings.appName;
		break;
		}

		try {
			PendingIntent pIntet = null;
			
			MessageSender ksettings = new MessageSender(AppContext.instance);
			// Registered devices open UnreadActivity with requestFrom=Notification. Request code 0
			// with FLAG_UPDATE_CURRENT means every new-kast notification reuses one pending
			// intent.
			if (ksettings.isRegistered()) {
				Intent intent = new Intent(AppContext.instance, UnreadActivity.class);
				intent.putExtra("requestFrom", "Notification");
				pIntet = PendingIntent.getActivity(AppContext.instance, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				pIntet = PendingIntent.getActivity(AppContext.instance, 0,null, 0);
			}

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppContext.instance);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentTitle(this.settings.appName);
			mBuilder.setContentText(msgTitle);
			mBuilder.setAutoCancel(true);

			NotificationCompat.BigTextStyle inbox = new NotificationCompat.BigTextStyle();
			// The expanded view shows the store's unread summary, a newline, then one "CHANNEL:-
			// title" line per unread kast from buildUnreadKastList.
			inbox.bigText(this.store.getUnreadKastSummary()+"\n"+buildUnreadKastList());

			mBuilder.setStyle(inbox);
			mBuilder.setTicker((CharSequence) this.store.getUnreadKastSummary());

			// Sound and the throttle apply only when isprechmsg is 0 or missing. For messages
			// flagged with a non-zero value, the notification text still updates but stays silent
			// and lastNotifyTime is left alone.
			if (args.getInt("isprechmsg",0) == 0)
			{
				if (((this.lastNotifyTime + 3000L <= System.currentTimeMillis()) && !AppContext.instance.coreManager.isAppMuted) && (this.store.getChannelMuteState(args.getLong("serverchannelid")) == 0))
				{
					mBuilder.setSound(RingtoneManager.getDefaultUri(2));
				}
				// Updated only inside this branch, so silent flagged messages do not push back the
				// next sound.
				this.lastNotifyTime = System.currentTimeMillis();

			}


			mBuilder.setContentIntent(pIntet);
			mNotificationManager = (NotificationManager) AppContext.instance.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(1, mBuilder.build());
		} catch (Exception e) {

		}

	}		
	
	/**
	 * Fetches the item at itemPosition from PubSub node node and stores its XML as an incoming
	 * message. It then reaches processMessage through the normal inbox path rather than being
	 * handled here. Every failure ends quietly with nothing stored.
	 */
	public void forwardPubSubItem(String node,String tag,int itemPosition) {
		try
		{
			PubSubManager mgr = PubSubManager.getInstance(connection);
			LeafNode lnode = null;
			try
			{
					// A missing node, a server error or a lost connection returns without storing
					// anything.
					lnode = mgr.getNode(node);
			}
			catch (SmackException.NoResponseException|XMPPException.XMPPErrorException|SmackException.NotConnectedException  nrEx)
			{
				return;
			}
			if (lnode.getItems().size()==0)
			{
				return;
			}
			// -1 means no item was chosen; it is checked only after the emptiness test.
			if (itemPosition==-1) {
				return;
			}

			// A position beyond the item count throws IndexOutOfBoundsException instead of
			// reaching this test, and the general catch below absorbs it.
			if (lnode.getItems().get(itemPosition)==null){
				return;
			}
			

			
			// The item is rendered to XML, wrapped in a RawStanza built on this instance, rendered
			// again, and the result saved through a fresh MessageSender. The same namespace
			// argument is passed to both toXML calls.
			String itemXml = lnode.getItems().get(itemPosition).toXML("messaging.example").toString();
			String forwardXml = new RawStanza(this,itemXml).toXML("messaging.example").toString();
			
			MessageSender pstore = new MessageSender(AppContext.instance);
			pstore.saveIncomingMessage(forwardXml);
		}
		catch (SmackException.NotConnectedException|XMPPException.XMPPErrorException|SmackException.NoResponseException xmEx)
		{
			
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * Applies one parsed message to the store and the UI, then deletes its inbox row dbRowId. Any
	 * exception in the switch is swallowed and the row is still deleted, so a message that fails
	 * is dropped and does not block the inbox. A null args, from a failed decryption in
	 * parseEncrypted, fails on the first check and ends the same way.
	 */
	public synchronized void processMessage(Bundle args,long dbRowId)
	{
		try
		{
			// Messages whose XML did not parse are deleted unread.
			if (args.getBoolean("isError", false))
			{
				this.store.deleteReceivedMessage(dbRowId);
				return;
			}
			if (!args.containsKey("msgtype"))
			{
				this.store.deleteReceivedMessage(dbRowId);
				return;
			}
			// DEVICE_BLOCK is the one type handled even while receiveMessages is 0, so a block
			// still reaches the device when reception is paused.
			if (!args.getString("msgtype").equals("DEVICE_BLOCK"))
			{
				if (AppContext.instance.coreManager.receiveMessages == 0)
				{
					// This return skips the final delete, so the row stays in the inbox table
					// while reception is paused.
					return;
				}
			}
			switch (args.getString("msgtype"))
			{
			case "USER_UNSUBSCRIBE":
			case "OWNER_UNSUBSCRIBE":
			case "KAST":
			case "PRE_SUBKAST":
			case "CHANNEL_SUBAPPROVAL":
			case "CHANNEL_SUBREJECT":
			case "CHANNEL_SUBAPPROVAL_WAITING":
			case "CHANNEL_NOOPERATION":
			case "KAST_APPROVAL":
			case "KAST_APPROVAL_RECEIPT":				
			case "CHANNEL_SUB_REQUEST":
			case "DEVICE_REG_APPROVAL":
			case "KAST_SYNC":
			case "SURVEY":
				// saveKast runs only when isKastAllowed passes, because && stops at the first
				// false. A refused or unsaved kast gets no broadcast, badge or receipt.
				if (this.settings.isKastAllowed(args) && this.store.saveKast(args,this.settings.deviceId)) {
					dispatchMessage(args);
					AppContext.instance.newKastFlag = 1;
					AppContext.instance.updateBadgeCount();
					
					// Every saved kast type except KAST_SYNC sends receipt type 1 for its kast and
					// channel. Sync items only refresh the sync time, and only for channels of
					// type 6.
					if (!args.getString("msgtype").equals("KAST_SYNC"))
					{
						this.settings.sendReceiptForType(1, args.getLong("serverkastid"),args.getLong("serverchannelid"));
					}
					else
					{
						if (this.store.getChannelType(args.getLong("serverchannelid")) == 6) {
							this.store.setChannelSyncTime(args.getLong("serverchannelid"), System.currentTimeMillis());
						}
					}
					
					// Subscription changes start or stop the notifier: losing the last
					// subscription stops it, and an approval starts it when at least one
					// subscription exists.
					switch (args.getString("msgtype"))
					{
					case "USER_UNSUBSCRIBE":
					case "OWNER_UNSUBSCRIBE":
					case "CHANNEL_NOOPERATION":
						if (!this.store.hasSubscribedChannels())
						{
							AppContext.instance.stopNotifier();
						}
						break;
						
					case "CHANNEL_SUBAPPROVAL":
						if (this.store.hasSubscribedChannels())
						{
							AppContext.instance.startNotifier();
						}
						
						break;
					default:
					break;
					}
					// Chat messages that arrived before their kast were saved as pending kind 3
					// under the kast id in the KAST_CHAT case below; they are replayed now that
					// the kast exists.
					if(args.getLong("serverkastid",0)!=0){
						store.processPendingMessages(args.getLong("serverkastid",0),"3");
					}
				}
			break;

				
			case "POLL_NEW":	
			case "POLL_APPROVAL":
			case "POLL_APPROVAL_RECEIPT":
				if (this.store.savePoll(args, this.settings.deviceId))
				{
					dispatchMessage(args);
					AppContext.instance.newKastFlag = 1;
					AppContext.instance.updateBadgeCount();
					// Polls use the same receipt type 1 as kasts, keyed by kast and channel id.
					this.settings.sendReceiptForType(1, args.getLong("serverkastid"),args.getLong("serverchannelid"));
				}
				break;	
			case "POLL_RESULT":
			case "POLL_CLOSE":
				// Poll results and closings update the stored poll and broadcast, but do not touch
				// the badge count.
				if (this.store.savePollResult(args))
				{
					dispatchMessage(args);
					AppContext.instance.newKastFlag = 1;
				}
				break;
				
			case "SYS_FIELDCHANGE":
				this.store.saveSystemFieldChange(args);
				break;
			case "CHANNEL_PROPERTYUPDATE":
				if (this.settings.shouldProcessChannelMessage(args))
				{
					// A property update for a channel not yet in the database is kept as pending
					// kind 1 with the raw XML. It runs again when WHITELABEL_CHANNEL saves that
					// channel.
					if (this.store.channelExists(args.getLong("serverchannelid")))
					{
						this.store.updateChannelProperties(args);
						dispatchMessage(args);
						AppContext.instance.newKastFlag = 1;
					}
					else
					{
						this.store.savePendingMessage(args.getLong("serverchannelid"), 1, this.currentXml,args.getString("uid"));
					}
				}
				break;
			case "CHANNEL_SUBCOUNTCHANGE":
				this.store.updateSubscriberCount(args);
				break;
			case "PREV_KAST_STATUS":
				this.store.savePreviousKastStatus(args);
				dispatchMessage(args);
				break;
			case "CHANNEL_AUTHORUPDATE":
				if (this.settings.shouldProcessChannelMessage(args))
				{
					this.store.updateChannelAuthor(args);
				}
				break;
				
			case "APPROVAL_ACK":
				this.store.saveApprovalAck(args);
				break;
			case "CHANNEL_SUB_REQUEST_ACK":
				this.store.saveSubRequestAck(args);
				break;			
			case "PING":
				// The reply echoes the received date, adds the current UTC time and the device id.
				// With date "D", the reply is
				// <lkkast><mtype>7</mtype><dater>D</dater><dates>now</dates><deviceid>id</deviceid></lkkast>,
				// queued as type 7 "PING_PONG".
				String strPPXmlData = "<lkkast><mtype>7</mtype><dater>" + args.getString(DATE) + "</dater><dates>" + this.settings.getCurrentUtcTime() + "</dates><deviceid>" + this.settings.deviceId + "</deviceid></lkkast>";
				this.settings.queueOutgoingMessage(strPPXmlData, 7, "PING_PONG", true, "");
				break;
			case "VERSION":
				// The heartbeat XML is built from the received date and queued as type 8
				// "APP_VER".
				this.settings.queueOutgoingMessage(this.settings.buildHeartbeatXml(args.getString(DATE)), 8, "APP_VER", true, "");
				break;
			case "MIN_VERSION_SUPPORTED":
				this.store.saveMinVersion(args);
				// checkAppStatus runs after the new minimum is stored, so it compares against the
				// fresh value.
				this.settings.checkAppStatus();
				break;
			
			case "KAST_STATISTICS":
				this.store.saveKastStatistics(args);
				break;
			case "CHANNEL_STATISTICS":
				this.store.saveChannelStatistics(args);
				break;
			case "CHANNEL_SEARCH_RESULT":
				if (AppContext.instance != null)
				{
					Intent intent = new Intent();
					// Search results of type 8 go to the text-search listener; every other type
					// goes to the special-search listener. All parsed fields travel as extras.
					if (args.getInt("type") == 8)
					{
						intent.setAction("lk.textsearchresult");
					}
					else
					{
						intent.setAction("lk.specialsearchresult");
					}
					intent.putExtras(args);
					AppContext.instance.sendBroadcast(intent);
				}
				break;	
				
			case "WHITELABEL_CHANNEL":
				// A channel is saved only when it passes both the processing check and the
				// audience check. Pending kinds 1, 5 and 6 held for that channel are then
				// replayed, which covers property updates, channel deletes and delete requests
				// that arrived first.
				if (this.settings.shouldProcessChannelMessage(args) && this.settings.isAudienceMatch(args))
				{
					this.store.saveWhitelabelChannel(args);
					this.store.processPendingMessages(args.getLong("serverchannelid"),"1,5,6");
				}
		        // NewMsg is broadcast whether or not the channel was saved, so the channel list
		        // refreshes either way.
		        if (AppContext.instance != null) {
		            Intent intent = new Intent();
		            intent.setAction("NewMsg");
		            intent.putExtra("serverchannelid", args.getLong("serverchannelid"));
		            intent.putExtra("messagetype", args.getString("msgtype"));
		            AppContext.instance.sendBroadcast(intent);
		            
		        }
				break;	
			case "CHANNEL_CATEGORY_UPDATE":
				this.store.updateChannelCategory(args);
				dispatchMessage(args);
				break;	
			case "ENABLE_CATEGORY_SEARCH":
					this.store.saveCategorySearchSetting(args);
					break;	
			case "WHITELABEL_CHANNEL_DELETE":
				if (this.store.channelExists(args.getLong("serverchannelid")))
				{
					this.store.deleteChannel(args.getLong("serverchannelid"));
					dispatchMessage(args);
				}
				else
				{
					// A delete for a channel not yet present is kept as pending kind 5, so that a
					// later WHITELABEL_CHANNEL for the same channel is followed at once by its
					// deletion.
					this.store.savePendingMessage(args.getLong("serverchannelid"), 5, this.currentXml,args.getString("uid"));
				}

		        if (AppContext.instance != null) {
		            Intent intent = new Intent();
		            intent.setAction("NewMsg");
		            intent.putExtra("serverchannelid", args.getLong("serverchannelid"));
		            intent.putExtra("messagetype", args.getString("msgtype"));
		            AppContext.instance.sendBroadcast(intent);
		            
		        }
		        
				break;	
			case "KAST_CHAT":
				// saveChatMessage returns an int. A positive value means the message was stored,
				// and it is handed to dispatchMessage as isdelrecp, whose value chooses between a
				// status update (1) and a new-message broadcast. acknowledgeChatMessage runs after
				// the UI work.
				int isDeliveryReq = this.store.saveChatMessage(args);
				if (isDeliveryReq > 0)
				{
					args.putInt("isdelrecp", isDeliveryReq);
					dispatchMessage(args);
					AppContext.instance.updateBadgeCount();
					this.store.acknowledgeChatMessage(args);
				} else {
					// A chat that could not be stored and belongs to a kast is kept as pending
					// kind 3 under the kast id, to be replayed when the kast arrives. Without a
					// kast id, the message is dropped when the row is deleted.
					if(args.getLong("serverkastid",0)!=0){
						store.savePendingMessage(args.getLong("serverkastid",0),3,this.currentXml,args.getString("uid"));
						
					}
				}
				break;	
			case "ONE_TO_ONE_CHAT_REQ_STATUS":
				if (this.store.saveChatRequestStatus(args)) {
					dispatchMessage(args);
					AppContext.instance.updateBadgeCount();
				}
				
				break;	
			case "OTO_RECEIPT":
				// The store returns the thread id the receipt belongs to, or an empty string when
				// nothing matched. Only a match is dispatched, with ctid replaced by that id.
				String recpNo = this.store.saveOneToOneReceipt(args);
				 if (!recpNo.isEmpty()) {
					 args.putString("ctid", recpNo);
					 dispatchMessage(args);
				 }
				break;	
			case "KAST_CHAT_MEMBER_UPDATE":
				int isDelMemUpdt = this.store.saveChatMemberUpdate(args);
				if (isDelMemUpdt > 0)
				{
					args.putInt("isdelrecp", isDelMemUpdt);
					dispatchMessage(args);
					AppContext.instance.updateBadgeCount();
				}
				break;	
				
			case "KAST_CHAT_MEMBER_INITIAL_UPDATE":
				this.store.saveChatMemberInitialUpdate(args);
				break;	
			case "KAST_CHAT_ACK":
				this.store.saveChatAck(args);
				break;	
			case "KAST_CHAT_STATUS_UPDATE":
				this.store.updateChatStatus(args);
				break;	
			case "KAST_CHAT_DEVICE_DETAILS":
				this.store.saveChatDeviceDetails(args);
				break;	
				
			case "KAST_MESSAGE_UPDATE":
				this.store.updateKastMessage(args);
				// The stored kast is updated and then refreshed before the broadcast, so listeners
				// read the new content.
				this.store.refreshKastMessage(args);
				dispatchMessage(args);
				if (AppContext.instance.coreManager.isNotificationEnabled)
				{
					if (this.store.getChannelNotifySetting(args.getLong("serverchannelid")) == 1)
					{
						notifyNewKast(args);
					}
				}
				break;
			case "DELETE_REQUEST":
				// Type 2 means id is a channel id. Such a request waits as pending kind 6 until
				// the channel exists. Other types are applied at once.
				if (args.getInt("type") == 2) {
					if (this.store.channelExists(args.getLong("id"))) {
						this.store.applyDeleteRequest(args);
						dispatchMessage(args);
					} else {
						this.store.savePendingMessage(args.getLong("id"), 6, this.currentXml,args.getString("uid"));
					}
				} else {
					this.store.applyDeleteRequest(args);
					dispatchMessage(args);
				}
				
				break;	
			case "SUB_FILTER_MASTER":
				this.store.saveSubFilterMaster(args);
				dispatchMessage(args);
				break;	
				
			case "SUB_FILTER_UPDATE":
				this.store.updateSubFilter(args);
				break;	
			case "SUB_FILTER_SELECTION_STATUS":
				this.store.saveSubFilterSelectionStatus(args);
				break;	
			case "KAST_CLS_MASTER": 
				this.store.saveClassificationMaster(args);
			break;	
			case "KAST_CLS_STATE_UPDATE": 
				this.store.updateClassificationState(args);
				break;	
			case "KAST_CLS_MASTER_UPDATE": 
				this.store.updateClassificationMaster(args);
			break;	
				
			case "DEVICE_REG_STATUS":
				// The Bundle returned by the store, not the parsed one, is dispatched, so its
				// msgtype and regstatus decide what the UI receives.
				Bundle deviceMsg = this.store.saveDeviceRegStatus(args);
				dispatchMessage(deviceMsg);
				break;	
				
			case "KAST_STATE_UPDATE":
				if (this.store.updateKastState(args))
				{
					// Only msgtype and the kast id are dispatched, because listeners of the
					// classification update need nothing else.
					Bundle bnd = new Bundle();
					bnd.putString("msgtype", "KAST_STATE_UPDATE");
					bnd.putLong("serverkastid", args.getLong("serverkastid"));
					dispatchMessage(bnd);
				}
				break;	
				
			case "DEVICE_REG_APPROVAL_ACK":
				this.store.saveDeviceRegApprovalAck(args);
				break;	
			case "FOLDER_SYNC":
				long fid = args.getLong("folderid");
				long pid = args.getLong("parentid");
				long cid = args.getLong("serverchannelid");
				String fname = args.getString("foldername");
				String fupdtdon = args.getString("updatedon");
				int haschld = args.getInt("haschild");
				String iconurl = args.getString("iconurl");
				int defaultstate = args.getInt("defaultstate");

				// The third argument is always 0 for synced folders. The channel's sync time is
				// then set to now.
				this.store.saveFolder(fid, pid, 0, cid, fname, fupdtdon, haschld,iconurl,defaultstate);
				long sysdate = System.currentTimeMillis();
				this.store.setChannelSyncTime(args.getLong("serverchannelid"), sysdate);
				break;	
			case "SYNC_AVAILABLE":
				this.store.saveSyncAvailable(args);
				break;	

			case "FOLDER_DELETE":
				this.store.deleteFolder(args.getLong("serverchannelid"), args.getLong("folderid"));
				dispatchMessage(args);
				break;	
			case "FORM_MASTER":
				if (this.store.saveFormMaster(args)) {
					dispatchMessage(args);
				}
				break;	
				
			case "DIR_ADV_PROPERTIES":
				this.store.saveDirectoryProperties(args);
				dispatchMessage(args);
				break;	
			case "FORM_KAST_UPDATE": 
				this.store.updateKastMessage(args);
				dispatchMessage(args);
			    if (AppContext.instance.coreManager.isNotificationEnabled)
			    {
			      if (this.store.getChannelNotifySetting(args.getLong("serverchannelid")) == 1)
			      {
			        notifyNewKast(args);
			      }
			    }
				break;	
			case "JS_SCRIPT_UPDATE": 
				// The download object is created only when the store reports that this url and
				// version need an update.
				if (this.store.isScriptUpdateNeeded(args.getString("url"),args.getString("version"),0)) {
					new FormDownloader(AppContext.instance,args.getString("url"),args.getString("version"));
				}
				break;	
			case "DEVICE_INFO": 

				dispatchMessage(args);
				break;	
			case "BULK_CABINET_DIR_SYNC":
				// The zip is handled only when the store has the request in state 2; any other
				// state ignores the message.
				if (this.store.getZipRequestState(args.getLong("serverchannelid"), args.getLong("requestid")) == 2) {
					new ZipHandler(AppContext.instance,args.getLong("serverchannelid"), args.getLong("requestid"),args.getString("zipurl"));
				}
				break;	
			case "WHITELABEL_CHANNEL_SORT_ORDER": 
				this.store.saveChannelSortOrder(args);
				dispatchMessage(args);
				break;	
			case "APP_SETTINGS": 
				CoreSettings appsettings = new CoreSettings();
				// A settings value that is not valid JSON throws here; the catch then skips the
				// dispatch and the row is deleted.
				appsettings.applyServerSettings(new JSONObject(args.getString("settings")));
				dispatchMessage(args);
				break;	
			case "APP_ROLES": 
				this.store.saveAppRoleFormMapping(new JSONArray(args.getString("approle_form_mapping")));
				this.store.saveAppRoleCategories(new JSONArray(args.getString("approlecat")));
				// Both role tables are stored first. A device without a selected role (roleId 0)
				// then posts ConnectRunnable to the main thread.
				if (AppContext.instance.coreManager.settingsCache.roleId == 0L)
				{
					new Handler(AppContext.instance.getMainLooper()).post(new ConnectRunnable(this));
				}
				break;	
			case "ADMIN_PROFILE_DATA_UPDATE":
				// The profile XML is stored on the cached settings and parsed at once, so later
				// reads see the new values.
				AppContext.instance.coreManager.settingsCache.profileXml = args.getString("xmldata");
				AppContext.instance.coreManager.settingsCache.parseProfile();
				break;
			case "APP_ROLE_FORM_UPDATE": 
				this.store.saveAppRoleForm(args);
				break;	
			case "DEVICE_PROFILE_CUSTOM_FIELD": 
				this.store.saveProfileCustomFields(new JSONArray(args.getString("fields")));
				break;	
			case "PRIVACY_POLICY": 
				this.store.savePrivacyPolicyUrl(args.getString("url"));
				// The privacy URL is written to the store and to the static
				// AppSettings.privacyUrl, so screens opened later and those already running both
				// see it.
				AppSettings.privacyUrl = args.getString("url");
				break;	
			case "VERSION_UPGRADE_INFO": 
				this.store.saveVersionUpgradeInfo(args);
				this.settings.checkAppStatus();
				break;	
			case "DEVICE_BLOCK":
				this.store.saveDeviceBlock(args);
				this.settings.checkAppStatus();
				break;	
			case "INVITED_APP_ROLE":
				dispatchMessage(args);
				break;	
			case "SUB_LOCATION_HISTORY":
				dispatchMessage(args);
				break;	
			case "AVAILABLE_TRACKS":
				dispatchMessage(args);
				break;	
			case "SYS_FIELD_UPDATE": 
				this.store.saveSystemFields(args);
				// loadSettingsFromDb reloads the settings row and the profile, where the system fields are kept.
				AppContext.instance.coreManager.loadSettingsFromDb();
				dispatchMessage(args);
				break;	
			case "MULTIPLE_DEVICE_BLOCK": {
				AppContext.instance.coreManager.loadSettingsFromDb();
				this.store.clearUserData();
				// commit writes the block flag, info text and device status synchronously, before
				// the dispatch makes the UI show the block screen, so the screen reads the new
				// values.
				SharedPreferences.Editor editor = AppContext.prefs.edit();
				editor.putBoolean("device_blocked", true);
				editor.putString("block_info", args.getString("info"));
				editor.putInt(DEVICE_STATUS, args.getInt(DEVICE_STATUS));
				editor.commit();
				dispatchMessage(args);
				break;
			}
			case "PAYMENT_SETTINGS": 
				this.store.savePaymentSettings(args);
				break;
			case "PAYMENT_STATUS": {
				// The transaction is set to state 2 before the status is saved. A receipt is shown
				// only for status 1, and only when the payment screen is not visible, since that
				// screen shows the result itself.
				this.store.updateTransactionState(args.getString("txnid"),2);
				this.store.savePaymentStatus(args);

				if (!AppContext.instance.isPaymentScreenVisible) {
					if (args.getInt("status", 0) == 1) {
						AppContext.instance.showPaymentReceipt(this.store.getTransaction(args.getString("txnid")));
					}
				}
				dispatchMessage(args);
				break;
			}
			case "ROLE_CHANGE":
				this.store.saveRoleChange(args);
				break;
			case "KAST_SOCIAL_INFO":
				this.store.saveSocialInfo(2,args);
				dispatchMessage(args);
				break;
			case "CHAT_DELETE": {
				// The message UID cmuid is passed as the second argument of deleteChatMessage,
				// under the local name ctid.
				String ctid = args.getString("cmuid");
				this.store.deleteChatMessage(args, ctid);
				dispatchMessage(args);
				break;
			}
			case "ENC_SETTINGS": {
				// A keyid of 0 stops the check before saveEncryptionSettings runs; the key is
				// activated only when the save reports success.
				if (args.getLong("keyid")!=0 && this.store.saveEncryptionSettings(args)) {
					this.store.activateEncryptionKey(args.getLong("keyid"));
				}

				break;
			}
			case "ACK_USERS": {
				CoreSettings ufS = new CoreSettings();
				ufS.storeTabMapping(args.getString("ackuserjson"));
				break;
			}
			// Known type that deliberately does nothing here, though the row is still deleted
			// below.
			case "NOTIFICATION_KEY_UPDATE":
				break;
		default:	
			break;
			}
		}
		catch (Exception dpEx)
		{
			
		}
		
		// Reached on every path except the paused-reception return, including after swallowed
		// exceptions, so each processed row is removed exactly here.
		this.store.deleteReceivedMessage(dbRowId);
	}
	
	/**
	 * Processes the received messages waiting in the inbox (LK_Inbox), oldest first, until none is
	 * left: processing one may put more there (processPendingMessages). processMessage deletes each
	 * row when it is done with it.
	 */
	public synchronized void processInbox() {
		Cursor rows = this.store.getInboxMessages();
		while (rows.getCount() > 0) {
			while (rows.moveToNext()) {
				// Column 0 holds the row id and column 1 the stored message text.
				long rowId = rows.getLong(0);
				// The row is marked with status 1 before processing starts; processMessage deletes
				// it at the end.
				this.store.setInboxStatus(rowId, 1);
				// The row id doubles as the message id passed to decryption, and a null result
				// from a failed decryption is handled by processMessage's catch.
				processMessage(parseEncrypted(rows.getString(1), rowId), rowId);
			}
			rows.close();
			rows = this.store.getInboxMessages();
		}
		rows.close();
	}

	/**
	 * Builds one "CHANNEL:- title" line per unread kast, with the channel name upper-cased and
	 * each line ending in a newline. A channel "news" with kast "Hello" gives "NEWS:- Hello\n".
	 * With no unread kasts the result is "".
	 */
	public String buildUnreadKastList() {
		String ret = "";
		Cursor acks = this.store.getUnreadKasts();
		if (acks.getCount() > 0) {
			acks.moveToFirst();
			do {
				String ctitle = acks.getString(acks.getColumnIndexOrThrow("ChannelName")).toUpperCase();
				String ktitle = acks.getString(acks.getColumnIndexOrThrow("Title"));
				ret = ret + ctitle + ":- " + ktitle + "\n";
			  acks.moveToNext();
			}while (!acks.isAfterLast());
			
		}
		acks.close();
		return ret;
	}	
	
	/**
	 * Flattens one message into a Bundle: every start tag is handed to readElement, whatever its
	 * depth, so a tag name seen twice keeps its last value. For
	 * "<lkkast><msgtype>KAST</msgtype><kastid>42</kastid></lkkast>" the result holds msgtype
	 * "KAST", serverkastid 42, isError false and forXml set to the input. Any parse or number
	 * error returns the fields read so far with isError true.
	 */
	public synchronized Bundle parseXml(String xml)
	{
		Bundle args = new Bundle();
		this.currentXml = xml;
		try
		{
			// Setting a new input resets the shared parser, so no state carries over from the
			// previous message.
			this.xmlParser.setInput(new StringReader(xml));  
			boolean finished = false;
	        while(!finished){
	            int tag = this.xmlParser.next();
	            
	            switch ( tag )
	            {
	                case XmlPullParser.START_TAG :
	                    // readElement reads the text of the tags it knows, which moves the parser
	                    // to their end tags. Unknown tags are left unread and the loop steps into
	                    // their children.
	                    args = readElement(args);
	                    break;
	                case XmlPullParser.END_DOCUMENT:
	                	finished = true;
	                	break;
	                case XmlPullParser.END_TAG:
	                {
	                	String tn = this.xmlParser.getName();
	                	// Reading stops at the closing lkkast tag, so anything after the root
	                	// element is never parsed.
	                	if ((tn.equals("lkkast")) || (tn==null))
	                	{
	                		finished = true;
	                	}
	                	
	                    break;
	                }	
	                    
	            }
	        }
	        args.putBoolean("isError", false);
	        // The raw XML rides along in the Bundle, so later steps can reach the original text.
	        args.putString("forXml", this.currentXml);
		}
		catch (Exception xpEx)
		{
			args.putBoolean("isError", true);
	        args.putString("forXml", this.currentXml);
		}
		return args;
	}	

	/**
	 * Parses msg through the ChatConnection instance. When the result has isenc 1, the inner msg
	 * field is decrypted with mid and the decrypted text is parsed in place of the outer one. A
	 * null decryption result or any exception returns null. Messages without isenc 1 come back as
	 * the outer parse.
	 */
	public Bundle parseEncrypted(String msg,long mid)
	{
		Bundle args = ChatConnection.getInstance(AppContext.instance).parseXml(msg);
		if (args.containsKey("isenc"))
		{
			if (args.getInt("isenc") == 1)
			{
				try
				{
					EncryptedMessageCodec ksEss = new EncryptedMessageCodec();
					String decoded = ksEss.decryptMessage(args.getString("msg"),mid);
					if (decoded!=null)
					{
						args = ChatConnection.getInstance(AppContext.instance).parseXml(decoded);
					}
					else
					{
						args = null;
					}
				}
				catch (Exception xEx)
				{
					args = null;
				}
			}
		}
		return args;
	}

	/**
	 * Stores the text of the current start tag in xmlData under its key, often renamed, and
	 * returns the same Bundle. Numeric tags come in two styles: the lenient ones map empty text to
	 * 0, while the strict ones parse directly, so empty or non-numeric text throws and parseXml
	 * marks the message as an error. Tags with child elements make nextText throw as well. Unknown
	 * tags are left untouched.
	 */
	protected synchronized Bundle readElement(Bundle xmlData) throws XmlPullParserException, IOException {
		switch (this.xmlParser.getName()) {
		// The lenient style: an empty element is stored as 0 instead of failing the parse.
		case SRTBOT: {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt(SRTBOT, 0);
			} else {
				xmlData.putInt(SRTBOT, Integer.parseInt(lint));
			}
			break;
		}
		case EDITOR_START_DETAILS_1: {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt(EDITOR_START_DETAILS_1, 0);
			} else {
				xmlData.putInt(EDITOR_START_DETAILS_1, Integer.parseInt(lint));
			}
			break;
		}
		case EDITOR_START_DETAILS_2: {
			// Stored as plain text; the value is not converted.
			xmlData.putString(EDITOR_START_DETAILS_2,this.xmlParser.nextText());
			break;
		}
		case ONE_ACCESS: {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt(ONE_ACCESS, 0);
			} else {
				xmlData.putInt(ONE_ACCESS, Integer.parseInt(lint));
			}
			break;
		}
		case DEFAULTSTATE: {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt(DEFAULTSTATE, 0);
			} else {
				xmlData.putInt(DEFAULTSTATE, Integer.parseInt(lint));
			}
			break;
		}
		case ISHIDEMEDIA: {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt(ISHIDEMEDIA, 0);
			} else {
				xmlData.putInt(ISHIDEMEDIA, Integer.parseInt(lint));
			}
			break;
		}
		case ISOPENFK: {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt(ISOPENFK, 0);
			} else {
				xmlData.putInt(ISOPENFK, Integer.parseInt(lint));
			}
			break;
		}
		case SORTBY: {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt(SORTBY, 0);
			} else {
				xmlData.putInt(SORTBY, Integer.parseInt(lint));
			}
			break;
		}
		// Lenient like the constant-keyed cases: <commentscount/> stores 0, while
		// <commentscount>5</commentscount> stores 5.
		case "commentscount": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("commentscount", 0);
			} else {
				xmlData.putInt("commentscount", Integer.parseInt(lint));
			}
			break;
		}
		case "surveyctag":
			xmlData.putString("surveyctag", this.xmlParser.nextText());
			break;		
		case "isfulltextsearch": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("isfulltextsearch", 0);
			} else {
				xmlData.putInt("isfulltextsearch", Integer.parseInt(lint));
			}
			break;
		}
		case "isinvited": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("isinvited", 0);
			} else {
				xmlData.putInt("isinvited", Integer.parseInt(lint));
			}
			break;
		}
		case "supportedlangs":
			xmlData.putString("supportedlangs", this.xmlParser.nextText());
			break;
		case "supportedccodes":
			xmlData.putString("supportedccodes", this.xmlParser.nextText());
			break;
		case "botname":
			xmlData.putString("botname", this.xmlParser.nextText());
			break;
		case "botaname":
			xmlData.putString("botaname", this.xmlParser.nextText());
			break;
		case "botcid":
			xmlData.putString("botcid", this.xmlParser.nextText());
			break;
		case "botrgn":
			xmlData.putString("botrgn", this.xmlParser.nextText());
			break;
		case "botvenabled":
			xmlData.putString("botvenabled", this.xmlParser.nextText());
			break;
		case "cmlat":
			xmlData.putString("cmlat", this.xmlParser.nextText());
			break;
		case "cmlog":
			xmlData.putString("cmlog", this.xmlParser.nextText());
			break;
		case "ackuserjson":
			xmlData.putString("ackuserjson", this.xmlParser.nextText());
			break;
		// Lenient long: an empty keyid becomes 0, which makes processMessage skip the ENC_SETTINGS
		// save.
		case "keyid": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putLong("keyid", 0);
			} else {
				xmlData.putLong("keyid", Long.parseLong(lint));
			}
			break;
		}
		case "method":
			xmlData.putString("method", this.xmlParser.nextText());
			break;
		case "enckey":
			xmlData.putString("enckey", this.xmlParser.nextText());
			break;
		case "enc": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("enc", 0);
			} else {
				xmlData.putInt("enc", Integer.parseInt(lint));
			}
			break;
		}
		// isenc drives parseEncrypted: 1 means the msg field holds an encrypted inner message;
		// empty or missing means plain.
		case "isenc": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("isenc", 0);
			} else {
				xmlData.putInt("isenc", Integer.parseInt(lint));
			}
			break;
		}
		// For encrypted messages, this holds the encrypted inner payload that parseEncrypted
		// passes to decryption.
		case "msg":
			xmlData.putString("msg", this.xmlParser.nextText());
			break;
		case "gcc": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("gcc", 0);
			} else {
				xmlData.putInt("gcc", Integer.parseInt(lint));
			}
			break;
		}
		case "chdt":
			xmlData.putString("chdt", this.xmlParser.nextText());
			break;
		case "cdt": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("cdt", 0);
			} else {
				xmlData.putInt("cdt", Integer.parseInt(lint));
			}
			break;
		}
		case "cdb":
			xmlData.putString("cdb", this.xmlParser.nextText());
			break;
		case "ipk": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("ipk", 0);
			} else {
				xmlData.putInt("ipk", Integer.parseInt(lint));
			}
			break;
		}
		case "isk": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("isk", 0);
			} else {
				xmlData.putInt("isk", Integer.parseInt(lint));
			}
			break;
		}
		case "ice": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("ice", 0);
			} else {
				xmlData.putInt("ice", Integer.parseInt(lint));
			}
			break;
		}
		case "civt": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("civt", 0);
			} else {
				xmlData.putInt("civt", Integer.parseInt(lint));
			}
			break;
		}
		case "peoplerated": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("peoplerated", 0);
			} else {
				xmlData.putInt("peoplerated", Integer.parseInt(lint));
			}
			break;
		}
		case "rating":
			xmlData.putString("rating", this.xmlParser.nextText());
			break;
		case "average":
			xmlData.putString("average", this.xmlParser.nextText());
			break;
		case "like": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("like", 0);
			} else {
				xmlData.putInt("like", Integer.parseInt(lint));
			}
			break;
		}
		case "dislike": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("dislike", 0);
			} else {
				xmlData.putInt("dislike", Integer.parseInt(lint));
			}
			break;
		}
		// The tag st is stored under the longer key socialtype.
		case "st": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("socialtype", 0);
			} else {
				xmlData.putInt("socialtype", Integer.parseInt(lint));
			}
			break;
		}
		case "aclzip":
			xmlData.putString("aclzip", this.xmlParser.nextText());
			break;
		case "filterfields":
			xmlData.putString("filterfields", this.xmlParser.nextText());
			break;
		case "disw": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("disw", 0);
			} else {
				xmlData.putInt("disw", Integer.parseInt(lint));
			}
			break;
		}
		case "scc": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("scc", 0);
			} else {
				xmlData.putInt("scc", Integer.parseInt(lint));
			}
			break;
		}
		case "htmlviewzip":
			xmlData.putString("htmlviewzip", this.xmlParser.nextText());
			break;
		case "htmlzip":
			xmlData.putString("htmlzip", this.xmlParser.nextText());
			break;
		case "trm": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("trm", 0);
			} else {
				xmlData.putInt("trm", Integer.parseInt(lint));
			}
			break;
		}
		case "durl":
			xmlData.putString("durl", this.xmlParser.nextText());
			break;
		// An empty uid is stored as the string "0", so later readers of uid always get a non-empty
		// string.
		case "uid": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putString("uid", "0");
			} else {
				xmlData.putString("uid", lint);
			}
			break;
		}
		case "action": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("action", 0);
			} else {
				xmlData.putInt("action", Integer.parseInt(lint));
			}
			break;
		}
		case "purl":
			xmlData.putString("purl", this.xmlParser.nextText());
			break;
		case "pctype": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("pctype", 0);
			} else {
				xmlData.putInt("pctype", Integer.parseInt(lint));
			}
			break;
		}
		// The tag cid is stored as the long channelserverid, which is the key CABINET_ACCESS reads
		// in dispatchMessage.
		case "cid": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putLong("channelserverid", 0);
			} else {
				xmlData.putLong("channelserverid", Long.parseLong(lint));
			}
			break;
		}
		case "acl":
			xmlData.putString("acl", this.xmlParser.nextText());
			break;
		case "txmessage":
			xmlData.putString("txmessage", this.xmlParser.nextText());
			break;
		case "ptype": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("ptype", 0);
			} else {
				xmlData.putInt("ptype", Integer.parseInt(lint));
			}
			break;
		}
		case "pt": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("pt", 0);
			} else {
				xmlData.putInt("pt", Integer.parseInt(lint));
			}
			break;
		}
		case "pd":
			xmlData.putString("pd", this.xmlParser.nextText());
			break;
		case "pa":
			xmlData.putString("pa", this.xmlParser.nextText());
			break;
		case "pc":
			xmlData.putString("pc", this.xmlParser.nextText());
			break;
		case "gtxnid":
			xmlData.putString("gtxnid", this.xmlParser.nextText());
			break;
		case "txnid":
			xmlData.putString("txnid", this.xmlParser.nextText());
			break;
		case "payurl":
			xmlData.putString("payurl", this.xmlParser.nextText());
			break;
		// The payment success and failure URLs are renamed to paysurl and payfurl.
		case "surl":
			xmlData.putString("paysurl", this.xmlParser.nextText());
			break;
		case "furl":
			xmlData.putString("payfurl", this.xmlParser.nextText());
			break;
		// The short tag sum becomes kastsummary.
		case "sum":
			xmlData.putString("kastsummary", this.xmlParser.nextText());
			break;
		case "kc": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("kc", 0);
			} else {
				xmlData.putInt("kc", Integer.parseInt(lint));
			}
			break;
		}
		case "updtdon":
			xmlData.putString("updtdon", this.xmlParser.nextText());
			break;
		case "enforceprofile": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("enforceprofile", 0);
			} else {
				xmlData.putInt("enforceprofile", Integer.parseInt(lint));
			}
			break;
		}
		case "trackinfo":
			xmlData.putString("trackinfo", this.xmlParser.nextText());
			break;
		// Tags with underscores are stored without them: link_type becomes linktype and link_id
		// becomes linkid.
		case "link_type": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("linktype", 0);
			} else {
				xmlData.putInt("linktype", Integer.parseInt(lint));
			}
			break;
		}
		case "link_id": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putLong("linkid", 0);
			} else {
				xmlData.putLong("linkid", Long.parseLong(lint));
			}
			break;
		}
		case "devicekey":
			xmlData.putString("devicekey", this.xmlParser.nextText());
			break;
		case "xusername":
			xmlData.putString("xusername", this.xmlParser.nextText());
			break;
		case "xpassword":
			xmlData.putString("xpassword", this.xmlParser.nextText());
			break;
		case "xserver":
			xmlData.putString("xserver", this.xmlParser.nextText());
			break;			
		case "xserverdomain":
			xmlData.putString("xserverdomain", this.xmlParser.nextText());
			break;
		case "xserverport":
			xmlData.putString("xserverport", this.xmlParser.nextText());
			break;
		case "xsslrequired":
			xmlData.putString("xsslrequired", this.xmlParser.nextText());
			break;
		
		case "devicearn":
			xmlData.putString("devicearn", this.xmlParser.nextText());
			break;
		case "channelhandle":
			xmlData.putString("channelhandle", this.xmlParser.nextText());
			break;
		case "channelname":
			xmlData.putString("channelname", this.xmlParser.nextText());
			break;
		case "channeldescription":
			xmlData.putString("channeldescription", this.xmlParser.nextText());
			break;
		case "channellogo":
			xmlData.putString("channellogo", this.xmlParser.nextText());
			break;
		case "webuserid":
			xmlData.putString("webuserid", this.xmlParser.nextText());
			break;
		case "webpwd":
			xmlData.putString("webpwd", this.xmlParser.nextText());
			break;
		case "urlsearch":
			xmlData.putString("urlsearch", this.xmlParser.nextText());
			break;
		case "urladdmobilenumber":
			xmlData.putString("urladdmobilenumber", this.xmlParser.nextText());
			break;
		case "urlmobileverification":
			xmlData.putString("urlmobileverification", this.xmlParser.nextText());
			break;
		case "urllocationupdate":
			xmlData.putString("urllocationupdate", this.xmlParser.nextText());
			break;
		case "urlspecialchannel":
			xmlData.putString("urlspecialchannel", this.xmlParser.nextText());
			break;
		case "urlchannelcategorydetails":
			xmlData.putString("urlchannelcategorydetails", this.xmlParser.nextText());
			break;
		case "urlverifymobile":
			xmlData.putString("urlverifymobile", this.xmlParser.nextText());
			break;
		case "urlkastmessage":
			xmlData.putString("urlkastmessage", this.xmlParser.nextText());
			break;
		case "urlkastpoll":
			xmlData.putString("urlkastpoll", this.xmlParser.nextText());
			break;
		case "urlappupgrade":
			xmlData.putString("urlappupgrade", this.xmlParser.nextText());
			break;
		case "urlchatmedia":
			xmlData.putString("urlchatmedia", this.xmlParser.nextText());
			break;
		case "urlprofilephoto":
			xmlData.putString("urlprofilephoto", this.xmlParser.nextText());
			break;
		case "deliveryack":
			xmlData.putString("deliveryack", this.xmlParser.nextText());
			break;
		case "readack":
			xmlData.putString("readack", this.xmlParser.nextText());
			break;			
		case "callbackack":
			xmlData.putString("callbackack", this.xmlParser.nextText());
			break;
		case "notifack":
			xmlData.putString("notifack", this.xmlParser.nextText());
			break;
		case "locationack":
			xmlData.putString("locationack", this.xmlParser.nextText());
			break;
		case "systemack":
			xmlData.putString("systemack", this.xmlParser.nextText());
			break;	
		case "ismobilenumberneedtobeverified":
			// Integer.valueOf on empty text throws NumberFormatException, so an empty verification
			// flag fails the whole parse.
			xmlData.putInt("ismobilenumberneedtobeverified", Integer.valueOf(this.xmlParser.nextText()).intValue());
			break;
		case "isemailneedtobeverified":
			xmlData.putInt("isemailneedtobeverified", Integer.valueOf(this.xmlParser.nextText()).intValue());
			break;
		case "islocationneedtobeverified":
			xmlData.putInt("islocationneedtobeverified", Integer.valueOf(this.xmlParser.nextText()).intValue());
			break;
		case "approles":
			xmlData.putString("approles", this.xmlParser.nextText());
			break;
		case "urladdemail":
			xmlData.putString("urladdemail", this.xmlParser.nextText());
			break;
		case "urlemailverification":
			xmlData.putString("urlemailverification", this.xmlParser.nextText());
			break;
		case "urlapproleupdate":
			xmlData.putString("urlapproleupdate", this.xmlParser.nextText());
			break;
		case "urlchannelsubscribers":
			xmlData.putString("urlchannelsubscribers", this.xmlParser.nextText());
			break;
		case "appsettings":
			xmlData.putString("appsettings", this.xmlParser.nextText());
			break;
		case "profilecustomfields":
			xmlData.putString("profilecustomfields", this.xmlParser.nextText());
			break;
		case "showloc":
			// The tag showloc is stored under showlocation.
			xmlData.putInt("showlocation", Integer.valueOf(this.xmlParser.nextText()).intValue());
			break;
		case "track_id":
			xmlData.putString("trackid", this.xmlParser.nextText());
			break;
		case "locationdata":
			xmlData.putString("locationdata", this.xmlParser.nextText());
			break;
		case "isemailreq":
			xmlData.putInt("isemailreq", Integer.valueOf(this.xmlParser.nextText()).intValue());
			break;
		case "geoselectiontype":
			xmlData.putInt("geoselectiontype", Integer.valueOf(this.xmlParser.nextText()).intValue());
			break;
		// The Android download link from a version message is stored as appupgradeurl.
		case "android_download":
			xmlData.putString("appupgradeurl", this.xmlParser.nextText());
			break;
		case "receive":
			xmlData.putInt("receive", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "send":
			xmlData.putInt("send", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "webservice":
			xmlData.putInt("webservice", Integer.parseInt(this.xmlParser.nextText()));
			break;
		// exp_date and verexpdate fill the same key, so when both appear the later one wins.
		case "exp_date":
			xmlData.putString("verexpdate", this.xmlParser.nextText());
			break;
		// android_min and minversion both fill minversion, and android_current fills
		// currentversion; the strict style means an empty value aborts the parse.
		case "android_min":
			xmlData.putInt("minversion", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "android_current":
			xmlData.putInt("currentversion", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "update_type":
			xmlData.putInt("appupdatetype", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "info":
			xmlData.putString("info", this.xmlParser.nextText());
			break;
		case "cat_sortorder": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("categoryweight", 0);
			} else {
				xmlData.putInt("categoryweight", Integer.parseInt(lint));
			}
			break;
		}
		case "auto_link": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("autolink", 0);
			} else {
				xmlData.putInt("autolink", Integer.parseInt(lint));
			}
			break;
		}
		case "link_channel":
			xmlData.putString("linkchannelid", this.xmlParser.nextText());
			break;
		// The key that processMessage and dispatchMessage switch on; a message without this tag is
		// deleted unprocessed.
		case MSGTYPE:
			String msgtype = this.xmlParser.nextText();
			xmlData.putString(MSGTYPE, msgtype);
			break;
		// Strict long stored under serverchannelid; empty or non-numeric text fails the parse.
		case "channelid":
			xmlData.putLong(CHANNELID, Long.parseLong(this.xmlParser.nextText()));
			break;
		// Strict long stored under serverkastid, the key used for kast receipts, pending chat
		// replay and notification settings.
		case "kastid":
			xmlData.putLong(KASTID, Long.parseLong(this.xmlParser.nextText()));
			break;
		case "title":
			xmlData.putString("title", this.xmlParser.nextText());
			break;
		case "description":
			xmlData.putString("description", this.xmlParser.nextText());
			break;
		case "urlcontent": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("urlcontent", 0);
			} else {
				xmlData.putInt("urlcontent", Integer.parseInt(lint));
			}
			break;
		}
		case "urltype": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt("urltype", 0);
			} else {
				xmlData.putInt("urltype", Integer.parseInt(lint));
			}
			break;
		}
		case "url":
			xmlData.putString("url", this.xmlParser.nextText());
			break;
		case CREATEDON:
			xmlData.putString(CREATEDON, this.xmlParser.nextText());
			break;
		case "question":
			xmlData.putString("question", this.xmlParser.nextText());
			break;
		case "source":
			xmlData.putString("source", this.xmlParser.nextText());
			break;
		case "sourceurl":
			xmlData.putString("sourceurl", this.xmlParser.nextText());
			break;
		case "optionnos":
			xmlData.putInt("optionnos", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "isprechmsg":
			xmlData.putInt("isprechmsg", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "option1":
			xmlData.putString("option1", this.xmlParser.nextText());
			break;			
		case "option2":
			xmlData.putString("option2", this.xmlParser.nextText());
			break;
		case "option3":
			xmlData.putString("option3", this.xmlParser.nextText());
			break;
		case "option4":
			xmlData.putString("option4", this.xmlParser.nextText());
			break;
		case "option5":
			xmlData.putString("option5", this.xmlParser.nextText());
			break;
		// Poll option ids are stored as optionserverid1 to optionserverid5, while option counts
		// keep their tag names.
		case "optionid1":
			xmlData.putLong("optionserverid1", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "optionid2":
			xmlData.putLong("optionserverid2", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "optionid3":
			xmlData.putLong("optionserverid3", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "optionid4":
			xmlData.putLong("optionserverid4", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "optionid5":
			xmlData.putLong("optionserverid5", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "optioncount1":
			xmlData.putLong("optioncount1", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "optioncount2":
			xmlData.putLong("optioncount2", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "optioncount3":
			xmlData.putLong("optioncount3", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "optioncount4":
			xmlData.putLong("optioncount4", Long.parseLong(this.xmlParser.nextText()));
			break;			
		case "optioncount5":
			xmlData.putLong("optioncount5", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "endson":
			xmlData.putString("endson", this.xmlParser.nextText());
			break;
		case "ason":
			xmlData.putString("ason", this.xmlParser.nextText());
			break;
		case "fieldname":
			xmlData.putString("fieldname", this.xmlParser.nextText());
			break;
		case "fieldvalue":
			xmlData.putString("fieldvalue", this.xmlParser.nextText());
			break;
		case "iconurl":
			xmlData.putString("iconurl", this.xmlParser.nextText());
			break;
		case "subcount":
			xmlData.putLong("subcount", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "mode":
			xmlData.putInt("mode", Integer.parseInt(this.xmlParser.nextText()));
			break;			
		case "authtype":
			xmlData.putInt("authtype", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "showcount":
			xmlData.putInt("showcount", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "isanonymous":
			xmlData.putInt("isanonymous", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "resulttype":
			xmlData.putInt("resulttype", Integer.parseInt(this.xmlParser.nextText()));
			break;			
		case "lat":
			xmlData.putString("lat", this.xmlParser.nextText());
			break;			
		case "long":
			xmlData.putString("long", this.xmlParser.nextText());
			break;
		case "callbacknumber":
			xmlData.putString("callbacknumber", this.xmlParser.nextText());
			break;
		case "pollnode":
			xmlData.putString("pollnode", this.xmlParser.nextText());
			break;
		case "pollnodehost":
			xmlData.putString("pollnodehost", this.xmlParser.nextText());
			break;
		case "isparticipated":
			xmlData.putInt("isparticipated", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "category":
			xmlData.putString("category", this.xmlParser.nextText());
			break;			
		case "ispassword":
			xmlData.putInt("ispassword", Integer.parseInt(this.xmlParser.nextText()));
			break;
		// This date is echoed back in the PING reply and passed to the VERSION heartbeat.
		case DATE:
			xmlData.putString(DATE, this.xmlParser.nextText());
			break;		
		case "verexpdate":
			xmlData.putString("verexpdate", this.xmlParser.nextText());
			break;
		case "minversion":
			xmlData.putInt("minversion", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "mediasize": {
			String lint = this.xmlParser.nextText();
			// isEmpty gives the same result as the equals("") checks elsewhere.
			if (lint.isEmpty()) {
				xmlData.putInt("mediasize", 0);
			} else {
				xmlData.putInt("mediasize", Integer.parseInt(lint));
			}
			break;
		}
		case "kastedby":
			xmlData.putString("kastedby", this.xmlParser.nextText());
			break;
		case "subkasttype":
			xmlData.putInt("subkasttype", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case STATUS:
			xmlData.putInt(STATUS, Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "actionby":
			xmlData.putString("actionby", this.xmlParser.nextText());
			break;
		case "reason":
			xmlData.putString("reason", this.xmlParser.nextText());
			break;
		case "sent":
			xmlData.putLong("sent", Long.parseLong(this.xmlParser.nextText()));
			break;			
		case "deliverd":
			xmlData.putLong("deliverd", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "read":
			xmlData.putLong("read", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "callback":
			xmlData.putLong("callback", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "urlack":
			xmlData.putLong("urlack", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "location":
			xmlData.putLong("location", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "mediaplayed":
			xmlData.putLong("mediaplayed", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "scheduledtime":
			xmlData.putString("scheduledtime", this.xmlParser.nextText());
			break;
		case "requestid":
			xmlData.putLong("requestid", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "haskast":
			xmlData.putInt("haskast", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "isshareable":
			xmlData.putInt("isshareable", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "showcontenttitle":
		case "showcontentdate":
			// Both flags are stored under the tag's own name, read from the parser before nextText
			// moves it on.
			xmlData.putInt(this.xmlParser.getName(), Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "ocn":
			xmlData.putString("ocn", this.xmlParser.nextText());
			break;
		case "ch":
			xmlData.putString("ch", this.xmlParser.nextText());
			break;			
		case "cnm":
			xmlData.putString("cnm", this.xmlParser.nextText());
			break;
		case "ipass":
			xmlData.putInt("ipass", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "mvr":
			xmlData.putInt("mvr", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "sar":
			xmlData.putInt("sar", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "issub":
			xmlData.putInt("issub", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "authtyp":
			xmlData.putInt("authtyp", Integer.parseInt(this.xmlParser.nextText()));
			break;			
		case "pwd":
			xmlData.putString("pwd", this.xmlParser.nextText());
			break;
		case "caticon":
			xmlData.putString("caticon", this.xmlParser.nextText());
			break;
		case "islocr":
			xmlData.putInt("islocr", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "intro":
			xmlData.putInt("intro", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "intro_details":
			// URL-decoded as UTF-8, so "+" becomes a space and %XX sequences become characters.
			// For example, "a%20b+c" becomes "a b c". A malformed escape throws and fails the
			// parse.
			xmlData.putString("intro_details", URLDecoder.decode(this.xmlParser.nextText(), "UTF-8"));
			break;
		case "loadmorekast":
			xmlData.putInt("loadmorekast", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "mandtype":
			xmlData.putInt("mandtype", Integer.parseInt(this.xmlParser.nextText()));
			break;			
		case "rate":
			xmlData.putInt("rate", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "geopref":
			xmlData.putInt("geopref", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "catid":
			xmlData.putInt("catid", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "icontext":
			xmlData.putString("icontext", this.xmlParser.nextText());
			break;
		case "iconcolor":
			xmlData.putString("iconcolor", this.xmlParser.nextText());
			break;			
		case "isurlicon":
			xmlData.putInt("isurlicon", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "uniquemsgid":
			xmlData.putInt("uniquemsgid", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "kastchattype":
			xmlData.putInt("kastchattype", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "ctid":
			xmlData.putString("ctid", this.xmlParser.nextText());
			break;
		case "ctt":
			xmlData.putInt("ctt", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "cmct":
			xmlData.putInt("cmct", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "cmc":
			// The chat text is decoded here, so notifyChatMessage can show cmc as it stands.
			xmlData.putString("cmc", URLDecoder.decode(this.xmlParser.nextText(), "UTF-8"));
			break;
		case "cmrf":
			xmlData.putString("cmrf", URLDecoder.decode(this.xmlParser.nextText(), "UTF-8"));
			break;
		case "cmrt":
			xmlData.putString("cmrt", URLDecoder.decode(this.xmlParser.nextText(), "UTF-8"));
			break;			
		case "cmrtt":
			xmlData.putString("cmrtt", URLDecoder.decode(this.xmlParser.nextText(), "UTF-8"));
			break;
		case "cmrid":
			xmlData.putString("cmrid", this.xmlParser.nextText());
			break;
		case "cmfn":
			xmlData.putString("cmfn", this.xmlParser.nextText());
			break;
		case "cmfp":
			// The sender number, which notifyPrivateChatRequest masks for display unless the
			// request was accepted.
			xmlData.putString("cmfp", this.xmlParser.nextText());
			break;
		case "cmfu":
			xmlData.putString("cmfu", this.xmlParser.nextText());
			break;
		case "cmdt":
			xmlData.putString("cmdt", this.xmlParser.nextText());
			break;
		case "cutp":
			xmlData.putInt("cutp", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "cmuid":
			xmlData.putString("cmuid", this.xmlParser.nextText());
			break;
		case "cmst":
			xmlData.putInt("cmst", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "cms":
			xmlData.putInt("cms", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "cmtdid":
			xmlData.putString("cmtdid", this.xmlParser.nextText());
			break;			
		// The sender device id, used as the thread key for private chats (ctt 5) in notifications
		// and dispatch.
		case "cmdid":
			xmlData.putString("cmdid", this.xmlParser.nextText());
			break;
		case "cmgc":
			xmlData.putInt("cmgc", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "cmbc":
			xmlData.putInt("cmbc", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "cmurl":
			xmlData.putString("cmurl", this.xmlParser.nextText());
			break;
		case "channeltype":
			xmlData.putInt("channeltype", Integer.parseInt(this.xmlParser.nextText()));
			break;			
		case "srvcode":
			xmlData.putString("srvcode", this.xmlParser.nextText());
			break;
		case "cmrto":
			xmlData.putString("cmrto", this.xmlParser.nextText());
			break;
		// The private-chat request state: 0 and 1 a request, 2 accepted, 3 declined, as read by
		// notifyPrivateChatRequest.
		case "cmrtp":
			xmlData.putInt("cmrtp", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "sortorder":
			xmlData.putInt("sortorder", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "deviceid":
			xmlData.putString("deviceid", this.xmlParser.nextText());
			break;
		case "kastto":
			xmlData.putLong("kastto", Long.parseLong(this.xmlParser.nextText()));
			break;			
		case "notify":
			xmlData.putInt("notify", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "expdate":
			xmlData.putString("expdate", this.xmlParser.nextText());
			break;
		case "candelete":
			xmlData.putInt("candelete", Integer.parseInt(this.xmlParser.nextText()));
			break;			
		case "clsid":
			xmlData.putLong("clsid", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "stateid":
			xmlData.putLong("stateid", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "statename":
			xmlData.putString("statename", this.xmlParser.nextText());
			break;
		case "classification":
			xmlData.putString("classification", this.xmlParser.nextText());
			break;			
		case "state":
			xmlData.putString("state", this.xmlParser.nextText());
			break;
		case "clsstate":
			xmlData.putLong("clsstate", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "createnew":
			xmlData.putInt("createnew", Integer.parseInt(this.xmlParser.nextText()));
			break;
		// Strict int under type, read by the CHANNEL_SEARCH_RESULT and DELETE_REQUEST cases.
		case TYPE:
			xmlData.putInt(TYPE, Integer.parseInt(this.xmlParser.nextText()));
			break;
		// Strict long under id; for a DELETE_REQUEST of type 2, this is the channel id.
		case ID:
			xmlData.putLong(ID, Long.parseLong(this.xmlParser.nextText()));
			break;
		case "kastdeltype":
			xmlData.putInt("kastdeltype", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "filters":
			xmlData.putString("filters", this.xmlParser.nextText());
			break;
		case "filterid":
			xmlData.putLong("filterid", Long.parseLong(this.xmlParser.nextText()));
			break;			
		case "filtername":
			xmlData.putString("filtername", this.xmlParser.nextText());
			break;
		case "selectionstatus":
			xmlData.putInt("selectionstatus", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "hasgroups":
			xmlData.putInt("hasgroups", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "groupalias":
			xmlData.putString("groupalias", this.xmlParser.nextText());
			break;			
		case "regstatus":
			xmlData.putInt("regstatus", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "statusmsg":
			xmlData.putString("statusmsg", this.xmlParser.nextText());
			break;			
		case "actedby":
			xmlData.putString("actedby", this.xmlParser.nextText());
			break;			
		case "parentid":
			xmlData.putLong("parentid", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "foldername":

			xmlData.putString("foldername", this.xmlParser.nextText());
			break;
		case "folders":
			xmlData.putString("folders", this.xmlParser.nextText());
			break;			
		case "folderid":
			xmlData.putLong("folderid", Long.parseLong(this.xmlParser.nextText()));
			break;			
		case "folderurl":
			xmlData.putString("folderurl", this.xmlParser.nextText());
			break;			
		case "kasts":
			xmlData.putString("kasts", this.xmlParser.nextText());
			break;			
		case "updatedon":
			xmlData.putString("updatedon", this.xmlParser.nextText());
			break;
		case "subfolders":
			xmlData.putString("subfolders", this.xmlParser.nextText());
			break;
		case "subkasts":
			xmlData.putString("subkasts", this.xmlParser.nextText());
			break;			
		case "formid": {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putLong("formid", 0);
			} else {
				xmlData.putLong("formid", Long.parseLong(lint));
			}
			break;
		}
		case "totalfolders":
			xmlData.putInt("totalfolders", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "totalkasts":
			xmlData.putInt("totalkasts", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "haschild":
			xmlData.putInt("haschild", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "lastfolderid":
			xmlData.putLong("lastfolderid", Long.parseLong(this.xmlParser.nextText()));
			break;			
		case "lastkastid":
			xmlData.putLong("lastkastid", Long.parseLong(this.xmlParser.nextText()));
			break;			
		case "pending":
			xmlData.putInt("pending", Integer.parseInt(this.xmlParser.nextText()));
			break;			
		case "formname":
			xmlData.putString("formname", this.xmlParser.nextText());
			break;			
		case "formhtml":
			xmlData.putString("formhtml", this.xmlParser.nextText());
			break;			
		case "viewhtml":
			xmlData.putString("viewhtml", this.xmlParser.nextText());
			break;			
		case "formfieldsxml":
			xmlData.putString("formfieldsxml", this.xmlParser.nextText());
			break;			
		case "formthumbnail":
			xmlData.putString("formthumbnail", this.xmlParser.nextText());
			break;			
		case "editor":
			xmlData.putString("editor", this.xmlParser.nextText());
			break;			
		case "editortype":
			xmlData.putInt("editortype", Integer.parseInt(this.xmlParser.nextText()));
			break;			
		case "formmode":
			xmlData.putInt("formmode", Integer.parseInt(this.xmlParser.nextText()));
			break;			
		case "summaryfields":
			xmlData.putString("summaryfields", this.xmlParser.nextText());
			break;			
		case "sortablefields":
			xmlData.putString("sortablefields", this.xmlParser.nextText());
			break;			
		case "sortablealias":
			xmlData.putString("sortablealias", this.xmlParser.nextText());
			break;			
		case "version":
			xmlData.putString("version", this.xmlParser.nextText());
			break;
		case "chatmobilenumber":
			xmlData.putString("chatmobilenumber", this.xmlParser.nextText());
			break;	
		case "formids":
			xmlData.putString("formids", this.xmlParser.nextText());
			break;	
		case "isavailable":
			xmlData.putInt("isavailable", Integer.parseInt(this.xmlParser.nextText()));
			break;	
		case "dirtype":
			xmlData.putInt("dirtype", Integer.parseInt(this.xmlParser.nextText()));
			break;	
		case "statustxt":
			xmlData.putString("statustxt", this.xmlParser.nextText());
			break;	
		case "initiatesync":
			xmlData.putInt("initiatesync", Integer.parseInt(this.xmlParser.nextText()));
			break;	
		case "zipurl":
			xmlData.putString("zipurl", this.xmlParser.nextText());
			break;	
		// The tag channelids is stored as serverchannelids.
		case "channelids":
			xmlData.putString("serverchannelids", this.xmlParser.nextText());
			break;	
		case "channelsortorder":
			xmlData.putString("channelsortorder", this.xmlParser.nextText());
			break;	
		case "defaultsortable":
			xmlData.putString("defaultsortable", this.xmlParser.nextText());
			break;	
		case "updatetype":
			xmlData.putInt("updatetype", Integer.parseInt(this.xmlParser.nextText()));
			break;	
		case "hasexpiry":
			xmlData.putInt("hasexpiry", Integer.parseInt(this.xmlParser.nextText()));
			break;	
		case "expirydate":
			xmlData.putString("expirydate", this.xmlParser.nextText());
			break;
		case "surveyid":
			xmlData.putLong("surveyid", Long.parseLong(this.xmlParser.nextText()));
			break;	
		case "settings":
			xmlData.putString("settings", this.xmlParser.nextText());
			break;	
		case "approle_form_mapping":
			xmlData.putString("approle_form_mapping", this.xmlParser.nextText());
			break;	
		case "approlecat":
			xmlData.putString("approlecat", this.xmlParser.nextText());
			break;	
		case "xmldata":
			xmlData.putString("xmldata", this.xmlParser.nextText());
			break;		
		case "roleid":
			xmlData.putLong("roleid", Long.parseLong(this.xmlParser.nextText()));
			break;
		case "fields":
			xmlData.putString("fields", this.xmlParser.nextText());
			break;
		case "editor_email":
			xmlData.putString("editor_email", this.xmlParser.nextText());
			break;
		case "editor_countrycode":
			xmlData.putString("editor_countrycode", this.xmlParser.nextText());
			break;
		case "editor_mobilenumber":
			xmlData.putString("editor_mobilenumber", this.xmlParser.nextText());
			break;
		case "showsubscriberlisttype":
			xmlData.putInt("showsubscriberlisttype", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "reqsubscriberlocation":
			xmlData.putInt("reqsubscriberlocation", Integer.parseInt(this.xmlParser.nextText()));
			break;
		case "introformid":
			xmlData.putLong("introformid", Long.parseLong(this.xmlParser.nextText()));
			break;
		// Lenient int under devicestatus, which the MULTIPLE_DEVICE_BLOCK case copies into shared
		// preferences.
		case DEVICE_STATUS: {
			String lint = this.xmlParser.nextText();
			if (lint.equals("")) {
				xmlData.putInt(DEVICE_STATUS, 0);
			} else {
				xmlData.putInt(DEVICE_STATUS, Integer.parseInt(lint));
			}
			break;
		}

		}
		// The same Bundle comes back with at most one key added or replaced, so parseXml can keep
		// passing it through.
		return xmlData;
	}	

	/**
	 * Bundle keys shared by readElement and the processing code. Several differ from their XML tag
	 * names.
	 */
	private static final String MSGTYPE = "msgtype";
	/**
	 * kastid tags are stored under serverkastid, the name the rest of this class reads.
	 */
	private static final String KASTID = "serverkastid";
	private static final String SRTBOT = "srtbot";
	private static final String EDITOR_START_DETAILS_1 = "edst";
	private static final String EDITOR_START_DETAILS_2 = "edsd";
	private static final String ONE_ACCESS = "oacc";
	private static final String DEFAULTSTATE = "defaultstate";
	private static final String SORTBY = "sortby";
	private static final String ISOPENFK = "isopenfk";
	private static final String ISHIDEMEDIA = "ishidemedia";
	private static final String TYPE = "type";
	/**
	 * Also the key the PING and VERSION replies read their echoed date from.
	 */
	private static final String DATE = "date";
	private static final String DEVICE_STATUS = "devicestatus";
	/**
	 * channelid tags are stored under serverchannelid, the key used for channel lookups,
	 * broadcasts and pending-message replay.
	 */
	private static final String CHANNELID = "serverchannelid";
	private static final String CREATEDON = "createdon";
	private static final String STATUS = "status";
	private static final String ID = "id";
}
