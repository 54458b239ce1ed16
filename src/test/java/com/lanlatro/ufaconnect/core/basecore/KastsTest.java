/*
 * Drives the app end to end under the FreshStart runner and the UserPath rule, whose api and xmpp
 * members answer for the server side. subscribedInbox takes a fresh install to a subscribed
 * channel's inbox and returns the server channel id. Kasts then enter that channel through
 * api.postKast, api.postPoll or sendMediaKast, and openOnlyKast and row read them back through the
 * inbox's ListView. MessageSender queries the local database that the app fills from XMPP
 * deliveries. Each helper waits on the state the previous one left, so they run in that order, and
 * KastMediaTest calls the same helpers.
 */
package com.lanlatro.ufaconnect.core.basecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.activities.ComposeMessageActivity;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.activities.ProfileActivity;
import com.lanlatro.ufaconnect.activities.ProfileTest;
import com.lanlatro.ufaconnect.activities.SettingListActivity;
import com.lanlatro.ufaconnect.core.MessageSender;

import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The kasts job: kasts posted to a subscribed channel show in its inbox with their titles and open from there. */
@RunWith(FreshStart.class)
public class KastsTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own UserPath
	 * and its own launch.
	 */
	@Rule
	public final UserPath user = new UserPath();

	/**
	 * The app started from the launcher, which registers it and connects it to XMPP, and subscribed to
	 * a new channel (the approval arriving as the XMPP stand-in sends it); the channel's inbox open on
	 * the home screen.
	 */
	public static long subscribedInbox(UserPath user) throws Exception {
		// Delegates with channel type 1, the type both tests here and KastMediaTest use.
		return subscribedInbox(user, 1);
	}

	/** The same, with a channel of the given type (3: a form channel). */
	public static long subscribedInbox(UserPath user, int channelType) throws Exception {
		user.launch();
		// next moves on from the launcher; the XMPP wait below is what shows that registration and
		// login have finished.
		user.next();
		ViewUtils session = AppContext.instance.coreManager;
		// xmppUserId is null until login, and the && keeps isOnline from being called with a null
		// id.
		user.waitFor("the XMPP login", () -> session.xmppUserId != null && user.xmpp.isOnline(session.xmppUserId));
		long channel = user.api.addChannel(session.appCode, "townhall", "Town Hall", "News of the hall");
		user.api.setChannelType(channel, channelType, "");
		// The JSON that approveSubscription returns gets its msgtype added and is pushed only to
		// this device's XMPP user.
		user.xmpp.deliverKast(user.api.approveSubscription(session.deviceId, channel).put("msgtype", "CHANNEL_SUBAPPROVAL"),
				Collections.singletonList(session.xmppUserId));
		MessageSender db = new MessageSender(user.app);
		// getLocalChannelId returns 0 until the app has stored the channel, so this wait ends once
		// the approval is processed; showFragment below needs that local id.
		user.waitFor("the approval", () -> db.getLocalChannelId(channel) != 0);
		HomeActivity home = (HomeActivity) user.open(new Intent(user.app, HomeActivity.class));
		// as the home's channel list opens a channel (ChannelListFragment2.openChannel)
		home.showFragment("KastInbox", true, db.getLocalChannelId(channel), "Town Hall", channel, "News of the hall");
		// Returns the server's channel id, not the local one; callers map it with
		// getLocalChannelId when they need the local id.
		return channel;
	}

	/** Waits for the channel's only kast, then opens it from the channel's inbox as a tap on its row does. */
	public static KastActivity openOnlyKast(UserPath user, long channel, long kast) throws Exception {
		MessageSender db = new MessageSender(user.app);
		// getLocalKastId stays 0 until the kast's delivery is stored, so the inbox reloaded below
		// has a row to tap.
		user.waitFor("the kast", () -> db.getLocalKastId(kast) != 0);
		((HomeActivity) user.current()).showFragment("KastInbox", true, db.getLocalChannelId(channel), "Town Hall", channel, "");
		user.touchItem(R.id.fki_kastinobxlist, 0);
		return user.next(KastActivity.class);
	}

	/** The title, the date and the delete action that the inbox's row at a position shows. */
	public static String row(ListView inbox, int position) {
		// A null convertView makes the adapter build a fresh row, so the text comes from its
		// binding for this position and not from a recycled view.
		android.view.View row = inbox.getAdapter().getView(position, null, inbox);
		// Joining with " | " lets a test match the title, date and delete text with one regex; an
		// empty title gives a string that starts with " | ".
		return ((TextView) row.findViewById(R.id.ki_msgtitle)).getText() + " | " + ((TextView) row.findViewById(R.id.ki_hrsago)).getText()
				+ " | " + ((TextView) row.findViewById(R.id.ki_deletetitle)).getText();
	}

	/** Sends a kast with a photo from the app, as the compose screen does (ComposeMessageActivity.submitMessage); returns its id. */
	static long sendPhotoKast(UserPath user, long channel, String title) throws Exception {
		File photo = new File(user.app.getCacheDir(), "view.jpg");
		// The file is only three bytes long; the test later checks its name in the stored url, not
		// its content.
		Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff});
		return sendMediaKast(user, channel, title, photo, 1);
	}

	/** The same with any media file, of the compose screen's media type (1 photo, 2 video, 3 audio). */
	public static long sendMediaKast(UserPath user, long channel, String title, File media, int mediaType) throws Exception {
		// The same command body the compose screen sends: channel, title, an empty body and the
		// media type, with the file itself passed to ServerRequest.
		JSONObject param = new JSONObject().put("channelid", channel).put("msgtitle", title).put("msgbody", "").put("mediatype", mediaType);
		// A one-element array because the anonymous callback can only write into effectively final
		// locals; 0 means no reply has come yet.
		long[] sent = new long[1];
		new ServerRequest(user.app, false, new JSONObject().put("_mob_command", "ContentSendContentMessage").put("MobParam", param).toString(),
				media, new ImageUploadCallback() {
					@Override
					public void onStart() {
					}

					@Override
					public void onProgress(String command, long bytesWritten, long totalSize) {
					}

					@Override
					public void onResponse(String command, JSONObject response, String arg) {
						// optLong gives 0 when kastid is missing, and the wait below treats 0 as
						// no reply yet.
						sent[0] = response.optLong("kastid");
					}

					@Override
					public void onError(String command, int statusCode, String message, String arg) {
					}
				}).execute();
		// The id comes back through the callback, so it is polled instead of being read right
		// after execute.
		user.waitFor("the media kast", () -> sent[0] != 0);
		return sent[0];
	}

	@Test
	public void postedKastsShowWithTheirTitlesAndAnOpenedOneIsRead() throws Exception {
		long channel = subscribedInbox(user);
		MessageSender db = new MessageSender(user.app);
		// Both flags are on only while the first kast is posted, so Road closed is the one row the
		// asserts below expect to offer deletion and a share item.
		user.api.setKastFlags(channel, true, true);
		long kast = user.api.postKast(channel, null, "Road closed", "Main street is closed today", "");
		user.api.setKastFlags(channel, false, false);
		long photo = sendPhotoKast(user, channel, "The view");
		long poll = user.api.postPoll(channel, "Pizza or pasta?", "2030-01-01 00:00:00", "Pizza", "Pasta");
		// From here on the channel hides titles, so the last kast's row shows an empty title,
		// which the fourth regex expects.
		user.api.setChannelDisplay(channel, false, true);
		long undated = user.api.postKast(channel, null, "No title shown", "Only the text", "");
		// Waits on the last posted kast and the uploaded one; the row count below then checks that
		// all four arrived.
		user.waitFor("the kasts", () -> db.getLocalKastId(undated) != 0 && db.getLocalKastId(photo) != 0);
		Bundle media = db.getKastDetailsWithPoll(db.getLocalKastId(photo));
		// The stored url must end in /media/<digits>/view.jpg, and urlcontent must equal the media
		// type 1 that was sent.
		assertTrue(media.getString("url"), media.getString("url").matches(".*/media/\\d+/view.jpg") && media.getInt("urlcontent") == 1);
		HomeActivity home = (HomeActivity) user.current();
		home.showFragment("KastInbox", true, db.getLocalChannelId(channel), "Town Hall", channel, "News of the hall");
		ListView inbox = home.findViewById(R.id.fki_kastinobxlist);
		// the approval made no row; each kast shows its title and date unless its channel said otherwise
		assertEquals(4 + inbox.getFooterViewsCount(), inbox.getAdapter().getCount());
		List<String> rows = Arrays.asList(row(inbox, 0), row(inbox, 1), row(inbox, 2), row(inbox, 3));
		String shown = String.join("\n", rows);
		// Each regex must match the whole joined text, and (?s) lets .* cross lines. So each one
		// needs a single row, anywhere in the list, reading title | non-blank date | delete text,
		// and the row order is left open.
		assertTrue(shown, shown.matches("(?s)(.*\n)?Pizza or pasta\\? \\| \\S.* \\| Cannot delete(\n.*)?"));
		assertTrue(shown, shown.matches("(?s)(.*\n)?The view \\| \\S.* \\| Cannot delete(\n.*)?"));
		assertTrue(shown, shown.matches("(?s)(.*\n)?Road closed \\| \\S.* \\| (?!Cannot delete).*"));
		assertTrue(shown, shown.matches("(?s)(.*\n)? \\| \\S.* \\| Cannot delete(\n.*)?"));
		// Because the inbox order is not fixed, Road closed's position is found here for the tap
		// below.
		int road = 0;
		while (!rows.get(road).startsWith("Road closed")) {
			road++;
		}
		// All four kasts count as unread before any of them is opened.
		assertEquals(4, db.getUnreadCount());
		// the notification of the new kasts stays, with their titles
		user.settle(500);
		android.app.Notification notified = shadowOf(user.app.getSystemService(android.app.NotificationManager.class)).getNotification(1);
		// The big text of notification 1 must still hold the channel name in capitals, followed by
		// the title.
		assertTrue(notified.extras.toString(), String.valueOf(notified.extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT)).contains("TOWN HALL:- Road closed"));

		user.touchItem(R.id.fki_kastinobxlist, road);
		KastActivity screen = user.next(KastActivity.class);
		assertEquals("Road closed", ((TextView) screen.findViewById(R.id.f_mk_MsgTitle)).getText().toString());
		assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_item_share).isVisible());
		// Opening one kast lowers the unread count from 4 to 3.
		assertEquals(3, db.getUnreadCount());
		// The receipt reaches the router later, keyed by the kast's server id and this device's
		// id, so it is polled.
		user.waitFor("the read receipt", () -> user.xmpp.router().readers(kast).contains(AppContext.instance.coreManager.deviceId));
	}

	/**
	 * An author of the channel composes a kast from its inbox: refused until the number is verified, then a
	 * picture picked from the library shows its size, and the kast goes to the server with it.
	 */
	@Test
	public void anAuthorComposesAKastWithAPicture() throws Exception {
		long channel = subscribedInbox(user);
		MessageSender db = new MessageSender(user.app);
		long local = db.getLocalChannelId(channel);
		// the channel's admin makes the user an author, as the server tells it
		user.xmpp.deliverKast(new JSONObject().put("msgtype", "CHANNEL_AUTHORUPDATE").put("channelid", channel).put("authtyp", 1),
				Collections.singletonList(AppContext.instance.coreManager.xmppUserId));
		// The cursor is closed on every poll; AuthorType 1 matches the authtyp 1 delivered above.
		user.waitFor("the author's rights", () -> {
			Cursor c = db.getChannel(local);
			boolean author = c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow("AuthorType")) == 1;
			c.close();
			return author;
		});
		HomeActivity home = (HomeActivity) user.current();
		home.showFragment("KastInbox", true, local, "Town Hall", channel, "News of the hall");
		user.tap(R.id.fki_bottomactionbtn);
		// The compose button refuses while the mobile number is unverified.
		assertEquals("Verify your mobile number first", user.toast());

		// the number verified from the profile
		user.open(new Intent(user.app, SettingListActivity.class));
		user.tap(R.id.a_setting_list_profile);
		user.next(ProfileActivity.class);
		// askNumberCode obtains the SMS code, and typing it submits it; the second next waits for
		// the profile screen that follows.
		user.type(R.id.a_set_smscode, ProfileTest.askNumberCode(user));
		user.next(ProfileActivity.class);
		// The two backs leave the profile and the settings and return to the home inbox.
		user.back();
		user.back();

		user.tap(R.id.fki_bottomactionbtn);
		user.next(ComposeMessageActivity.class);
		user.type(R.id.newk_title, "The view");
		user.tap(R.id.newk_attach);
		user.tap("Choose from Library");
		File photo = new File(user.app.getCacheDir(), "view.jpg");
		// 5000 bytes, and 5000 / 1024 is about 4.88; the screen must show 4 KB, so the size is cut
		// down to whole kilobytes rather than rounded.
		byte[] bytes = new byte[5000];
		bytes[0] = (byte) 0xff;
		bytes[1] = (byte) 0xd8;
		Files.write(photo.toPath(), bytes);
		// Hands the file's uri back as the library picker's result.
		user.answerPicker(Uri.fromFile(photo));
		assertTrue(user.text(), user.text().contains("view.jpg 4 KB"));
		user.tap(R.id.newk_kastit);
		// Exactly one posted entry means the kast was sent once; its url must keep the file name,
		// and its media type must be 1.
		user.waitFor("the kast at the server", () -> user.api.posted(channel).size() == 1);
		JSONObject posted = user.api.posted(channel).get(0);
		assertEquals("The view", posted.getString("msgtitle"));
		assertTrue(posted.toString(), posted.getString("url").endsWith("/view.jpg") && posted.getInt("mediatype") == 1);
	}
}
