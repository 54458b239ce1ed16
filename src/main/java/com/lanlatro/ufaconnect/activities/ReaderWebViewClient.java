/*
 * Ties the reader activity's progress dialog to page loading: shown when a page starts, dismissed
 * when it finishes.
 */
package com.lanlatro.ufaconnect.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ReaderWebViewClient extends WebViewClient {
    final ReaderViewActivity owner;
    ReaderWebViewClient(ReaderViewActivity o) {
        owner = o;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // owner.progressDialog must exist before the WebView loads, since both callbacks use it
        // without a check.
        owner.progressDialog.dismiss();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        owner.progressDialog.show();
    }
}
