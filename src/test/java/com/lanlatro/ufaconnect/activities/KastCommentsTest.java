package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.KastsTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The comments job: from a kast's comments button, comments are posted (an empty one is not) and listed. */
@RunWith(RobolectricTestRunner.class)
public class KastCommentsTest {
	@Rule
	public final UserPath user = new UserPath();

	@Test
	public void commentsArePostedAndListed() throws Exception {
		long channel = KastsTest.subscribedInbox(user);
		long poll = user.api.postPoll(channel, "Pizza or pasta?", "2030-01-01 00:00:00", "Pizza", "Pasta");
		KastsTest.openOnlyKast(user, channel, poll);
		user.tap(R.id.f_mk_commentsbtn);
		KastCommentsActivity comments = user.next(KastCommentsActivity.class);
		ListView list = comments.findViewById(R.id.comment_msglist);

		// the server takes comments from verified numbers only
		user.type(R.id.comment_text, "Pizza, surely");
		user.tap(R.id.comment_send);
		user.waitFor("the refusal", () -> "Verify your mobile number to comment".equals(user.toast()));
		user.backOnDialog();   // the wait dialog stays until the back key

		user.api.setVerifiedMobile(AppContext.instance.coreManager.deviceId, "91", "9876543210");
		user.tap(R.id.comment_send);
		user.waitFor("the first comment", () -> list.getAdapter().getCount() == 1);
		user.type(R.id.comment_text, "   ");
		user.tap(R.id.comment_send);
		user.settle(500);
		assertEquals("nothing sent, the field kept", "   ", comments.commentText.getText().toString());
		user.type(R.id.comment_text, "Pasta for me");
		user.tap(R.id.comment_send);
		user.waitFor("the second comment", () -> list.getAdapter().getCount() == 2);
		assertTrue(user.text(), user.text().contains("2 comments\n"));
		assertTrue(list.getHeight() > 0);

		// a form kast's page opens its comments too
		user.back();
		user.back();
		long form = user.api.addForm(channel, "Survey", "<html><body>Your opinion</body></html>");
		long kast = user.api.postKast(channel, null, "Tell us", "What do you think?", "", form);
		user.waitFor("the form kast", () -> new MessageSender(user.app).getLocalKastId(kast) != 0);
		((HomeActivity) user.current()).showFragment("KastInbox", true, new MessageSender(user.app).getLocalChannelId(channel), "Town Hall", channel, "");
		ListView inbox = user.current().findViewById(R.id.fki_kastinobxlist);
		int row = 0;
		while (!KastsTest.row(inbox, row).startsWith("Tell us")) {
			row++;
		}
		user.touchItem(R.id.fki_kastinobxlist, row);
		user.next(KastActivity.class);
		user.tap(R.id.f_mk_commentsbtn);
		user.next(KastCommentsActivity.class);
		assertTrue(user.text(), user.text().contains("Tell us"));
	}
}
