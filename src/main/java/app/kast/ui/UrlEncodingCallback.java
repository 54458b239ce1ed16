/*
 * Takes the intro form's text, stores it URL-encoded on the subscribe fragment, then retries the
 * subscription with the saved flag; onComplete instead reopens the form.
 */
package app.kast.ui;

import java.net.URLEncoder;

import app.dialogs.IntroFormDialog;

class UrlEncodingCallback implements IntroFormDialog.Callback {
    final SubscribeFragment.SubscribeAction outer;
    final boolean refreshFlag;

    UrlEncodingCallback(SubscribeFragment.SubscribeAction subscribeAction, boolean subscribe) {
        this.outer = subscribeAction;
        this.refreshFlag = subscribe;
    }

    @Override
    public void onCompleteWith(String info) {
        SubscribeFragment subscribeFragment = this.outer.fragment;
        subscribeFragment.introData = info;
        // If encoding throws, introData keeps the raw text assigned just above, so the
        // subscription attempt still goes ahead.
        try {
            subscribeFragment.introData = URLEncoder.encode(subscribeFragment.introData, "UTF-8");
        } catch (Exception unused) {
        }
        this.outer.tryStartSubscription(this.refreshFlag);
    }

    @Override
    public void onComplete() {
        this.outer.openIntroForm();
    }
}
