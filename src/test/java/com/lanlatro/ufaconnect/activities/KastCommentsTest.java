/*
 * Opens a shareable poll kast and checks the colour of its Share item, then posts comments from
 * the comments screen. The first comment is refused until the device's number is verified, and a
 * blank one is held back. The two real comments end up both in the list and on the server, in
 * order.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.KastsTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The comments job: from a kast's comments button, comments are posted (an empty one is not) and listed. */
@RunWith(FreshStart.class)
public class KastCommentsTest {
	@Rule
	public final UserPath user = new UserPath();

	@Test
	public void commentsArePostedAndListed() throws Exception {
		long channel = KastsTest.subscribedInbox(user);
		// These flags make the kast shareable, which the Share colour check below needs.
		user.api.setKastFlags(channel, true, false);
		// A poll with two options stands as the kast whose comments are tested.
		long poll = user.api.postPoll(channel, "Pizza or pasta?", "2030-01-01 00:00:00", "Pizza", "Pasta");
		KastActivity kast = KastsTest.openOnlyKast(user, channel, poll);
		// the bar's Share (a shareable kast) reads in its light colour, as its title does
		assertEquals(((android.widget.TextView) kast.findViewById(R.id.a_kast_toolbar_title)).getCurrentTextColor(),
				((android.widget.TextView) kast.findViewById(R.id.menu_item_share)).getCurrentTextColor());
		user.tap(R.id.f_mk_commentsbtn);
		KastCommentsActivity comments = user.next(KastCommentsActivity.class);
		// The comments screen shows no location line for this kast.
		assertFalse(user.text(), user.text().contains("Location"));
		ListView list = comments.findViewById(R.id.comment_msglist);

		// the server takes comments from verified numbers only
		user.type(R.id.comment_text, "Pizza, surely");
		user.tap(R.id.comment_send);
		user.waitFor("the refusal", () -> "Verify your mobile number to comment".equals(user.toast()));
		user.backOnDialog();   // the wait dialog stays until the back key

		// Verifies this device's number on the server, with country code 91.
		user.api.setVerifiedMobile(AppContext.instance.coreManager.deviceId, "91", "9876543210");
		// No new typing: the text from the refused attempt is still in the field and goes out now.
		user.tap(R.id.comment_send);
		user.waitFor("the first comment", () -> list.getAdapter().getCount() == 1);
		user.type(R.id.comment_text, "   ");
		user.tap(R.id.comment_send);
		user.settle(500);
		// Text made only of spaces counts as empty, so no comment is added and the field still
		// holds the three spaces.
		assertEquals("nothing sent, the field kept", "   ", comments.commentText.getText().toString());
		user.type(R.id.comment_text, "Pasta for me");
		user.tap(R.id.comment_send);
		user.waitFor("the second comment", () -> list.getAdapter().getCount() == 2);
		// The count line reads "2 comments" followed by a line break in the screen text.
		assertTrue(user.text(), user.text().contains("2 comments\n"));
		// A height above zero shows that the list has been laid out and is not collapsed.
		assertTrue(list.getHeight() > 0);
		// The server holds the poll's comments in posting order; the refused and blank attempts
		// are absent.
		assertEquals("[Pizza, surely, Pasta for me]", user.api.commentsOn(poll).toString());
	}
}
