/*
 * Drives one form kast from a subscribed inbox to its comments screen and checks that the kast's
 * title shows there.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertTrue;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.basecore.KastsTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The comments job from a form kast's page: its comments button opens the kast's comments. */
@RunWith(FreshStart.class)
public class FormKastCommentsTest {
	/**
	 * A fresh path for each test; every step below, from the API calls to the taps, goes through
	 * it.
	 */
	@Rule
	public final UserPath user = new UserPath();

	@Test
	public void aFormKastsPageOpensItsComments() throws Exception {
		long channel = KastsTest.subscribedInbox(user);
		long form = user.api.addForm(channel, "Survey", "<html><body>Your opinion</body></html>");
		// The form id from addForm goes last, which makes this a form kast rather than a plain
		// one.
		KastsTest.openOnlyKast(user, channel, user.api.postKast(channel, null, "Tell us", "What do you think?", "", form));
		user.tap(R.id.f_mk_commentsbtn);
		user.next(KastCommentsActivity.class);
		// The message shows the whole screen text when the title is not there.
		assertTrue(user.text(), user.text().contains("Tell us"));
	}
}
