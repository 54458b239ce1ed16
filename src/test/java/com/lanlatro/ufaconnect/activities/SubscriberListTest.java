package com.lanlatro.ufaconnect.activities;

import android.widget.ListView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The subscriber list of a channel with 55 subscribers, from the channel's page: it pages as it scrolls and its search narrows it. */
@RunWith(FreshStart.class)
public class SubscriberListTest extends FromHome {
	@Test
	public void theSubscriberListPagesAsItScrollsAndTheSearchNarrowsIt() throws Exception {
		long hall = channel("hall", "Town Hall");
		for (int i = 1; i <= 55; i++) {
			user.api.addSubscriber(hall, String.format("Member %02d", i), "90000000" + i);
		}
		openAndSubscribe("Town Hall");
		user.next(HomeActivity.class);
		user.api.setShowSubscriberType(hall, 1);
		user.settle(1000);
		user.longTapItem(R.id.fsc_subchnlList, "Town Hall");
		user.next(ChannelViewActivity.class);
		user.menu(R.id.menu_item_subscriber_list);
		user.next(SubscriberListActivity.class);
		user.waitFor("the first page", () -> rows() == 50);
		user.scrollToEnd(R.id.a_subl_list);
		user.waitFor("the second page, with the user's own row", () -> rows() == 56);
		user.search(R.id.a_subl_search, "Member 1");
		user.waitFor("Member 10 to 19", () -> rows() == 10);
	}

	private int rows() {
		ListView list = user.current().findViewById(R.id.a_subl_list);
		return list.getAdapter().getCount();
	}
}
