package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile from the settings: the number (with the name) verified from it, then the extra field edited; both reach the servers and show again. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private UserPath path;

	@Before
	public void start() throws Exception {
		path = new UserPath();
	}

	@After
	public void stop() {
		path.stop();
	}

	@Test
	public void nameNumberAndExtraFieldEditedFromTheProfile() throws Exception {
		path.api.addProfileField(7, "Company", 0, 1);
		path.launch();
		path.next(FirstScreenIntroHelp.class);
		path.tap("Done");
		path.next(SearchActivity.class);
		String me = AppContext.instance.coreManager.deviceId;
		// the settings, as the home screen's settings button opens them
		path.open(new Intent(path.app, SettingListActivity.class));
		path.tap(R.id.a_setting_list_profile);
		path.next(ProfileActivity.class);
		path.tap(R.id.getVerifyNumberBtn);
		path.next(MobileVerification.class);
		// the host has no Google Play services: the SMS retriever says so, and the user goes on
		path.tap("OK");
		path.type(R.id.a_set_name, "Al Smith");
		path.type(R.id.a_set_mobnumber, "7700900456");
		path.tap(R.id.submit_mob_register);
		path.waitFor("the code field", () -> path.api.verificationCode(me) != null && path.current().findViewById(R.id.a_set_smscode).isShown());
		String code = path.api.verificationCode(me);
		path.type(R.id.a_set_smscode, code.equals("000000") ? "111111" : "000000");
		path.waitFor("the refusal", () -> "The verification code does not match".equals(path.toast()));
		path.type(R.id.a_set_smscode, code);
		path.next(ProfileActivity.class);
		path.back();
		path.tap(R.id.a_setting_list_profile);
		path.next(ProfileActivity.class);
		assertTrue(path.text(), path.text().contains("Al Smith\n+7700900456"));

		path.tap(R.id.edit_btn);
		EditText company = ((ProfileActivity) path.current()).editFields.get(0);
		company.setText("");
		path.tap(R.id.a_setting_profile_setphoto);
		assertEquals("Invalid", company.getError().toString());
		company.setText("Acme Ltd");
		path.tap(R.id.a_setting_profile_setphoto);
		path.waitFor("the field on the server", () -> "Acme Ltd".equals(path.api.profileValue(me, 7)));
		path.back();
		path.tap(R.id.a_setting_list_profile);
		path.next(ProfileActivity.class);
		assertTrue(path.text(), path.text().contains("Company") && path.text().contains("Acme Ltd"));
	}
}
