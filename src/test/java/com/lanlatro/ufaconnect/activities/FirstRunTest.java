package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import app.dialogs.IntroFormDialog;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.JsBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A new user's first run from the launcher, against the stand-ins of both servers. */
@RunWith(FreshStart.class)
public class FirstRunTest {
	@Rule
	public final UserPath user = new UserPath();
	private long townHall, market;

	@Before
	public void start() throws Exception {
		townHall = user.api.addChannel("UFAC", "townhall", "Town Hall", "Meetings");
		market = user.api.addChannel("UFAC", "market", "Market Square", "Stalls");
	}

	@Test
	public void theLinkAndTheIntroSearchSubscribeAndTheNextStartOpensHome() throws Exception {
		// Started from a subscribe link: the intro's Done searches for the linked channel.
		Intent start = user.app.getPackageManager().getLaunchIntentForPackage(user.app.getPackageName());
		user.open(start.setAction(Intent.ACTION_VIEW).setData(Uri.parse(user.api.url() + "subscribe/market")));
		user.next(FirstScreenIntroHelp.class);
		user.tap(R.id.a_fsih_done);
		user.next(SearchActivity.class);
		openSubscribePage("Market Square");
		user.tap("Subscribe");
		endsOnHome("Market Square", market);

		// The intro's own search, on the next start; Town Hall asks its subscribers to introduce themselves.
		user.api.setIntro(townHall, "Your flat number?", 0);
		user.launch();
		user.next(FirstScreenIntroHelp.class);
		user.tap(R.id.a_fsih_done);
		user.next(SearchActivity.class);
		search("zzz");
		user.waitFor("no results", () -> !user.text().contains("Market Square") && !user.text().contains("Town Hall"));
		search("town");
		user.waitFor("Town Hall alone", () -> user.text().contains("Town Hall") && !user.text().contains("Market Square"));
		openSubscribePage("Town Hall");
		user.tap("Subscribe");
		assertTrue(user.text(), user.text().contains("Your flat number?"));
		user.tap("OK");
		assertEquals("Please enter an answer", user.toast());
		assertEquals(0, user.api.subscriberCount(townHall));
		user.tap("Subscribe");
		user.type("Flat 4");
		user.tap("OK");
		endsOnHome("Town Hall", townHall);
		user.waitFor("the answer at the server", () -> "Flat 4".equals(user.xmpp.router().intro(AppContext.instance.coreManager.deviceId, townHall)));

		user.launch();
		user.next(HomeActivity.class);
		user.waitFor("both channels on home", () -> user.text().contains("Town Hall") && user.text().contains("Market Square"));
		user.longTapItem(R.id.fsc_subchnlList, "UFAC");
		user.next(ChannelViewActivity.class);
		assertTrue(user.text(), user.text().contains("@ufac"));
		user.back();
		user.type(R.id.home_search_txt, "town");
		user.tap(R.id.home_search_btn);
		user.waitFor("Town Hall alone on home", () -> user.text().contains("Town Hall") && !user.text().contains("Market Square"));
		user.tap(R.id.clearBtn);
		assertEquals(View.GONE, user.current().findViewById(R.id.home_search_view).getVisibility());
		user.waitFor("both channels on home again", () -> user.text().contains("Town Hall") && user.text().contains("Market Square"));
	}

	@Test
	public void aChosenRoleLeadsToThePendingScreenWhileApprovalIsAwaited() throws Exception {
		user.api.addRole("UFAC", 7, "Residents", 71, "Tenant", 0);
		user.api.addRole("UFAC", 7, "Residents", 72, "Owner", 0);
		user.api.setApprovalRequired("UFAC", true);
		user.launch();
		user.next(FirstScreenIntroHelp.class);
		user.tap(R.id.a_fsih_done);
		user.next(UserAppRoleChooserActivity.class);
		user.tap("Owner");
		user.tap(R.id.a_role_next);
		user.next(PendingActivity.class);
		assertEquals("Owner", user.api.role(AppContext.instance.coreManager.deviceId));
	}

	@Test
	public void anIntroFormIsFetchedOnTheSubscribePageAndItsAnswerSubscribes() throws Exception {
		user.api.setIntro(townHall, "", user.api.addForm(townHall, "About you", "<html><body>Your flat?</body></html>"));
		for (int i = 1; i <= 11; i++) {
			user.api.postKast(townHall, null, "Old news " + i, "", "");
		}
		user.launch();
		user.next(FirstScreenIntroHelp.class);
		user.tap(R.id.a_fsih_done);
		user.next(SearchActivity.class);
		search("town");
		townHallsIntroForm().submitFormToServer("<flat>4</flat>");
		endsOnHome("Town Hall", townHall);
		user.waitFor("the answer at the server", () -> "<flat>4</flat>".equals(user.xmpp.router().intro(AppContext.instance.coreManager.deviceId, townHall)));

		// Town Hall lets its new subscribers load its earlier kasts, from its inbox's footer a page at a time
		user.api.setLoadMoreKasts(townHall, true);
		long today = user.api.postKast(townHall, null, "Today's news", "", "");
		user.waitFor("today's kast", () -> new MessageSender(user.app).getLocalKastId(today) != 0);
		user.tap("Town Hall");
		ListView inbox = user.next(HomeActivity.class).findViewById(R.id.fki_kastinobxlist);
		View inList = inbox.getAdapter().getView(inbox.getAdapter().getCount() - 1, null, inbox);
		View outside = user.current().findViewById(R.id.kib_footer_layout);
		for (int kasts : new int[] {11, 12}) {   // today's and the ten latest earlier ones, then the first
			// the list's own footer when the list is longer than the screen, else the one outside it
			View footer = outside.getVisibility() == View.VISIBLE ? outside : inList;
			assertEquals("no footer to tap", View.VISIBLE, footer.getVisibility());
			footer.performClick();
			user.waitFor(kasts + " kasts", () -> inbox.getAdapter().getCount() == kasts + inbox.getFooterViewsCount());
		}
		user.waitFor("the footers gone", () -> "No earlier post".equals(user.toast())
				&& outside.getVisibility() != View.VISIBLE && inList.getVisibility() != View.VISIBLE);
	}

	@Test
	public void anIntroFormPageOpensAFormOfASubscribedChannelInCompose() throws Exception {
		user.api.setChannelType(market, 3, "");
		user.launch();
		user.next(FirstScreenIntroHelp.class);
		user.tap(R.id.a_fsih_done);
		user.next(SearchActivity.class);
		search("market");
		openSubscribePage("Market Square");
		user.tap("Subscribe");
		endsOnHome("Market Square", market);
		long booking = user.api.addForm(market, "Stall booking", "<html><body>Your stall?</body></html>");
		user.waitFor("the market's form", () -> new MessageSender(user.app).getFormIdByName("Stall booking") == booking);

		// Town Hall's intro form links to the market's form
		user.api.setIntro(townHall, "", user.api.addForm(townHall, "About you", "<html><body>Your flat?</body></html>"));
		user.tap(R.id.a_h_search);
		user.next(SearchActivity.class);
		search("town");
		JsBridge introForm = townHallsIntroForm();
		// the form asks for the location; the fix that comes next ends the updates, as no channel tracks the user
		introForm.getAndroidLatLongJson("setLocation", "where");
		user.waitFor("location updates", () -> AppContext.instance.notifier != null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		AppContext.instance.notifier.onLocationChanged(fix);
		user.waitFor("location updates stopped", () -> AppContext.instance.notifier == null);
		introForm.openAndroidForm("@market", "Stall booking");
		Intent compose = user.next(ComposeMessageActivity.class).getIntent();
		assertEquals("@market", compose.getBundleExtra("intentparam").getString("channelHandle"));
	}

	/** Town Hall's subscribe page, Subscribe, and the intro form over it, read: the form page's bridge. */
	private JsBridge townHallsIntroForm() throws InterruptedException {
		openSubscribePage("Town Hall");
		user.waitFor("the intro form", () -> user.text().contains("Subscribe"));
		user.tap("Subscribe");
		IntroFormDialog form = null;
		for (Fragment f : ((SubscribeActivity) user.current()).getSupportFragmentManager().getFragments()) {
			form = f instanceof IntroFormDialog ? (IntroFormDialog) f : form;
		}
		assertNotNull("no intro form over the subscribe page", form);
		user.settle(1500); // the user reads the form
		WebView page = form.getView().findViewById(R.id.webView);
		return (JsBridge) shadowOf(page).getJavascriptInterface("MyHandler");
	}

	@Test
	public void aDeviceBlockedForUseOnAnotherIsWarnedAfterARestartUntilOK() throws Exception {
		user.launch();
		user.next(FirstScreenIntroHelp.class);
		user.tap(R.id.a_fsih_done);
		user.next(SearchActivity.class);
		user.launch();
		user.next(HomeActivity.class);
		user.xmpp.sendLkkast(AppContext.instance.coreManager.xmppUserId, "MULTIPLE_DEVICE_BLOCK",
				new JSONObject().put("info", "In use on another phone").put("devicestatus", 5));
		user.next(PendingActivity.class);
		restart();
		user.next(PendingActivity.class);
		assertTrue(user.text(), user.text().contains("In use on another phone"));
		user.tap("OK");
		restart();
		user.next(HomeActivity.class);
		assertNull(user.dialog());
	}

	/** The app's process starts anew, its state loaded from the database as the application's start does, and the launcher opens. */
	private void restart() {
		AppContext.instance.initCore();
		user.launch();
	}

	private void search(String text) {
		user.type(R.id.asc_searchText, text);
		user.tap(R.id.asc_searchbtn);
	}

	/** Taps the first channel of the results, which must be the given one, and opens its subscribe page. */
	private void openSubscribePage(String channel) throws InterruptedException {
		user.waitFor(channel, () -> user.text().contains(channel));
		user.tap(R.id.sitc1);
		user.next(SubscribeActivity.class);
		assertTrue(user.text(), user.text().contains(channel));
	}

	/** The subscription ends on home, which shows the channel, with no screen started over it, and the server records it. */
	private void endsOnHome(String channel, long id) throws InterruptedException {
		user.next(HomeActivity.class);
		user.settle(1000);
		assertNull("a screen over home", shadowOf(user.app).getNextStartedActivity());
		assertTrue(user.text(), user.text().contains(channel));
		user.waitFor("the subscription at the server", () -> user.api.subscriberCount(id) == 1);
	}
}
