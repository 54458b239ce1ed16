package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.webkit.WebView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.utils.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;

/** From home, as a new user: a store channel (type 8) lists its posts, and a tapped post opens on its own screen. */
@RunWith(FreshStart.class)
public class WebStoreTest extends FromHome {
	@Test
	public void aPostOfTheStoreOpensAndItsShareMenuOpensAndCloses() throws Exception {
		// the server answers the page after the last post without its data array
		user.api.setEmptyPagesWithoutData(true);
		WS_KastActivity post = openPost("Desk lamp", 0);
		user.settle(1000);
		assertTrue(user.text(), user.current() == post && user.text().contains("Desk lamp"));

		View shareMenu = post.findViewById(R.id.a_kast_sharesubmenu);
		user.menu(R.id.menu_item_share);
		assertEquals(View.VISIBLE, shareMenu.getVisibility());
		user.menu(R.id.menu_item_share);
		assertNotEquals(View.VISIBLE, shareMenu.getVisibility());
	}

	/** A form post, the camera denied: its page's request for the location asks for no camera, and its scan does not start. */
	@Test
	public void theFormPageOfAPostAsksOnlyForThePermissionItNeeds() throws Exception {
		shadowOf(user.app).denyPermissions(Manifest.permission.CAMERA);
		openPost("Order form", 77);
		WebView page = user.current().findViewById(R.id.webView);
		JsBridge form = (JsBridge) shadowOf(page).getJavascriptInterface("MyHandler");
		// the page asks for the location: the app waits for it, and asks for no camera
		form.getAndroidLatLongJson("onLatitude", "onLongitude");
		user.settle(500);
		assertEquals("Please wait...", user.text());

		form.scanAndroidCode("code", "onCode");
		assertNull(shadowOf(user.app).getNextStartedActivity());
		assertTrue(user.text(), user.text().contains("(Camera)"));
	}

	/** Subscribes a store channel with a post of that title and form, opens the store from home and the post from the store. */
	private WS_KastActivity openPost(String title, long formId) throws Exception {
		long store = subscribed("shop", "Shop", 8);
		user.waitFor("the subscription at the server", () -> user.api.subscriberCount(store) == 1);
		user.api.setKastFlags(store, true, false);
		user.api.postKast(store, null, title, "About the " + title, user.api.url() + "media/lamp.jpg", formId);
		user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "Shop"));
		user.next(WebStoreActivity.class);
		user.waitFor("the post", () -> user.text().contains(title));
		user.tap(title);
		return user.next(WS_KastActivity.class);
	}
}
