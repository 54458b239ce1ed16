package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;

import org.junit.Test;
import org.junit.runner.RunWith;

/** From home, as a new user: the cabinet list screen shows the synced folders and its search narrows them. */
@RunWith(FreshStart.class)
public class CabinetListTest extends FromHome {
	@Test
	public void theCabinetListShowsItsFoldersAndItsSearchNarrowsThem() throws Exception {
		long library = subscribed("library", "Library", 6);
		user.xmpp.router().addCabinetFolder(library, 10, 0, "Minutes");
		user.xmpp.router().addCabinetFolder(library, 11, 0, "Budgets");
		// the other cabinet screen, as home opens it with show_old_cabinet_UI other than "0"
		user.open(new Intent(user.app, CabinetListActivity.class).putExtra("title", "Library")
				.putExtra("channelid", new MessageSender(user.app).getLocalChannelId(library)).putExtra("channelHandle", "@library"));
		user.tap("Yes");
		user.waitFor("the folders", () -> user.text().contains("Minutes") && user.text().contains("Budgets"));
		assertFalse(user.text(), user.text().contains("Nothing here"));
		assertEquals(View.GONE, user.current().findViewById(R.id.search_view).getVisibility());
		user.tap(R.id.cab_search);
		user.search(R.id.cab_search_txt, "bud");
		assertTrue(user.text(), user.text().contains("Budgets") && !user.text().contains("Minutes"));
	}
}
