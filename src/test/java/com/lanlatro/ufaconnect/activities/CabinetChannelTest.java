package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertTrue;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** From home, as a new user: a cabinet channel (type 6), synced from the XMPP stand-in. */
@RunWith(FreshStart.class)
public class CabinetChannelTest extends FromHome {
	/** The cabinet that home opens (show_old_cabinet_UI "0"), the tree: its sync answered Yes. */
	private void syncTree() throws Exception {
		user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "Library"));
		CabinetExpandableListView tree = user.next(CabinetExpandableListView.class);
		user.tap("Yes");
		user.waitFor("the sync's end", () -> !tree.dialog.isShowing());
	}

	@Test
	public void aSecondTreeSyncBringsTheFoldersTheServerHasSince() throws Exception {
		long library = subscribed("library", "Library", 6);
		syncTree();
		assertTrue(user.text(), user.text().contains("Nothing here"));
		user.back();
		user.xmpp.router().addCabinetFolder(library, 30, 0, "Reports");
		syncTree();
		user.waitFor("the new folder", () -> user.text().contains("Reports"));
	}
}
