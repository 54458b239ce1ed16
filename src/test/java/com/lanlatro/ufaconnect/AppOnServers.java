/*
 * Sets up an app that has registered and connected, for one test. It starts local XMPP and API
 * servers joined to each other and commits the API's URL to the app's default preferences. It then
 * registers through the app's core manager, loads the settings and connects the chat. Each step
 * needs the one before: registration waits on the looper until its listener answers, and the
 * connection is made only after the settings are loaded. stop() undoes all of it: first the app's
 * connection, then the API server, then the XMPP server.
 */
package com.lanlatro.ufaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.kast.core.net.request.ServerRequest;

import com.lanlatro.ufaconnect.core.ChatConnection;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.core.basecore.XmppMessageService;
import com.lanlatro.ufaconnect.stub.ApiServer;
import com.lanlatro.ufaconnect.stub.XmppServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For tests: the app (the manifest's LKApp under Robolectric) registered with the stand-ins of its
 * HTTP API and XMPP servers and connected to XMPP, as the launcher leaves it; the API stand-in's
 * kasts are delivered over XMPP.
 */
public class AppOnServers {
	public final XmppServer xmpp = new XmppServer("localhost");
	public final ApiServer api;
	public final Application app = RuntimeEnvironment.getApplication();
	public final ViewUtils session;

	public AppOnServers() throws Exception {
		api = serve(xmpp);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ServerRequest.PREF_SERVER_URL, api.url()).commit();
		session = AppContext.instance.coreManager;
		// The listener writes here and runUntil polls it. If registration failed, the assert shows
		// the error message; if no answer came within 5 seconds, it shows [].
		List<String> result = new ArrayList<>();
		session.registerApp(new ViewUtils.RegistrationListener() {
			@Override
			public void onSuccess() {
				result.add("registered");
			}

			@Override
			public void onError(String msg) {
				result.add(msg);
			}
		});
		runUntil(() -> !result.isEmpty());
		assertEquals("[registered]", result.toString());
		session.loadSettingsFromDb();
		assertTrue(ChatConnection.getInstance(app).connectAndSync());
	}

	/**
	 * Starts both stand-ins on free loopback ports and joins them as the app's two servers are joined:
	 * logins, subscriptions, forms, profile fields, kasts, payment outcomes and cabinet zips.
	 */
	public static ApiServer serve(XmppServer xmpp) throws java.io.IOException {
		// XMPP starts first, on port 0 so the system picks a free one; its port is known only
		// after start and is handed to the API server.
		xmpp.start(0);
		ApiServer api = new ApiServer(xmpp.domain(), xmpp.port());
		api.start(0);
		// From here on, the XMPP server asks the API server about logins, devices, subscriptions,
		// forms, earlier kasts, unsubscriptions and profile fields, so both share one set of
		// accounts and channels.
		xmpp.setLoginCheck(api::checkXmppLogin);
		xmpp.setDeviceLookup(api::deviceOfXmppUser);
		xmpp.setSubscriptionHandler(api::approveSubscription);
		xmpp.setFormLookup(api::form);
		xmpp.setKastLookup(api::earlierKasts);
		xmpp.setUnsubscriptionHandler(api::unsubscribe);
		xmpp.setProfileFieldsHandler(api::saveProfileFields);
		// This is the other direction. A kast posted to the API goes out over XMPP to its
		// recipients, and a payment status goes to its one recipient as a PAYMENT_STATUS lkkast.
		api.setEventListener(new ApiServer.EventListener() {
			@Override
			public void onKastPosted(JSONObject kast, List<String> recipients) {
				xmpp.deliverKast(kast, recipients);
			}

			@Override
			public void onPaymentStatus(JSONObject status, String recipient) {
				xmpp.sendLkkast(recipient, "PAYMENT_STATUS", status);
			}
		});
		xmpp.router().setMediaPublisher(zip -> api.publishMedia("cabinet.zip", "application/zip", zip));
		return api;
	}

	public void stop() {
		if (XmppMessageService.connection != null) {
			XmppMessageService.connection.disconnect();
			XmppMessageService.connection = null;
		}
		api.stop();
		xmpp.stop();
	}

	/** Runs the main looper, its clock keeping pace, until the condition holds or 5 seconds have passed. */
	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		// At most 200 passes of 25 ms real sleep plus 25 ms of looper clock, about 5 seconds in
		// all. It returns quietly when the time runs out, leaving the caller to check.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	/** Registers another device of the app with the API, as ServerRequest posts AppRegistration; returns its answer's data. */
	public JSONObject registerDevice(String device) throws Exception {
		// Uses the running app's appCode. The answer's data holds the webuserid and webpwd that
		// post() takes as its registration.
		JSONObject param = new JSONObject().put("device", device).put("devicetype", 3).put("appcode", session.appCode);
		return post("AppRegistration", param, null).getJSONObject("data");
	}

	/** Posts a command as ServerRequest does, with the web credentials of a registration answer (or none). */
	public JSONObject post(String command, JSONObject param, JSONObject registration) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(api.url()).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		// With a registration, HTTP Basic auth carries webuserid and webpwd joined by a colon,
		// UTF-8 and Base64 encoded.
		if (registration != null) {
			String pair = registration.getString("webuserid") + ":" + registration.getString("webpwd");
			http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
		}
		try (OutputStream out = http.getOutputStream()) {
			out.write(new JSONObject().put("_mob_command", command).put("MobParam", param).toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// getInputStream throws on an HTTP error status, so a failing command ends the test with
		// an IOException rather than returning a body.
		try (InputStream in = http.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
		}
		return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
	}
}
