package com.lanlatro.ufaconnect.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.activities.FirstScreenIntroHelp;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.SettingListActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.stub.IdentityServer;

import net.openid.appauth.AuthorizationManagementActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/** Sign-in with the identity provider (authmethod 1) from the launcher, and sign-out from the settings. */
@RunWith(FreshStart.class)
public class SignInTest {
	private final IdentityServer idp = new IdentityServer("ufac");
	private UserPath path;
	private String cookie;

	@Before
	public void start() throws Exception {
		idp.start(0);
		idp.addUser("ann@example.org", "s3cret", "Ann", "Lee");
		// the host's part: the device trusts the provider and has a browser
		HttpsURLConnection.setDefaultSSLSocketFactory(idp.sslContext().getSocketFactory());
		path = new UserPath();
		PackageInfo browser = new PackageInfo();
		browser.packageName = "org.example.browser";
		browser.signatures = new Signature[] {new Signature("00")};
		shadowOf(path.app.getPackageManager()).installPackage(browser);
		ComponentName page = new ComponentName(browser.packageName, "Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_BROWSABLE);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(path.app.getPackageManager()).addActivityIfNotPresent(page);
		shadowOf(path.app.getPackageManager()).addIntentFilterForActivity(page, web);
	}

	@After
	public void stop() {
		path.stop();
		idp.stop();
	}

	@Test
	public void signInThenSignOut() throws Exception {
		path.api.setVerificationsRequired(1, 0, 0);
		path.api.setAuthMethod(1, new JSONObject().put("tenentName", idp.authority()).put("clientid", "ufac-app")
				.put("redirecturl", "com.lanlatro.ufaconnect://oauth2redirect").put("signingpolicy", "B2C_1_signin")
				.put("passwordresetpolicy", "B2C_1_reset").toString());
		path.launch();
		path.next(FirstScreenIntroHelp.class);
		path.tap("Done");
		path.next(AppAuthView.class);
		// the provider's discovery document fails once: the user is told, and signs in with the next tap
		idp.failNextDiscovery();
		path.tap(path.app.getString(R.string.auth_button));
		path.waitFor("the failure's toast", () -> path.app.getString(R.string.authorization_failed).equals(path.toast()));
		path.tap(path.app.getString(R.string.auth_button));
		path.next(AuthorizationManagementActivity.class);
		Intent browse = shadowOf(path.app).getNextStartedActivity();
		assertEquals("org.example.browser", browse.getPackage());

		// the user signs in on the provider's page: a wrong password once; then the provider asks for a new password
		idp.requirePasswordReset("ann@example.org");
		assertTrue(browser(browse.getData().toString(), "email=ann%40example.org&password=wrong").contains("Wrong e-mail or password"));
		toApp(open(browse.getData().toString(), "email=ann%40example.org&password=s3cret"));
		// the refusal (error 1002) takes the app to the provider's reset page, whose new password signs the user in
		path.next(AppAuthView.class);
		path.next(AuthorizationManagementActivity.class);
		browse = shadowOf(path.app).getNextStartedActivity();
		assertTrue(browse.getData().toString(), browse.getData().toString().contains("p=B2C_1_reset"));
		HttpURLConnection signedIn = open(browse.getData().toString(), "email=ann%40example.org&newpassword=n3w");
		toApp(signedIn);
		assertEquals("[ann@example.org]", idp.signedIn().toString());
		cookie = signedIn.getHeaderField("Set-Cookie").split(";")[0];
		// the code exchanged for the ID token, whose user the API stand-in takes as the device's
		path.next(com.lanlatro.ufaconnect.activities.SearchActivity.class);
		assertEquals("Signed in as ann@example.org", path.toast());
		assertEquals("ann@example.org", AppContext.instance.coreManager.userEmail);
		assertTrue(AppContext.instance.coreManager.isEmailVerified);
		assertTrue(!AppContext.instance.coreManager.appAuthExpTime.isEmpty());
		assertEquals("the server's record", "Ann Lee, + , ann@example.org", path.api.user(AppContext.instance.coreManager.deviceId));

		// the next start ends the first run on home; its settings' sign-out opens the provider's logout page in the browser,
		// forgets the sign-in and closes the app's screens
		path.launch();
		path.next(HomeActivity.class);
		path.tap(R.id.a_h_settings);
		path.next(SettingListActivity.class);
		path.tap(R.id.a_setting_list_signout);
		path.tap(path.app.getString(R.string.yes));
		Intent logout = shadowOf(path.app).getNextStartedActivity();
		assertEquals(302, open(logout.getData().toString(), null).getResponseCode());
		assertTrue(idp.signedIn().isEmpty());
		assertEquals("", AppContext.instance.coreManager.appAuthExpTime);
		path.waitFor("the screens to close", () -> path.current().isFinishing());
		path.next(AppAuthView.class);
		// a signed-out user is asked to sign in again on the next start
		path.launch();
		path.next(AppAuthView.class);
	}

	/** The browser hands the provider's redirect to the app that its address names. */
	private void toApp(HttpURLConnection answer) throws Exception {
		assertEquals(302, answer.getResponseCode());
		Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(answer.getHeaderField("Location"))).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo receiver = path.app.getPackageManager().resolveActivity(redirect, 0);
		path.open(redirect.setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
		path.next(AuthorizationManagementActivity.class);
		path.next(TokenActivity.class);
	}

	/** The browser's request (a POST of the form, or a GET), keeping the provider's cookie. */
	private HttpURLConnection open(String url, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setInstanceFollowRedirects(false);
		if (cookie != null) {
			http.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			try (OutputStream body = http.getOutputStream()) {
				body.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return http;
	}

	private String browser(String url, String form) throws Exception {
		try (InputStream in = open(url, form).getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return all.next();
		}
	}
}
