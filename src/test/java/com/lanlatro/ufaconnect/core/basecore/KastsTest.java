package com.lanlatro.ufaconnect.core.basecore;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.lanlatro.ufaconnect.AppOnServers;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.core.MessageSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The kasts job: a kast posted to a subscribed channel reaches the app over XMPP and opens in the kast screen. */
@RunWith(RobolectricTestRunner.class)
public class KastsTest {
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
	public void aPostedKastOpensWithItsTitleAndText() throws Exception {
		MessageSender db = new MessageSender(servers.app);
		long channel = servers.api.addChannel(servers.session.appCode, "townhall", "Town Hall", "News of the hall");
		servers.api.subscribe(servers.session.deviceId, channel);
		long kast = servers.api.postKast(channel, null, "Road closed", "Main street is closed today", "");
		AppOnServers.runUntil(() -> db.getLocalKastId(kast) != 0);

		// as KastInboxFragment.openKast opens it
		Intent open = new Intent(servers.app, KastActivity.class).putExtra("requestFrom", "Inbox")
				.putExtra("kastID", db.getLocalKastId(kast)).putExtra("channelID", db.getLocalChannelId(channel));
		KastActivity screen = Robolectric.buildActivity(KastActivity.class, open).setup().get();
		assertEquals("Road closed", ((TextView) screen.findViewById(R.id.f_mk_MsgTitle)).getText().toString());
		assertEquals("Main street is closed today", ((TextView) screen.findViewById(R.id.f_mk_Msgtext)).getText().toString());
	}
}
