/*
 * Covers two settings paths. The first is the notification Sound switch and its effect on
 * coreManager.isAppMuted. The second is the media auto-download grid, whose ticks must reach both
 * the downloader's check in MessageSender and a grid rebuilt later. The first test walks from home
 * with UserPath; the second builds the activities directly with Robolectric and follows the
 * started intent by hand.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The settings menu from home, its notification switches, and the media auto-download grid that one of its rows opens. */
@RunWith(FreshStart.class)
public class SettingsTest {
	@Rule
	public final UserPath user = new UserPath();

	@Test
	public void theSoundSwitchIsOnWhileTheSoundPlaysAndTurningItOffMutesTheApp() throws Exception {
		user.launchToHome();
		user.tap(R.id.a_h_settings);
		user.next(SettingListActivity.class);
		user.tap("Notifications");
		SwitchCompat sound = user.next(NotificationActivity.class).findViewById(R.id.mute);
		assertEquals("Sound", sound.getText().toString());
		// The switch starts on with the app unmuted; one tap must flip both together.
		assertTrue(sound.isChecked() && !AppContext.instance.coreManager.isAppMuted);
		user.tap(R.id.mute);
		assertTrue(!sound.isChecked() && AppContext.instance.coreManager.isAppMuted);
	}

	@Test
	public void audioTickedForWifiIsWhatTheDownloaderAndTheReopenedGridRead() {
		SettingListActivity settings = Robolectric.buildActivity(SettingListActivity.class).setup().get();
		ListView rows = settings.findViewById(R.id.a_setting_list_items);
		ListAdapter adapter = rows.getAdapter();
		// The media row is found by item id 3, not by position; if no row has that id, media stays
		// -1.
		int media = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemId(i) == 3) {
				media = i;
			}
		}
		assertEquals(settings.getString(R.string.mediaad), ((app.feed.Tag) adapter.getItem(media)).name);
		// The click goes through the list's item listener by position and id, with no row view.
		rows.performItemClick(null, media, adapter.getItemId(media));
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingMediaDLActivity.class.getName(), next.getComponent().getClassName());

		// Built with the captured intent, so the grid starts just as the settings row launched it.
		SettingMediaDLActivity grid = Robolectric.buildActivity(SettingMediaDLActivity.class, next).setup().get();
		grid.findViewById(R.id.a_set_wifi_audio).performClick();

		// what MediaHelper.downloadMedia asks for a message's media type (2 video, 3 audio) on wifi (1)
		MessageSender db = new MessageSender(RuntimeEnvironment.getApplication());
		assertTrue(db.canAutoDownload(1, 3, -1L));
		assertFalse(db.canAutoDownload(1, 2, -1L));
		// Built with no intent, so the ticks it shows come from what the first grid stored, not
		// from that activity's state.
		SettingMediaDLActivity reopened = Robolectric.buildActivity(SettingMediaDLActivity.class).setup().get();
		assertTrue(((CheckBox) reopened.findViewById(R.id.a_set_wifi_audio)).isChecked());
		// Only the audio box was clicked, so wifi video must stay off.
		assertFalse(((CheckBox) reopened.findViewById(R.id.a_set_wifi_video)).isChecked());
	}
}
