/*
 * Each test builds fresh servers and a fresh app through AppOnServers, then posts a kast carrying
 * a form to a channel the app's device subscribes. It opens the kast in KastActivity as the inbox
 * would, and plays the form page by calling the JsBridge registered on its WebView.
 * AppOnServers.runUntil drives the app until a condition holds. The server's formSubmissions list
 * is then checked for the answer and its key, and in two tests for the location.
 */
package app.kast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.AppOnServers;
import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.JsBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The forms job: the answer to a kast's form, handed over by the form page, reaches the API server. */
@RunWith(FreshStart.class)
public class FormsTest {
	private AppOnServers servers;
	private MessageSender db;
	/**
	 * Set by postFormKast and read by kastScreen, so postFormKast must run first.
	 */
	private long channel;

	@Before
	public void start() throws Exception {
		servers = new AppOnServers();
		// Reads the app's local store and maps server ids to local ones.
		db = new MessageSender(servers.app);
	}

	@After
	public void stop() {
		// Stopped after each test so nothing carries over.
		servers.stop();
	}

	@Test
	public void theFormPagesAnswerIsRecordedByTheServer() throws Exception {
		long kast = postFormKast("Survey", "Tell us what you think");

		Intent open = kastScreen(kast);
		WebView page = Robolectric.buildActivity(KastActivity.class, open).setup().get().findViewById(R.id.webView);
		// The second argument is the form key, which the server stores as formkey.
		formPage(page).submitFormToServer("<answer><q1>Yes</q1></answer>", "key-1");
		// Waits for both the toast and the stored answer, since either can come first.
		AppOnServers.runUntil(() -> ShadowToast.getLatestToast() != null
				&& servers.api.formSubmissions(kast).length() == 1);

		JSONArray answers = servers.api.formSubmissions(kast);
		assertEquals(1, answers.length());
		assertEquals("<answer><q1>Yes</q1></answer>", answers.getJSONObject(0).getString("formdata"));
		assertEquals("key-1", answers.getJSONObject(0).getString("formkey"));
		// The toast uses its own view, so its text is read from toast_msg.
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
		assertEquals("Your answer has been sent", toast.getText().toString());

		// opened again, the answered form is read only
		KastActivity again = Robolectric.buildActivity(KastActivity.class, open).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.formControls).getVisibility());
	}

	/** A form page that asks for the location through two callbacks: the answer carries the device's location. */
	@Test
	public void theLocationThePageAskedForGoesWithTheAnswer() throws Exception {
		long kast = postFormKast("Where are you", "Tell us where you are");
		// the user lets the app use the location, and the device knows where it is
		shadowOf(servers.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The notifier is started by hand, and the fix is handed straight to it, with no real
		// provider involved.
		AppContext.instance.startNotifier();
		AppContext.instance.notifier.onLocationChanged(fix(12.5, 77.25));

		WebView page = Robolectric.buildActivity(KastActivity.class, kastScreen(kast)).setup().get().findViewById(R.id.webView);
		// The arguments are the names of the page's callbacks; the app answers by loading a
		// javascript: URL that calls onLatitude with the position.
		formPage(page).getAndroidLatLongJson("onLatitude", "onLongitude");
		AppOnServers.runUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:onLatitude("));
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("12.5"));
		formPage(page).submitFormToServer("<answer><q1>Yes</q1></answer>", "key-1");
		AppOnServers.runUntil(() -> servers.api.formSubmissions(kast).length() == 1);

		JSONObject answer = servers.api.formSubmissions(kast).getJSONObject(0);
		// Latitude and longitude are stored as strings, here 12.5 and 77.25 from the fix above.
		assertEquals("12.5", answer.getString("lat"));
		assertEquals("77.25", answer.getString("long"));
	}

	/** A form page that needs the location before it is sent: the fix that comes next goes with the answer. */
	@Test
	public void theLocationThatArrivesAfterThePageRequiredItGoesWithTheAnswer() throws Exception {
		long kast = postFormKast("Where are you", "Tell us where you are");
		shadowOf(servers.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		WebView page = Robolectric.buildActivity(KastActivity.class, kastScreen(kast)).setup().get().findViewById(R.id.webView);
		formPage(page).locationRequired();
		// This test does not start the notifier itself; it waits until the app has one after the
		// page's request.
		AppOnServers.runUntil(() -> AppContext.instance.notifier != null);
		// the host's part: a fix, as the location provider hands it over
		AppContext.instance.notifier.onLocationChanged(fix(51.5, -0.125));
		// with the location got, the app has the page check and send its answer
		AppOnServers.runUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:submitFormValidations("));
		formPage(page).submitFormToServer("<answer><q1>No</q1></answer>", "key-2");
		AppOnServers.runUntil(() -> servers.api.formSubmissions(kast).length() == 1);

		JSONObject answer = servers.api.formSubmissions(kast).getJSONObject(0);
		assertEquals("51.5", answer.getString("lat"));
		// The negative longitude, -0.125, arrives with its sign.
		assertEquals("-0.125", answer.getString("long"));
	}

	/** Posts a kast with form 77 to Town Hall, which the app's device subscribes, and waits until the app has it. */
	private long postFormKast(String title, String text) throws Exception {
		// A second device, UFACauthor-1, is registered and subscribed so that the kast has an
		// author other than the app's device.
		channel = servers.api.addChannel(servers.session.appCode, "townhall", "Town Hall", "News of the hall");
		servers.api.subscribe(servers.session.deviceId, channel);
		JSONObject author = servers.registerDevice("UFACauthor-1");
		servers.api.subscribe("UFACauthor-1", channel);
		JSONObject posted = servers.post("ContentSendContentMessage", new JSONObject().put("channelid", channel)
				.put("msgtitle", title).put("msgbody", text).put("formid", 77), author);
		long kast = posted.getLong("kastid");
		// getLocalKastId gives 0 until the app has stored the kast.
		AppOnServers.runUntil(() -> db.getLocalKastId(kast) != 0);
		return kast;
	}

	/** The kast screen as the inbox opens it. */
	private Intent kastScreen(long kast) {
		// Local ids, not server ids, go into the intent, along with requestFrom set to Inbox.
		return new Intent(servers.app, KastActivity.class).putExtra("requestFrom", "Inbox")
				.putExtra("kastID", db.getLocalKastId(kast)).putExtra("channelID", db.getLocalChannelId(channel));
	}

	private static JsBridge formPage(WebView page) {
		// MyHandler is the name under which the page's script reaches the bridge.
		return (JsBridge) shadowOf(page).getJavascriptInterface("MyHandler");
	}

	private static Location fix(double latitude, double longitude) {
		// Only latitude and longitude are set, which is all the answers are checked for.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		return fix;
	}
}
