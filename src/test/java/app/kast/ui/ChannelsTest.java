package app.kast.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.AppOnServers;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The channels job: a channel that the server approves over XMPP shows in the home screen's channel list. */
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
	public void anApprovedChannelShowsInTheOpenChannelList() throws Exception {
		// as SubscribeFragment.openHomeSubscribed opens it
		Intent home = new Intent(servers.app, HomeActivity.class).putExtra("FragmentToPlace", "SubscribedChannel")
				.putExtra("ChannelType", 1);
		HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		ListView list = screen.findViewById(R.id.fsc_subchnlList);

		servers.xmpp.sendLkkast(servers.session.xmppUserId, "<lkkast><msgtype>CHANNEL_SUBAPPROVAL</msgtype>"
				+ "<channelid>4242</channelid><channelname>Town Hall</channelname><channelhandle>@townhall</channelhandle>"
				+ "<channeltype>1</channeltype></lkkast>");
		AppOnServers.runUntil(() -> shown(list).contains("Town Hall"));
		assertTrue(shown(list).toString(), shown(list).contains("Town Hall"));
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
