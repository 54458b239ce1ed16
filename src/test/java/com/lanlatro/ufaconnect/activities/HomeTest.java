package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Home's channel list, as a new user sees it after subscribing to channels of several types. */
@RunWith(FreshStart.class)
public class HomeTest extends FromHome {
	@Test
	public void homeListsEveryChannelStillSubscribedWhateverItsType() throws Exception {
		channel("townhall", "Town Hall");
		user.api.setChannelType(channel("people", "People"), 7, "");
		user.api.setChannelType(channel("club", "Chess Club"), 2, "Knight");
		openAndSubscribe("Town Hall");
		user.next(HomeActivity.class);
		user.tap(R.id.a_h_search);
		subscribe("People");
		user.next(HomeActivity.class);
		user.waitFor("both channels", () -> user.text().contains("Town Hall") && user.text().contains("People"));

		user.tap(R.id.a_h_search);
		subscribe("Chess Club");
		user.type("knight");
		user.tap("OK");
		user.next(HomeActivity.class);
		user.longTapItem(R.id.fsc_subchnlList, "Chess Club");
		user.next(ChannelViewActivity.class);
		user.tap("Unsubscribe");
		user.tap("OK");
		user.next(HomeActivity.class);
		user.waitFor("the two left", () -> user.text().contains("Town Hall") && user.text().contains("People") && !user.text().contains("Chess Club"));
	}
}
