/*
 * Tells a FormView to load its form once the page has fully loaded, and hands mail, phone and web
 * links to other apps instead of the WebView.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class FormWebViewClient extends WebViewClient {

    final FormView formView;

    FormWebViewClient(FormView formView) {
        this.formView = formView;
    }


    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The formReady flag makes loadForm run at most once, and only after progress reports a
        // complete load.
        if (!this.formView.formReady && view.getProgress() == 100) {

            this.formView.formReady = true;
            this.formView.loadForm();

        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);

        Intent nextIntent;

        if (url.startsWith("mailto:")) {

            nextIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            this.formView.getContext().startActivity(nextIntent);
        } else if (url.startsWith("tel:")) {
            nextIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            this.formView.getContext().startActivity(nextIntent);
        } else if (url.startsWith("http")) {
            nextIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.formView.getContext().startActivity(nextIntent);
        }


        // Returning true means the WebView never navigates by itself. Links whose scheme matches
        // no branch are dropped, and the http prefix also matches https.
        return true;
    }
}
