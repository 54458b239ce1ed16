/*
 * Watches the payment WebView. When a page finishes loading at the fail or success URL, it marks
 * loading complete and sets paymentStatus to 2 or 1.
 */
package com.lanlatro.ufaconnect.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PaymentWebViewClient extends WebViewClient {
    final PaymentGatewayActivity owner;
    PaymentWebViewClient(PaymentGatewayActivity o){
        owner=o;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Exact string match: a URL that differs in any character, such as extra query parameters,
        // sets neither status.
        if (url.equals(owner.payFailUrl)) {
            owner.loadComplete = true;
            owner.paymentStatus = 2;
        } else if (url.equals(owner.paySuccessUrl)) {
            owner.loadComplete = true;
            owner.paymentStatus = 1;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads every navigated URL in this same WebView, so navigation stays inside the payment
        // page.
        view.loadUrl(url);
        return false;
    }
}
