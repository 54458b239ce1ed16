/*
 * One test walks the forms flow through the UserPath rule. The server publishes a form script and
 * a form for a subscribed channel, and the test waits for both to arrive. It then opens the
 * channel's form gallery in HomeActivity, submits through the page's JavaScript interface, and
 * counts the rows of the submitted tab. A second form checks the gallery's list view and that each
 * title opens its own page in ComposeMessageActivity.
 */
package app.kast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.activities.ComposeMessageActivity;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.KastsTest;
import com.lanlatro.ufaconnect.utils.JsBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;

/** The forms job: a channel's form, delivered to the app, is filled in its gallery, submitted, and listed as submitted. */
@RunWith(FreshStart.class)
public class FormGalleryTest {
	@Rule
	public final UserPath user = new UserPath();

	/** The rows of the gallery's submitted-forms tab. */
	private static int submitted(HomeActivity home) {
		// Counts the rows of the first SubmittedFormsFragment found; -1 means no such fragment is
		// attached, which no check below accepts.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof SubmittedFormsFragment) {
				return ((ListView) f.getView().findViewById(R.id.lv_form_list)).getAdapter().getCount();
			}
		}
		return -1;
	}

	@Test
	public void aChannelsFormIsFilledSubmittedAndListed() throws Exception {
		// Published as version 2, the script is expected to be recorded as "2.0".
		user.api.publishJsClient(2, "function initFormAndroid() {}".getBytes(StandardCharsets.UTF_8));
		long channel = KastsTest.subscribedInbox(user, 3);
		// the form page's script, newer on the server, is fetched once and kept for offline use
		user.waitFor("the form script", () -> AppContext.instance.coreManager.jsAvailableOffline);
		assertEquals("2.0", AppContext.instance.coreManager.jsMobileClintVersion);

		MessageSender db = new MessageSender(user.app);
		user.api.addForm(channel, "Survey", "<html><body>Your opinion</body></html>");
		// getFormsByChannel stays null until the channel's forms are stored locally.
		user.waitFor("the form", () -> db.getFormsByChannel(channel) != null);
		HomeActivity home = (HomeActivity) user.current();
		// as the home's channel list opens a form channel (ChannelListFragment2.openChannel, type 3)
		home.showFragment("FormGalleryFrag", true, db.getLocalChannelId(channel), "Town Hall", channel, "News of the hall");
		user.settle(500);
		// Nothing has been submitted yet, so the tab is present and empty.
		assertEquals(0, submitted(home));

		View formView = home.findViewById(R.id.formView);
		assertEquals(View.VISIBLE, formView.getVisibility());
		WebView page = formView.findViewById(R.id.webView);
		// The bridge is the object the page's script reaches as MyHandler; calling it here does
		// what the page would do on submit.
		JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("MyHandler");
		bridge.submitFormToServer("<answer><q1>Yes</q1></answer>");
		// the gallery of a form channel lists it on its own
		user.waitFor("the submitted form listed", () -> submitted(home) == 1);
		// The server got the answer exactly as it was handed over, as the body of the first
		// message posted to the channel.
		assertEquals("<answer><q1>Yes</q1></answer>", user.api.posted(channel).get(0).getString("msgbody"));

		// with a second form the gallery lists both, without the single form's Submit button, and opens either
		user.api.addForm(channel, "Vote", "<html><body>Your vote</body></html>");
		user.waitFor("the second form", () -> db.getFormsByChannel(channel).size() == 2);
		// Opened again so the gallery is built with both forms.
		home.showFragment("FormGalleryFrag", true, db.getLocalChannelId(channel), "Town Hall", channel, "News of the hall");
		user.settle(500);
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof FormListFragment || f instanceof SubmittedFormsFragment) {
				assertFalse(f + " shows a Submit button", f.getView().findViewById(R.id.submitButton).isShown());
			}
		}
		for (String[] form : new String[][] {{"Vote", "Your vote"}, {"Survey", "Your opinion"}}) {
			// Tapping a title must open ComposeMessageActivity with that form's HTML loaded; back
			// returns to the gallery before the next title.
			user.tap(form[0]);
			WebView shown = user.next(ComposeMessageActivity.class).findViewById(R.id.webView);
			assertTrue(form[0], shadowOf(shown).getLastLoadDataWithBaseURL().data.contains(form[1]));
			user.back();
		}
	}
}
