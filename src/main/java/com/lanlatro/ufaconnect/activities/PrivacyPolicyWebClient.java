/*
 * WebView client for the privacy policy screen that keeps navigation on the configured privacy URL
 * and controls the activity's loading dialog. A navigation request reloads that URL and shows the
 * dialog, onPageFinished hides it again, and an HTTP error shows a could-not-open toast.
 */
package com.lanlatro.ufaconnect.activities;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

class PrivacyPolicyWebClient extends WebViewClient {
    final PrivacyPolicyActivity activity;

    PrivacyPolicyWebClient(PrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The isShowing check keeps dismiss from being called on a dialog that is already hidden.
        if (activity.loadingDialog.isShowing())
            activity.loadingDialog.dismiss();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // WebView reports HTTP errors for subresources as well as the main page, so a single load
        // can raise several toasts.
        AppContext.instance.coreManager.showToast(activity.getString(R.string.toast_notopenurl), Toast.LENGTH_SHORT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Server redirects are followed normally.
        if (request.isRedirect())
            return false;
        // Every other navigation is redirected to the privacy URL, whatever was requested. Returning
        // true stops the WebView from loading the original request.
        view.loadUrl(AppSettings.privacyUrl);
        // The message is set and the dialog shown only if it is not already up; it stays visible
        // until onPageFinished.
        if (!activity.loadingDialog.isShowing()) {
            activity.loadingDialog.setMessage("Please Wait...");
            activity.loadingDialog.show();
        }
        return true;
    }
}
