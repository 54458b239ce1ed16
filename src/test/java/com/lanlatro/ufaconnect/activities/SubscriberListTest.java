/*
 * Creates a channel with 55 server-side subscribers, subscribes the user to it and opens its
 * subscriber list from the channel page. The list must load 50 rows, then the rest on scrolling to
 * the end, with every user id exactly once. The search box must then narrow it to ten names.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import app.feed.SubscriberItem;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Set;
import java.util.TreeSet;

/** The subscriber list of a channel with 55 subscribers, from the channel's page: it pages as it scrolls and its search narrows it. */
@RunWith(FreshStart.class)
public class SubscriberListTest extends FromHome {
	@Test
	public void theSubscriberListPagesAsItScrollsAndTheSearchNarrowsIt() throws Exception {
		long hall = channel("hall", "Town Hall");
		for (int i = 1; i <= 55; i++) {
			// Names are zero-padded, Member 01 to Member 55, so the later search for Member 1
			// matches only Member 10 to 19.
			user.api.addSubscriber(hall, String.format("Member %02d", i), "90000000" + i);
		}
		openAndSubscribe("Town Hall");
		user.next(HomeActivity.class);
		// The 55 added subscribers plus the user's own subscription make 56.
		user.waitFor("the subscription at the server", () -> user.api.subscriberCount(hall) == 56);
		user.api.setShowSubscriberType(hall, 1);
		user.settle(1000);
		user.longTapItem(R.id.fsc_subchnlList, "Town Hall");
		user.next(ChannelViewActivity.class);
		user.menu(R.id.menu_item_subscriber_list);
		user.next(SubscriberListActivity.class);
		// A first page of 50 rows; scrolling to the end brings the remaining 6.
		user.waitFor("the first page", () -> rows().getCount() == 50);
		user.scrollToEnd(R.id.a_subl_list);
		user.waitFor("the second page", () -> rows().getCount() == 56);
		// TreeSets drop duplicates, so 56 distinct ids prove that no row repeats across the two
		// pages.
		Set<String> ids = new TreeSet<>(), names = new TreeSet<>();
		for (int i = 0; i < 56; i++) {
			ids.add(((SubscriberItem) rows().getItem(i)).userId);
			names.add(((SubscriberItem) rows().getItem(i)).name);
		}
		assertEquals("each subscriber once", 56, ids.size());
		assertTrue("the user's own row", ids.contains(AppContext.instance.coreManager.deviceId));
		assertTrue(names.toString(), names.contains("Member 01") && names.contains("Member 55"));

		user.search(R.id.a_subl_search, "Member 1");
		user.waitFor("Member 10 to 19", () -> rows().getCount() == 10);
		names.clear();
		for (int i = 0; i < 10; i++) {
			names.add(((SubscriberItem) rows().getItem(i)).name);
		}
		assertTrue(names.toString(), names.size() == 10 && names.stream().allMatch(n -> n.matches("Member 1\\d")));
	}

	private ListAdapter rows() {
		// Looked up on the current activity at each call, so the waits always read the list now on
		// screen.
		return ((ListView) user.current().findViewById(R.id.a_subl_list)).getAdapter();
	}
}
