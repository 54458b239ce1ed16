package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

import app.ui.adapter.DrawerCategoryAdapter;

/** Home's channel list, as a new user sees it after subscribing to channels of several types. */
@RunWith(FreshStart.class)
public class HomeTest extends FromHome {
	@Test
	public void homeListsEveryChannelStillSubscribedWhateverItsType() throws Exception {
		long hall = channel("townhall", "Town Hall"), people = channel("people", "People"), club = channel("club", "Chess Club");
		user.api.setChannelType(people, 7, "");
		user.api.setChannelType(club, 2, "Knight");
		openAndSubscribe("Town Hall");
		user.next(HomeActivity.class);
		user.tap(R.id.a_h_search);
		subscribe("People");
		user.next(HomeActivity.class);
		user.waitFor("both channels", () -> user.text().contains("Town Hall") && user.text().contains("People"));
		String me = AppContext.instance.coreManager.xmppUserId;
		user.xmpp.deliverKast(new JSONObject().put("msgtype", "CHANNEL_CATEGORY_UPDATE").put("channelid", hall).put("catid", 1).put("category", "News")
				.put("caticon", "http://127.0.0.1/news.png"), Collections.singletonList(me));
		user.xmpp.deliverKast(new JSONObject().put("msgtype", "CHANNEL_CATEGORY_UPDATE").put("channelid", people).put("catid", 2).put("category", "Folk")
				.put("caticon", "fa-users"), Collections.singletonList(me));
		user.tap(R.id.a_h_search);
		SearchActivity search = user.next(SearchActivity.class);
		user.waitFor("the two categories", () -> search.loadCategories().size() == 3);
		// the drawer's row of Folk's font icon drawn on the row of News' logo, as a scroll reuses it
		DrawerCategoryAdapter drawer = new DrawerCategoryAdapter(search, search.loadCategories());
		ListView list = search.findViewById(R.id.asc_drawerlist);
		View row = drawer.getView(1, drawer.getView(2, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.d_cat_icon).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.d_cat_logo).getVisibility());
		user.back();

		user.tap(R.id.a_h_search);
		subscribe("Chess Club");
		user.type("knight");
		user.tap("OK");
		user.next(HomeActivity.class);
		user.waitFor("the three subscriptions at the server", () -> user.api.subscriberCount(hall) + user.api.subscriberCount(people) + user.api.subscriberCount(club) == 3);
		user.longTapItem(R.id.fsc_subchnlList, "Chess Club");
		user.next(ChannelViewActivity.class);
		user.tap("Unsubscribe");
		user.tap("OK");
		user.next(HomeActivity.class);
		user.waitFor("the two left", () -> user.text().contains("Town Hall") && user.text().contains("People") && !user.text().contains("Chess Club"));
		user.waitFor("the unsubscription at the server", () -> user.api.subscriberCount(club) == 0);
	}
}
