/*
 * Walks a shopping bag from a kast page's script bridge, through the Transactions setting, to the
 * gateway page. It also checks the item arithmetic in the local store. openShopKast turns payments
 * on, subscribes to a shop channel and opens a kast with form 78. It also sets the shared db,
 * which both tests read afterwards. pay taps Pay and posts the gateway's fields to its pay URL
 * itself. It then reports the finished page to the gateway's WebView client, so that the app reads
 * the outcome as it would after a page load.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.JsBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The payments job: an item put in the bag on a kast that sells is paid on the gateway page of the API stand-in. */
@RunWith(FreshStart.class)
public class PaymentsTest {
	@Rule
	public final UserPath path = new UserPath();
	/**
	 * Set by openShopKast and null until then, so every test calls openShopKast first.
	 */
	private MessageSender db;

	@Test
	public void bagFromAKastIsPaidOnlyWhenTheGatewayTakesIt() throws Exception {
		// the kast opened as the inbox opens it; its page's script puts three shirts in the bag
		JsBridge bridge = openShopKast("T-shirts", "Hall T-shirts, 12.70 each");
		// Three at 12.70 USD make 38.10 in all. The next call's EUR does not match the open bag's
		// USD, so it is refused.
		bridge.addToShoppingBag("TEE", "Hall T-shirt", "3", "12.70", "USD");
		bridge.addToShoppingBag("CAP", "Hall cap", "1", "5", "EUR");
		assertEquals("the open bag takes its own currency only", "Cannot add Different Currency", path.toast());
		path.waitFor("the bag button", () -> path.current().findViewById(R.id.a_kast_bagbtn).isShown());
		path.back();

		// Opens settings directly instead of going through home's menu.
		path.open(new Intent(path.app, SettingListActivity.class));
		android.widget.ListAdapter rows = ((android.widget.ListView) path.current().findViewById(R.id.a_setting_list_items)).getAdapter();
		int transactions = 0;
		// Finds the Transactions row by its name, so the test does not depend on where the row
		// sits in the list.
		while (!"Transactions".equals(((app.feed.Tag) rows.getItem(transactions)).name)) {
			transactions++;
		}
		path.tapItem(R.id.a_setting_list_items, transactions);
		path.next(PaymentTransactionActivity.class);
		String bag = path.text();
		assertTrue(bag, bag.contains("Quantity: 3") && bag.contains("Total: 38.10 USD"));
		assertEquals("the bag's total as its items' totals read", "38.10 USD", ((android.widget.TextView) path.current().findViewById(R.id.tp_amount)).getText().toString());

		// The server does not yet mark payments paid, so its record for this first attempt reads
		// unpaid and the app reports failure.
		assertEquals("the server's record", "38.10 USD unpaid", path.api.payment(pay()));
		assertEquals("Payment Unsuccessful", path.toast());
		assertTrue(path.text().contains("Total: 38.10 USD"));
		// One bag row is left after the failed attempt, so the same bag is paid again below.
		assertTrue("the bag stays open after an unpaid attempt", db.getShoppingBag().getCount() == 1);
		// From here on the server marks payments as paid.
		path.api.setPaymentsPaid(true);
		assertEquals("38.10 USD paid", path.api.payment(pay()));
		assertEquals("Payment Successful.", path.toast());
		// Once the bag is paid the app goes back to settings.
		path.next(SettingListActivity.class);
		path.waitFor("the paid bag to close", () -> db.getShoppingBag().getCount() == 0);
	}

	@Test
	public void decimalPriceTimesQuantityIsExactAndAFreeItemWithNoQuantityIsAdded() throws Exception {
		JsBridge bridge = openShopKast("Badges", "Hall badges, 0.10 each; the leaflet is free");
		// 0.1 × 3 in binary floating point gives 0.30000000000000004; the expected "0.3" below
		// checks that the bag amount does not show that.
		bridge.addToShoppingBag("BADGE", "Hall badge", "3", "0.1", "USD");
		android.database.Cursor items = db.getShoppingBag();
		assertTrue(items.moveToFirst());
		// The bag's id is read from the first row's ShoppingBagId column, and the cursor is closed
		// once it has been read.
		long bag = items.getLong(items.getColumnIndex("ShoppingBagId"));
		items.close();
		assertEquals("the bag's amount, 0.1 × 3", "0.3", db.getPaymentAmount(bag, false));

		// the page's free leaflet comes with neither a quantity nor an amount
		bridge.addToShoppingBag("LEAFLET", "Hall leaflet", "", "", "USD");
		assertEquals("Added to Cart", path.toast());
		assertEquals("both items are in the bag", 2, db.getShoppingBag().getCount());
		// An empty quantity and amount add nothing, so the amount stays at 0.3.
		assertEquals("the free item adds nothing to the bag's amount", "0.3", db.getPaymentAmount(bag, false));
	}

	/** From the launcher past the intro, with payments on: a shop's kast with form 78, opened as the inbox opens it; returns its page's bridge. */
	private JsBridge openShopKast(String title, String text) throws Exception {
		// Payments are switched on in the app's server settings before launch, so the first
		// settings read already sees them.
		path.api.appSettings(path.app.getString(R.string.config_appcode)).put("payment_enabled", 1);
		path.launch();
		path.next(FirstScreenIntroHelp.class);
		path.tap("Done");
		path.next(SearchActivity.class);
		ViewUtils session = AppContext.instance.coreManager;
		// Payment settings are pushed to this user as a PAYMENT_SETTINGS message; the wait below
		// checks isPaymentReady for them.
		path.xmpp.sendLkkast(session.xmppUserId, "PAYMENT_SETTINGS", path.api.paymentSettings());
		long channel = path.api.addChannel(session.appCode, "shop", "Hall Shop", "Things for sale");
		// Subscribed through the API rather than the screens, so the kast arrives without going
		// through the subscribe flow.
		path.api.subscribe(session.deviceId, channel);
		long kast = path.api.postKast(channel, null, title, text, "", 78);
		db = new MessageSender(path.app);
		path.waitFor("the kast and the payment settings", () -> db.getLocalKastId(kast) != 0 && db.isPaymentReady());

		// requestFrom Inbox and the local kast and channel ids are the extras that an inbox tap
		// passes; the local ids are looked up from the server's.
		path.open(new Intent(path.app, KastActivity.class).putExtra("requestFrom", "Inbox")
				.putExtra("kastID", db.getLocalKastId(kast)).putExtra("channelID", db.getLocalChannelId(channel)));
		path.waitFor("the kast's page", () -> path.current().findViewById(R.id.webView) != null);
		WebView page = path.current().findViewById(R.id.webView);
		// MyHandler is the name under which the page's script reaches the bridge.
		return (JsBridge) shadowOf(page).getJavascriptInterface("MyHandler");
	}

	/** Pay: the gateway screen posts to the stand-in's page, which the WebView (the host's part here) follows to its end; returns the transaction's id. */
	private String pay() throws Exception {
		path.tap(R.id.btn_pay);
		PaymentGatewayActivity gateway = path.next(PaymentGatewayActivity.class);
		assertEquals("the bag stays open until the gateway answers", 1, new MessageSender(path.app).getShoppingBag().getCount());
		assertEquals("38.10", gateway.amount);
		// The form repeats the gateway's own fields; only the item array needs URL encoding.
		String form = "deviceid=" + AppContext.instance.coreManager.deviceId + "&txnid=" + gateway.transId + "&amount=" + gateway.amount
				+ "&currency=" + gateway.currency + "&kastid=" + gateway.kastId + "&itemjsonarray=" + URLEncoder.encode(gateway.itemJsonArray, "UTF-8");
		HttpURLConnection http = (HttpURLConnection) new URL(gateway.payUrl).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code sends the request and follows redirects, so getURL below gives
		// the page the request ended on.
		http.getResponseCode();
		WebView view = gateway.findViewById(R.id.payment_view);
		// The app's WebView client reads the outcome from that final address, as it would after a
		// real page load.
		shadowOf(view).getWebViewClient().onPageFinished(view, http.getURL().toString());
		path.next(PaymentTransactionActivity.class);
		// The transaction id is what the server is asked about for its record.
		return gateway.transId;
	}
}
