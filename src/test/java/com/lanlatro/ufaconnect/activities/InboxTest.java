/*
 * Three checks of a channel's inbox reached from home. In the first, plain rows keep their
 * bookmark and delete labels under the visible row until a swipe uncovers one. In the second, a
 * social view type set by the server also applies to rows that arrive while the inbox is open. In
 * the third, the inbox keeps its kasts after the subscription groups dialog is confirmed. Every
 * test subscribes and waits for the server's count before any kast is posted.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A channel's inbox from home, as a new user sees its rows. */
@RunWith(FreshStart.class)
public class InboxTest extends FromHome {
	@Test
	public void inboxRowsShowNoNumberAndTheirActionsOnlyWhenSwiped() throws Exception {
		long hall = channel("townhall", "Town Hall");
		openAndSubscribe("Town Hall");
		user.next(HomeActivity.class);
		// Waiting on the server's count makes sure the kasts below are posted only after the
		// subscription exists.
		user.waitFor("the subscription", () -> user.api.subscriberCount(hall) == 1);
		user.api.postKast(hall, null, "Road closed", "Main street is closed", "");
		user.api.postKast(hall, null, "Fair on Sunday", "Stalls on the square", "");
		user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "Town Hall"));
		user.waitFor("both kasts", () -> user.text().contains("Road closed") && user.text().contains("Fair on Sunday"));
		// (?sm) lets . cross lines and makes ^ and $ match at every line, so this fails if any
		// line of the screen is nothing but digits.
		assertFalse(user.text(), user.text().matches("(?sm).*^\\d+$.*"));
		// The first visible row of the inbox list; the swipe below acts on it.
		View row = ((ListView) user.current().findViewById(R.id.fki_kastinobxlist)).getChildAt(0);
		// Both action labels exist but lie inside the visible part's rectangle, that is, covered
		// by it.
		assertTrue(underRow(row, R.id.ki_bmtitle) && underRow(row, R.id.ki_deletetitle));

		// a finger drags the row 300px to the left and lets go: the row's right action shows
		for (float[] at : new float[][] {{MotionEvent.ACTION_DOWN, 310}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}}) {
			// Every event is at half the row's height: down at x 310, then move and up at x 10,
			// for a 300px drag. Down time and event time are 0, and the last 0 is the meta state.
			row.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) at[0], at[1], row.getHeight() / 2f, 0));
		}
		// Lets the row's slide finish before the rectangles are measured.
		user.settle(300);
		// After the left drag the bookmark label is no longer covered, while the delete label
		// stays under the row.
		assertFalse(underRow(row, R.id.ki_bmtitle));
		assertTrue(underRow(row, R.id.ki_deletetitle));
	}

	@Test
	public void inboxShowsTheSocialRowsThatTheServerSets() throws Exception {
		long club = channel("bookclub", "Book Club");
		// View type 1 is set on the router before subscribing, so the channel already carries it
		// when it arrives.
		user.xmpp.router().setInboxViewType(club, 1);
		openAndSubscribe("Book Club");
		user.next(HomeActivity.class);
		user.waitFor("the subscription", () -> user.api.subscriberCount(club) == 1);
		user.api.postKast(club, null, "May's book", "We read Emma", "");
		user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "Book Club"));
		user.waitFor("the kast", () -> user.text().contains("May's book"));
		// a kast that arrives while the inbox is open joins the same rows
		user.api.postKast(club, null, "June's book", "We read Persuasion", "");
		user.waitFor("the new kast", () -> user.text().contains("June's book"));
		ListView list = user.current().findViewById(R.id.fki_kastinobxlist);
		// Checks the first two children, one per kast; the presence of video_image_container marks
		// the social row layout.
		for (int i = 0; i < 2; i++) {
			assertNotNull("a social row", list.getChildAt(i).findViewById(R.id.video_image_container));
		}
		// kasts with no chat: no chat line (a sender's name and ":") under their body
		assertFalse(user.text(), user.text().matches("(?sm).*^:$.*"));
	}

	/** The channel's subscription groups confirmed from the inbox's menu: the inbox, shown anew, still lists the channel's kasts. */
	@Test
	public void theInboxStillListsItsKastsAfterTheSubscriptionGroupsAreConfirmed() throws Exception {
		long hall = channel("townhall", "Town Hall");
		openAndSubscribe("Town Hall");
		user.next(HomeActivity.class);
		user.waitFor("the subscription", () -> user.api.subscriberCount(hall) == 1);
		// the server hands over the channel's subscription groups
		user.xmpp.sendLkkast(AppContext.instance.coreManager.xmppUserId, "SUB_FILTER_MASTER", new JSONObject().put("channelid", hall)
				.put("filters", new JSONArray().put(new JSONObject().put("filterid", 5).put("filtername", "Roads").put("selectionstatus", 1)).toString()));
		user.api.postKast(hall, null, "Road closed", "Main street is closed", "");
		user.api.postKast(hall, null, "Fair on Sunday", "Stalls on the square", "");
		user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "Town Hall"));
		user.waitFor("both kasts", () -> user.text().contains("Road closed") && user.text().contains("Fair on Sunday"));
		// The dialog reads its groups from the local store, so the menu is opened only once the
		// message has been saved.
		user.waitFor("the groups", () -> !new MessageSender(user.app).getSubscriptions(hall).isEmpty());
		user.menu(R.id.action_subscription);
		user.waitFor("the groups' dialog", () -> user.dialog() != null && user.text().contains("Roads"));
		user.tap("OK");
		// Half a second for the inbox to be shown again after the dialog closes.
		user.settle(500);
		assertTrue(user.text(), user.text().contains("Road closed") && user.text().contains("Fair on Sunday"));
	}

	/** Whether the row's view with that id lies under its visible part, which covers it. */
	private static boolean underRow(View row, int id) {
		Rect shown = new Rect();
		Rect label = new Rect();
		row.findViewById(R.id.ki_visiblerow).getGlobalVisibleRect(shown);
		row.findViewById(id).getGlobalVisibleRect(label);
		return !label.isEmpty() && shown.contains(label);
	}
}
