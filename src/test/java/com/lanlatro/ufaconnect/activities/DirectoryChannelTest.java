/*
 * Subscribes to a directory channel from home, posts its entries as kasts on the API server, and
 * reads them through both directory layouts. entries() counts the rows of the current screen's
 * dir_list, so it only works while DirectoryActivity is in front.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** From home, as a new user: a directory channel (type 7) lists its entries, its search narrows them, and the newer layout lists them too. */
@RunWith(FreshStart.class)
public class DirectoryChannelTest extends FromHome {
	@Test
	public void aDirectoryChannelListsItsEntriesAndTheSearchNarrowsThem() throws Exception {
		long people = channel("people", "People");
		user.api.setChannelType(people, 7, "");
		openAndSubscribe("People");
		user.next(HomeActivity.class);
		user.waitFor("the subscription at the server", () -> user.api.subscriberCount(people) == 1);
		for (String name : new String[] {"Alice Baker", "Bob Carter", "Carol Baker"}) {
			// Each entry is a kast whose title is the person's name.
			user.api.postKast(people, null, name, "Member", "");
		}
		user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "People"));
		user.next(DirectoryActivity.class);
		// The entries are posted after subscribing, so each poll taps refresh until all three have
		// arrived.
		user.waitFor("three entries", () -> {
			user.tap(R.id.dir_refresh);
			return entries() == 3;
		});
		user.search(R.id.dir_search, "baker");
		assertEquals(2, entries());
		assertTrue(user.text(), user.text().contains("Carol Baker") && !user.text().contains("Bob Carter"));

		// the newer layout (enable_new_dir other than "0"), started as the app started this one
		Intent same = new Intent(user.current().getIntent()).setClass(user.app, DirectoryNewActivity.class);
		// The copied intent keeps DirectoryActivity's extras with only the class changed; back
		// closes the old screen before the new one opens.
		user.back();
		user.open(same);
		user.waitFor("every entry", () -> user.text().contains("Bob Carter"));
		// The settle gives a late empty result time to appear before the check that it did not.
		user.settle(500);
		assertFalse(user.text(), user.text().contains("Nothing found"));
	}

	private int entries() {
		ListView list = user.current().findViewById(R.id.dir_list);
		return list.getAdapter().getCount();
	}
}
