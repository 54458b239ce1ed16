/*
 * Subscribes to a password-guarded channel from home, checking the API server's subscriber count
 * after each answer, then unsubscribes from the channel's page.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A channel behind a password refuses a wrong one and takes the right one; unsubscribing from its page removes it. */
@RunWith(FreshStart.class)
public class ChannelPasswordTest extends FromHome {
	@Test
	public void aPasswordGuardsTheChannelAndUnsubscribingRemovesIt() throws Exception {
		long club = channel("club", "Chess Club");
		// The last argument is the password that the prompt checks; the test later types it in
		// lower case and expects it to be accepted.
		user.api.setChannelType(club, 2, "Knight");
		openAndSubscribe("Chess Club");
		user.type("bishop");
		user.tap("OK");
		// After a wrong password the page stays on SubscribeActivity and the server has no
		// subscriber; the settle gives any stray screen start time to show.
		user.settle(1000);
		assertTrue(user.current() instanceof SubscribeActivity);
		assertEquals(0, user.api.subscriberCount(club));
		user.tap("Subscribe");
		user.type("knight");
		user.tap("OK");
		user.next(HomeActivity.class);
		user.waitFor("the subscription", () -> user.api.subscriberCount(club) == 1);

		// A long tap, not a tap, opens the channel's page.
		user.longTapItem(R.id.fsc_subchnlList, "Chess Club");
		user.next(ChannelViewActivity.class);
		user.tap("Unsubscribe");
		user.tap("OK");
		user.next(HomeActivity.class);
		user.waitFor("the unsubscription", () -> user.api.subscriberCount(club) == 0);
		assertFalse(user.text(), user.text().contains("Chess Club"));
	}
}
