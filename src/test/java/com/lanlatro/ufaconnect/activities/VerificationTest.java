/*
 * Runs the first-run verification screens from the launcher, following what path.api says is
 * required. The first test fills the number screen with the extra Company field and confirms the
 * code in a dialog. It then verifies an e-mail after one refused code and ends by handing the app
 * a GPS location. The second test takes the Firebase phone route chosen by the smsmethod setting
 * and recovers from a wrong code. Each test checks coreManager's flags, the server's user record
 * and the settings list.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The first run's verification steps that the API stand-in asks for, from the launcher. */
@RunWith(FreshStart.class)
public class VerificationTest {
	@Rule
	public final UserPath path = new UserPath();

	/** The number with the profile's extra field, the e-mail (a wrong code once, then the right one), then the location. */
	@Test
	public void mobileWithExtraFieldThenEmailThenLocation() throws Exception {
		path.api.setVerificationsRequired(1, 1, 1);
		path.api.addProfileField(7, "Company", 1, 1);
		path.launch();
		path.next(FirstScreenIntroHelp.class);
		path.tap("Done");
		path.next(MobileVerificaionActivity.class);
		path.type(R.id.a_set_name, "Al Smith");
		path.type(R.id.a_set_mobnumber, "7700900456");
		// The extra field is typed by its label, as it has no fixed id in this test.
		path.type("Company", "Acme");
		path.tap(R.id.submit_mob_register);
		String me = AppContext.instance.coreManager.deviceId;
		// The dialog must be up with its code field before the code is read from path.api for this
		// device.
		path.waitFor("the code dialog", () -> path.dialog() != null && path.dialog().findViewById(R.id.verificationCode) != null);
		path.type(R.id.verificationCode, path.api.verificationCode(me));
		// button1 is the dialog's positive button; the test waits for it to be visible before
		// tapping submit.
		path.waitFor("the submit button", () -> path.dialog().findViewById(android.R.id.button1).getVisibility() == android.view.View.VISIBLE);
		path.tap(path.dialog().getContext().getString(R.string.submit));

		path.next(EmailVerificationActivity.class);
		// The extra value must already be stored locally before the server is checked for it.
		assertEquals("Acme", new MessageSender(path.app).getProfileExtraInfo().get(0).value);
		path.waitFor("the extra field at the server", () -> "Acme".equals(path.api.profileValue(me, 7)));
		path.type("Email", "al@example.org");
		path.tap("Send code");
		path.tap("OK");
		path.waitFor("the code field", () -> path.text().contains("Verify"));
		String code = path.api.emailVerificationCode(me);
		// Cleared so the wait below sees only the toast that this wrong code raises.
		ShadowToast.reset();
		// A certain mismatch: 000000, unless that is the real code, in which case 111111.
		path.type("Code", code.equals("000000") ? "111111" : "000000");
		path.tap("Verify");
		path.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
		assertEquals("The verification code does not match", path.toast());
		assertTrue(path.current() instanceof EmailVerificationActivity);
		path.type("Code", code);
		path.tap("Verify");
		path.next(SettingMapsActivity.class);
		assertTrue(AppContext.instance.coreManager.isEmailVerified);
		assertEquals("al@example.org", AppContext.instance.coreManager.userEmail);
		// No country was picked on this screen and the record shows +971; the e-mail fills the
		// third part.
		assertEquals("the server's record", "Al Smith, +971 7700900456, al@example.org", path.api.user(me));
		// GPS is enabled in the shadow location manager before the location button is tapped.
		shadowOf(path.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		path.tap("Use my current location");
		// the host's part: a fix, as the location provider hands it over
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.5);
		fix.setLongitude(77.25);
		// The location is handed to the app's notifier directly, as a provider callback would hand
		// it.
		AppContext.instance.notifier.onLocationChanged(fix);
		path.next(SearchActivity.class);
		// isLocationVerified is an int flag, 1 once the location is accepted.
		assertEquals(1, AppContext.instance.coreManager.isLocationVerified);
		path.open(new Intent(path.app, SettingListActivity.class));
		assertTrue(path.text(), path.text().contains("Al Smith\n+971 7700900456"));
	}

	/** Phone sign-in (smsmethod other than 1): a wrong Firebase code sends the user back to the number, the right one verifies it. */
	@Test
	public void firebaseCodeWrongOnceThenRight() throws Exception {
		path.api.setVerificationsRequired(0, 0, 1);
		// The value goes into the app settings map keyed by the app's config code, before launch
		// reads it.
		path.api.appSettings(path.app.getString(R.string.config_appcode)).put("smsmethod", 2);
		path.launch();
		path.next(FirstScreenIntroHelp.class);
		path.tap("Done");
		path.next(com.lanlatro.ufaconnect.firebasesignin.FirebaseMobileVerification.class);
		path.type(R.id.a_set_name, "Al Smith");
		path.type(R.id.a_set_mobnumber, "7700900456");
		path.tap(R.id.submit_mob_register);
		path.waitFor("the code field", () -> path.current().findViewById(R.id.a_set_smscode).isShown());
		String code = smsCode();
		ShadowToast.reset();
		path.type(R.id.a_set_smscode, code.equals("000000") ? "111111" : "000000");
		// A wrong Firebase code returns the user to the number field, which is what the wait
		// watches for.
		path.waitFor("the refusal", () -> path.current().findViewById(R.id.a_set_mobnumber).isShown());
		assertEquals("Invalid Code", path.toast());
		// A fresh submit asks for a new code. The wait requires it to differ from the first, so
		// the old log line is not reused.
		path.tap(R.id.submit_mob_register);
		path.waitFor("a new code", () -> !smsCode().equals(code) && path.current().findViewById(R.id.a_set_smscode).isShown());
		path.type(R.id.a_set_smscode, smsCode());
		path.next(SearchActivity.class);
		// isMobileNoVerified is an int flag; the record has no e-mail this time.
		assertEquals(1, AppContext.instance.coreManager.isMobileNoVerified);
		assertEquals("the server's record", "Al Smith, +971 7700900456, ", path.api.user(AppContext.instance.coreManager.deviceId));
		path.open(new Intent(path.app, SettingListActivity.class));
		assertTrue(path.text(), path.text().contains("Al Smith\n+971 7700900456"));
	}

	/** The code that the Firebase stand-in logged where the SMS would go. */
	private static String smsCode() {
		// Reads the log under PhoneAuthProvider; with nothing logged there, logs.get(-1) throws.
		java.util.List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogsForTag("PhoneAuthProvider");
		String line = logs.get(logs.size() - 1).msg;
		// The code is the message's last six characters: a line ending in 482913 returns 482913.
		return line.substring(line.length() - 6);
	}
}
