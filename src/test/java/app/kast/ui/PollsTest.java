package app.kast.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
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

/** The polls job: a poll posted to a subscribed channel reaches the app over XMPP and opens in the poll page. */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {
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
	public void aPostedPollOpensWithItsQuestionAndOptions() throws Exception {
		MessageSender db = new MessageSender(servers.app);
		long channel = servers.api.addChannel(servers.session.appCode, "townhall", "Town Hall", "News of the hall");
		servers.api.subscribe(servers.session.deviceId, channel);
		long poll = servers.api.postPoll(channel, "Pizza or pasta?", "2030-01-01 00:00:00", "Pizza", "Pasta");
		AppOnServers.runUntil(() -> db.getLocalKastId(poll) != 0);

		// as KastInboxFragment.openKast opens it
		Intent open = new Intent(servers.app, KastActivity.class).putExtra("requestFrom", "Inbox")
				.putExtra("kastID", db.getLocalKastId(poll)).putExtra("channelID", db.getLocalChannelId(channel));
		KastActivity screen = Robolectric.buildActivity(KastActivity.class, open).setup().get();
		assertEquals("Pizza or pasta?", ((TextView) screen.findViewById(R.id.f_poll_Question)).getText().toString());
		assertEquals("Pizza", ((TextView) screen.findViewById(R.id.f_poll_option1)).getText().toString());
		assertEquals("Pasta", ((TextView) screen.findViewById(R.id.f_poll_option2)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.f_poll_option3).getVisibility());
	}
}
