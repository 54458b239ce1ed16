/*
 * Activity that hosts a payment web page. onCreate reads the transaction details from the
 * paymentBundle extra and the payment URLs from MessageSender. It then registers
 * PaymentStatusReceiver for PAYMENT_STATUS broadcasts and posts the form-encoded details to the
 * pay URL in a WebView. The back key, back press and up arrow all go through handleBackPress,
 * which steps back in web history until a load completes and otherwise returns the payment details
 * to the caller. Status fields are package-visible, and the receiver and PaymentWebViewClient both
 * get a reference to this activity.
 */
package com.lanlatro.ufaconnect.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class PaymentGatewayActivity extends BaseActivity {
    WebView webView;
    /**
     * transId has no initializer; it is set from the bundle in onCreate.
     */
    String payUrl = "", transId;

    String payFailUrl ="", paySuccessUrl="";
    /**
     * Once true, back no longer steps through web history and returns the result instead.
     */
    boolean loadComplete = false;
    /**
     * The 0 default is what gets returned if nothing changes it before the result is sent.
     */
    int paymentStatus = 0;
    String amount = "0";
    String currency = "";
    int paymentType = 0;
    long kastId = 0;//chat/kast server id
    String itemJsonArray="";
    Bundle paymentBundle;
    String statusMessage = "";

    BroadcastReceiver paymentReceiver = new PaymentStatusReceiver(this);

    //url encode param
    private String encodeParam(String param) {
        // Callers must pass non-null values, since URLEncoder.encode throws NullPointerException
        // on null. UTF-8 is always supported, so the catch path that keeps the raw value does not
        // run in practice.
        String p = param;
        try {
            p = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        return p;

    }

    private void handleBackPress() {
        // Example: after the user follows two links inside the gateway, back returns to the
        // previous page. Once loadComplete is true, or there is no history, back returns the
        // result at once.
        if(webView!=null && webView.canGoBack() && !loadComplete) {
            webView.goBack();
        } else {
            returnResult();
        }
    }

    /**
     * The result code is always RESULT_OK; the outcome is carried in the paymentStatus extra, so
     * the caller must check that rather than the code.
     */
    final void returnResult() {
        Intent intentData = new Intent();
        intentData.putExtra("paymentStatus", paymentStatus);
        intentData.putExtra("transid", transId);
        intentData.putExtra("amount", amount);
        intentData.putExtra("currency", currency);
        intentData.putExtra("statusMessage", statusMessage);
        intentData.putExtra("kastid", kastId);
        setResult(RESULT_OK, intentData);
        finish();
    }


    private void setupToolbar() {
        Toolbar toolbar =  findViewById(R.id.payment_toolbar);
        setSupportActionBar(toolbar);

        // Exceptions from the action bar setup, such as a null action bar, are ignored, so the
        // toolbar styling below still runs.
        try {
            ActionBar ab = getSupportActionBar();
            ab.setTitle("");

            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
        } catch (Exception ex) {

        }

        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        View tvTitle =  findViewById(R.id.payment_title);
        ViewUtils.styleTextAsHeading(tvTitle);
    }

    private void loadPaymentPage() {
        // Any URL beginning with http, which includes https, passes. With an empty or other URL, a
        // toast is shown and the WebView is never loaded.
        if(payUrl.isEmpty() ||
                !(payUrl.startsWith("http") || payUrl.startsWith("https"))) {
            AppContext.instance.coreManager.showToast("Invalid Payment URL", Toast.LENGTH_SHORT);
            return;
        }

        // Example: txnid T1, amount 10.50 and currency USD become
        // txnid=T1&amount=10.50&currency=USD among the other fields. Each value is URL-encoded, so
        // characters such as & and = in the item JSON cannot split fields.
        String postData = "deviceid=" + encodeParam(AppContext.instance.coreManager.deviceId) +
                "&txnid=" + encodeParam(transId) +
                "&amount=" + encodeParam(amount) +
                "&currency=" + encodeParam(currency) +
                "&paymenttype=" + encodeParam(String.valueOf(paymentType)) +
                "&itemjsonarray=" + encodeParam(itemJsonArray) +
                "&kastid=" + encodeParam(String.valueOf(kastId));

        webView =  findViewById(R.id.payment_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // No caching, plus the cleared history and cache, make each visit start fresh; clearing
        // history also makes canGoBack start false.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        // postUrl sends the string as an application/x-www-form-urlencoded POST body.
        webView.postUrl(payUrl, postData.getBytes());
        webView.setWebViewClient(new PaymentWebViewClient(this));

    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);

        AppContext.instance.isPaymentScreenVisible = true;

        Intent intent = getIntent();
        // The paymentBundle extra is required; without it, the getString calls below throw
        // NullPointerException. paymentType defaults to 1 when absent.
        paymentBundle = intent.getBundleExtra("paymentBundle");
        transId = paymentBundle.getString("lkTransId");
        amount = paymentBundle.getString("amount");
        currency = paymentBundle.getString("currency");
        paymentType = paymentBundle.getInt("paymentType", 1);
        itemJsonArray = paymentBundle.getString("itemJsonArray");
        kastId = paymentBundle.getLong("kastServerId");

        if (AppSettings.screenshotDisabled == 1) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        MessageSender kastSender = new MessageSender(this);
        Bundle urlsBundle = kastSender.getPaymentUrls();
        payUrl = urlsBundle.getString("payurl");
        paySuccessUrl = urlsBundle.getString("paysurl");
        payFailUrl = urlsBundle.getString("payfurl");

        // Registered here and unregistered in onDestroy, so the receiver listens for the
        // activity's whole lifetime.
        registerReceiver(paymentReceiver, new IntentFilter("PAYMENT_STATUS"), true);

        setupToolbar();
        loadPaymentPage();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(paymentReceiver, true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on ACTION_DOWN and routed to handleBackPress; other keys and
        // key-up events get the default handling.
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            switch(keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    handleBackPress();
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    //select navigation button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handleBackPress either steps back in the page or finishes the activity through
        // returnResult.
        if(item.getItemId()== android.R.id.home){
            handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }
}
