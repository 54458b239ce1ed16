/*
 * Checks a poll end to end. A two-option poll is posted to a subscribed channel and opened as the
 * only kast. It must show its question with no third option and no results. After a tap on
 * "Pizza", the server counts one vote and the result bars appear. A later tap on "Pasta" must add
 * nothing.
 */
package app.kast.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.core.basecore.KastsTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The polls job: a poll posted to a subscribed channel opens from the inbox, takes the reader's vote and shows the results. */
@RunWith(FreshStart.class)
public class PollsTest {
	@Rule
	public final UserPath user = new UserPath();

	@Test
	public void aPollOpensFromTheInboxAndTakesAVote() throws Exception {
		long channel = KastsTest.subscribedInbox(user);
		long poll = user.api.postPoll(channel, "Pizza or pasta?", "2030-01-01 00:00:00", "Pizza", "Pasta");
		KastActivity screen = KastsTest.openOnlyKast(user, channel, poll);
		assertEquals("Pizza or pasta?", ((TextView) screen.findViewById(R.id.f_poll_Question)).getText().toString());
		// Only two options were posted, so the third option row stays hidden, and results stay
		// hidden until a vote is cast.
		assertEquals(View.GONE, screen.findViewById(R.id.f_poll_option3).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.f_poll_result1).getVisibility());

		user.tap("Pizza");
		user.waitFor("the vote", () -> user.api.votes(poll, 1) == 1
				&& screen.findViewById(R.id.f_poll_result1).getVisibility() == View.VISIBLE);
		// With one vote out of one in all, option 1 reads 100 and option 2 reads 0.
		assertEquals(100, ((ProgressBar) screen.findViewById(R.id.f_poll_result1)).getProgress());
		assertEquals(0, ((ProgressBar) screen.findViewById(R.id.f_poll_result2)).getProgress());
		user.tap("Pasta");   // voted: the options take no more votes
		user.settle(500);
		assertEquals(0, user.api.votes(poll, 2));
	}
}
