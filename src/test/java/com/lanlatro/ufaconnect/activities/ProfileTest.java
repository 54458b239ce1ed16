package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.stub.ApiServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile screen, and the mobile verification that its edit button starts. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private ApiServer api;

	@Before
	public void startServer() throws Exception {
		api = new ApiServer(0);
		api.start(0);
	}

	@After
	public void stopServer() {
		api.stop();
	}

	/** A wrong code is refused and changes nothing; the right one stores the number, which the profile then shows. */
	@Test
	public void aNumberVerifiedFromTheProfileIsStoredAndShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String me = Registration.register(app, api);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, fromSettings(app)).setup().get();
		profile.findViewById(R.id.getVerifyNumberBtn).performClick();
		Intent next = shadowOf(profile).getNextStartedActivity();
		assertEquals(MobileVerification.class.getName(), next.getComponent().getClassName());

		MobileVerification verify = Robolectric.buildActivity(MobileVerification.class, next).setup().get();
		((EditText) verify.findViewById(R.id.a_set_name)).setText("Al Smith");
		((EditText) verify.findViewById(R.id.a_set_mobnumber)).setText("7700900456");
		verify.findViewById(R.id.submit_mob_register).performClick();
		Registration.runUntil(() -> verify.viewSwitcher.getCurrentView() == verify.verificationLayout);
		String code = api.verificationCode(me);

		// six digits are sent by themselves (SmsCodeTextWatcher)
		ShadowToast.reset();
		((EditText) verify.findViewById(R.id.a_set_smscode)).setText(code.equals("000000") ? "111111" : "000000");
		Registration.runUntil(() -> ShadowToast.getLatestToast() != null);
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
		assertEquals("The verification code does not match", toast.getText().toString());
		assertEquals(0, AppContext.instance.coreManager.isMobileNoVerified);
		assertFalse(verify.isFinishing());

		((EditText) verify.findViewById(R.id.a_set_smscode)).setText(code);
		Registration.runUntil(verify::isFinishing);
		assertEquals(1, AppContext.instance.coreManager.isMobileNoVerified);
		Cursor stored = new MessageSender(app).getProfileCursor();
		stored.moveToFirst();
		assertEquals("Al Smith", stored.getString(stored.getColumnIndexOrThrow("FullName")));
		assertEquals("7700900456", stored.getString(stored.getColumnIndexOrThrow("MobileNum")));
		stored.close();

		ProfileActivity reopened = Robolectric.buildActivity(ProfileActivity.class, fromSettings(app)).setup().get();
		assertEquals("Al Smith", ((TextView) reopened.findViewById(R.id.username)).getText().toString());
		assertEquals("+7700900456", ((TextView) reopened.findViewById(R.id.usernumber)).getText().toString());
	}

	/** Edited extra fields are stored and sent to the server as message 64; an emptied one stops the save. */
	@Test
	public void editedExtraFieldsAreStoredAndSent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Registration.register(app, api);
		MessageSender db = new MessageSender(app);
		// as the registration answer's "profilecustomfields" are stored (ViewUtils)
		db.saveProfileCustomFields(new JSONArray("[{\"fieldid\":7,\"fieldname\":\"Company\",\"fieldtype\":1,"
				+ "\"mandatory\":1,\"value\":\"Acme\"}]"));
		SettingProfileActivity screen = Robolectric.buildActivity(SettingProfileActivity.class).setup().get();
		screen.findViewById(R.id.a_setting_profile_extra).performClick();
		EditText company = (EditText) screen.editFields.get(0);
		assertEquals("Acme", company.getText().toString());

		company.setText("");
		screen.findViewById(R.id.a_setting_profile_extra_save).performClick();
		assertEquals("Invalid", company.getError().toString());
		assertEquals("Acme", db.getProfileExtraInfo().get(0).value);

		company.setText("Acme Ltd");
		screen.findViewById(R.id.a_setting_profile_extra_save).performClick();
		assertEquals("Acme Ltd", db.getProfileExtraInfo().get(0).value);
		Cursor queued = db.getPendingAcks();
		queued.moveToLast();
		assertEquals(64, queued.getInt(queued.getColumnIndexOrThrow("AckType")));
		String xml = queued.getString(queued.getColumnIndexOrThrow("Content"));
		queued.close();
		assertEquals("[{\"field_id\":7,\"field_value\":\"Acme Ltd\"}]",
				xml.substring(xml.indexOf("<fields>") + 8, xml.indexOf("</fields>")));
	}

	/** As the settings list opens the profile (SettingListItemClickListener). */
	private static Intent fromSettings(Application app) {
		return new Intent(app, ProfileActivity.class).putExtra("FROM", ProfileActivity.ProfileSection.Settings.toString());
	}
}
