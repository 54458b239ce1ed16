/*
 * Subscribes to three channels of different types, the later two through home's search button, and
 * checks the server's subscriber counts. It then unsubscribes from one through its channel page
 * and checks both home and the server.
 */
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
		long hall = channel("townhall", "Town Hall"), people = channel("people", "People"), club = channel("club", "Chess Club");
		// The channel is given type 7, and the next one type 2 with a keyword that must be typed
		// after Subscribe.
		user.api.setChannelType(people, 7, "");
		user.api.setChannelType(club, 2, "Knight");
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
		// The three counts adding up to 3 is the sign that every subscription has reached the
		// server.
		user.waitFor("the three subscriptions at the server", () -> user.api.subscriberCount(hall) + user.api.subscriberCount(people) + user.api.subscriberCount(club) == 3);
		// A long tap on the row, not a plain tap, opens the channel's page, which has Unsubscribe.
		user.longTapItem(R.id.fsc_subchnlList, "Chess Club");
		user.next(ChannelViewActivity.class);
		user.tap("Unsubscribe");
		user.tap("OK");
		user.next(HomeActivity.class);
		user.waitFor("the two left", () -> user.text().contains("Town Hall") && user.text().contains("People") && !user.text().contains("Chess Club"));
		user.waitFor("the unsubscription at the server", () -> user.api.subscriberCount(club) == 0);
	}
}
