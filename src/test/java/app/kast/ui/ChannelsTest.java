package app.kast.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.AppOnServers;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.core.MessageSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels job: the app's subscribe request goes to the server over XMPP, which subscribes the
 * device and approves it, and the channel shows in the home screen's channel list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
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
	public void aSubscribedChannelIsApprovedAndShowsInTheChannelList() throws Exception {
		MessageSender db = new MessageSender(servers.app);
		long channel = servers.api.addChannel(servers.session.appCode, "@townhall", "Town Hall", "News of the hall");
		Intent start = new Intent(servers.app, HomeActivity.class).putExtra("FragmentToPlace", "SubscribedChannel")
				.putExtra("ChannelType", 1);
		HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
		// the channel's page as ChannelPagerAdapter2 fills it from a search result, and its subscribe button
		Bundle args = new Bundle();
		args.putString("requestFrom", "TextSearch");
		args.putLong("serverChannelID", channel);
		args.putString("channelName", "Town Hall");
		args.putString("channelHandle", "@townhall");
		args.putString("channelIconURL", "");
		args.putInt("ChannelType", 1);
		SubscribeFragment page = new SubscribeFragment();
		page.setArguments(args);
		screen.getSupportFragmentManager().beginTransaction().add(page, "subscribe").commitNow();
		page.getView().findViewById(R.id.f_sub_subscribeunsubscribe).performClick();
		AppOnServers.runUntil(() -> db.isChannelApproved(channel));
		assertTrue(db.isChannelApproved(channel));

		// the page then opens the subscribed channels (SubscribeFragment.openHomeSubscribed)
		Intent home = shadowOf(screen).getNextStartedActivity();
		HomeActivity list = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		ListView channels = list.findViewById(R.id.fsc_subchnlList);
		assertTrue(shown(channels).toString(), shown(channels).contains("Town Hall"));
	}

	static List<String> shown(ListView list) {
		shadowOf(list).populateItems();
		List<String> out = new ArrayList<>();
		collectText(list, out);
		return out;
	}

	static void collectText(View view, List<String> out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
