package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.kast.core.net.request.ServerRequest;

import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.stub.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the screens' tests share: the app registered with the HTTP API stand-in, and waiting for its answers. */
final class Registration {

	/** Registers as the launcher has the app do (Flashscreen.onSuccess) and returns the device id. */
	static String register(Application app, ApiServer api) throws InterruptedException {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ServerRequest.PREF_SERVER_URL, api.url()).commit();
		ViewUtils session = AppContext.instance.coreManager;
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
		return session.deviceId;
	}

	/** Runs the main looper, where server answers arrive, until the condition holds or 5 seconds have passed. */
	static void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Registration() {
	}
}
