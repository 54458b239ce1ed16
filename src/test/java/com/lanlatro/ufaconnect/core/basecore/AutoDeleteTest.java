/*
 * Checks kast auto-delete end to end. AppOnServers syncs a channel with two kasts into the local
 * database. The channel is then given the settings the subscription screen would store, and one
 * kast is backdated in SQL. The alarm the app scheduled on start is fired by hand. The test waits
 * until the old kast's IsDeleted flag turns 1, then checks that the newer one stayed 0.
 */
package com.lanlatro.ufaconnect.core.basecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.lanlatro.ufaconnect.AppOnServers;
import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.StartApp;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.MessageSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The app's repeating alarm drops the kasts older than their channel's auto-delete age, and only those. */
@RunWith(FreshStart.class)
@Config(application = LKApp.class)
public class AutoDeleteTest {
	private AppOnServers servers;

	@Before
	public void start() throws Exception {
		servers = new AppOnServers();
	}

	@After
	public void stop() {
		servers.stop();
	}

	@Test
	public void theAlarmDropsKastsOlderThanTheChannelsAutoDeleteAge() throws Exception {
		MessageSender db = new MessageSender(servers.app);
		long channel = servers.api.addChannel(servers.session.appCode, "townhall", "Town Hall", "News of the hall");
		servers.api.subscribe(servers.session.deviceId, channel);
		long old = servers.api.postKast(channel, null, "Fair", "Last week's fair", "");
		long fresh = servers.api.postKast(channel, null, "Market", "Market today", "");
		// A local id of 0 means the kast is not stored yet, so this waits until both kasts have
		// arrived.
		AppOnServers.runUntil(() -> db.getLocalKastId(old) != 0 && db.getLocalKastId(fresh) != 0);
		// the channel's settings as the subscription screen stores them: auto-delete after 2 days, unread too
		long local = db.getLocalChannelId(channel);
		db.setHasAutoDeleteKast(local, 1);
		db.setAutoDeleteDays(local, 2);
		db.setAutoDeleteIncludeUnRead(local, 1);
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Three days ago is past the two-day limit: now minus 3 × 86,400,000 ms, written as UTC
		// text in yyyy-MM-dd HH:mm:ss. Only the old kast is backdated; the fresh one keeps its own
		// receive time.
		db.getWritableDatabase().execSQL("UPDATE LK_Kast SET ReceivedOn = ? WHERE _id = ?",
				new Object[]{utc.format(new Date(System.currentTimeMillis() - 3 * 86400000L)), db.getLocalKastId(old)});

		// the repeating alarm that the app sets once started goes off
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		AlarmManager alarms = (AlarmManager) servers.app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull("the app set its alarm", alarm);
		// The alarm's PendingIntent is sent directly instead of waiting for its time to come.
		alarm.operation.send();
		StartApp.startServices(servers.app);
		AppOnServers.runUntil(() -> deleted(db, old) == 1);
		assertEquals(1, deleted(db, old));
		assertEquals(0, deleted(db, fresh));
	}

	private static int deleted(MessageSender db, long serverKastId) {
		// IsDeleted is looked up by the server's kast id; the old kast must end at 1 and the fresh
		// one at 0.
		return db.intValue("SELECT IsDeleted FROM LK_Kast WHERE KastServerID = ?", serverKastId);
	}
}
