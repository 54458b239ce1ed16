/*
 * Drives the profile screen the way a user does: a number verification through the SMS code
 * screen, then an edit of the profile's extra field and photo. Each result is checked on the
 * screen, in the app's stored state and in path.api's record of the user. The askNumberCode helper
 * is public and static, so other tests can reach the code step the same way. Gallery answers the
 * media-store query that the photo pick leads to, and points it at a PNG the test writes to the
 * cache. UserPath, a JUnit rule, holds the app, the API records and the screen steps that every
 * call goes through.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import app.feed.CountryCode;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The profile from the settings: the name and number (with its dial code) verified from it, then the extra field and the photo edited; each reaches the servers and shows again. */
@RunWith(FreshStart.class)
public class ProfileTest {
	@Rule
	public final UserPath path = new UserPath();

	@Test
	public void nameNumberAndExtraFieldEditedFromTheProfile() throws Exception {
		// Field id 7 is the key that path.api.profileValue(me, 7) reads back at the end of the
		// test.
		path.api.addProfileField(7, "Company", 0, 1);
		path.launch();
		path.next(FirstScreenIntroHelp.class);
		path.tap("Done");
		path.next(SearchActivity.class);
		// The device id keys every server-side lookup below: user, profileValue and profilePhoto.
		String me = AppContext.instance.coreManager.deviceId;
		// the settings, as the home screen's settings button opens them
		path.open(new Intent(path.app, SettingListActivity.class));
		path.tap(R.id.a_setting_list_profile);
		path.next(ProfileActivity.class);
		String code = askNumberCode(path);
		// This is always a mismatch: if the real code is 000000 it types 111111, otherwise 000000,
		// so the refusal comes whatever code was sent.
		path.type(R.id.a_set_smscode, code.equals("000000") ? "111111" : "000000");
		path.waitFor("the refusal", () -> "The verification code does not match".equals(path.toast()));
		// Typing the right code, with no tap on a submit button, is what takes the user back to
		// the profile.
		path.type(R.id.a_set_smscode, code);
		path.next(ProfileActivity.class);
		path.back();
		// United Kingdom, chosen in askNumberCode, is what puts +44 before the number in the
		// settings list.
		assertTrue(path.text(), path.text().contains("Al Smith\n+44 7700900456"));
		path.tap(R.id.a_setting_list_profile);
		path.next(ProfileActivity.class);
		assertTrue(path.text(), path.text().contains("Al Smith\n+44 7700900456"));
		// The trailing comma and space stand for the e-mail part, which this path never sets.
		assertEquals("the server's record", "Al Smith, +44 7700900456, ", path.api.user(me));

		path.tap(R.id.edit_btn);
		// The extra field added above is the only one, so index 0 is the Company field.
		EditText company = ((ProfileActivity) path.current()).editFields.get(0);
		company.setText("");
		// The photo button acts as save here: with the field emptied, tapping it sets the field's
		// error instead of sending.
		path.tap(R.id.a_setting_profile_setphoto);
		assertEquals("Invalid", company.getError().toString());
		company.setText("Acme Ltd");
		// a photo from the gallery (the host's part: the picker answers with an image that the media store knows)
		path.tap(R.id.imgContainer);
		path.tap("Choose from gallery");
		// The gallery choice starts a pick intent, taken from the shadow application instead of
		// being answered by a picker.
		Intent pick = shadowOf(path.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(path.app.getCacheDir(), "me.png");
		try (OutputStream out = new FileOutputStream(photo)) {
			// An 8 by 8 PNG is enough for the app to decode and upload.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ProviderInfo media = new ProviderInfo();
		media.authority = "media";
		Robolectric.buildContentProvider(Gallery.class).create(media).get().path = photo.getPath();
		// The result goes straight to the current activity as its answer to the pick intent.
		shadowOf(path.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		path.tap(R.id.a_setting_profile_setphoto);
		// The upload runs asynchronously, so the wait polls the server until both the field value
		// and a photo URL are there.
		path.waitFor("the field and the photo on the server", () -> "Acme Ltd".equals(path.api.profileValue(me, 7))
				&& !path.api.profilePhoto(me).isEmpty());
		path.back();
		path.tap(R.id.a_setting_list_profile);
		path.next(ProfileActivity.class);
		assertTrue(path.text(), path.text().contains("Company") && path.text().contains("Acme Ltd"));
		assertTrue(path.current().findViewById(R.id.image_player).isShown());
		// The app's stored photo URL must match the one the server holds, so a reopened profile
		// shows the uploaded picture.
		assertEquals(path.api.profilePhoto(me), AppContext.instance.coreManager.profilePhotoUrl);
	}

	/** On the profile, the number's verification asked for with a name and a number; returns the code sent, once its field shows. */
	public static String askNumberCode(UserPath path) throws InterruptedException {
		String me = AppContext.instance.coreManager.deviceId;
		path.tap(R.id.getVerifyNumberBtn);
		path.next(MobileVerification.class);
		// the host has no Google Play services: the SMS retriever says so, and the user goes on
		path.tap("OK");
		// The country spinner sets the dial code. The loop keeps the last item named United
		// Kingdom and leaves the default selection if none matches.
		Spinner country = path.current().findViewById(R.id.a_set_countrycode);
		for (int i = 0; i < country.getCount(); i++) {
			if (((CountryCode) country.getItemAtPosition(i)).name.equals("United Kingdom")) {
				country.setSelection(i);
			}
		}
		path.type(R.id.a_set_name, "Al Smith");
		path.type(R.id.a_set_mobnumber, "7700900456");
		path.tap(R.id.submit_mob_register);
		// Both the code at the server and its field on screen are awaited, so the returned code is
		// never null.
		path.waitFor("the code field", () -> path.api.verificationCode(me) != null && path.current().findViewById(R.id.a_set_smscode).isShown());
		return path.api.verificationCode(me);
	}

	/** The media store's part of the gallery: where the picked image lies. */
	public static class Gallery extends ContentProvider {
		/**
		 * Filled in by the test after the provider is built; query returns it whatever URI is
		 * asked for.
		 */
		String path;

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// One row with the DATA column, which holds the file path of the picked image.
			MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			rows.addRow(new Object[] {path});
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
