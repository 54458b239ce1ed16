package app.kast.ui;

import java.net.URLEncoder;

import app.dialogs.IntroFormDialog;

class UrlEncodingCallback implements IntroFormDialog.Callback {
    final SubscribeFragment.SubscribeAction outer;
    final boolean refreshFlag;

    UrlEncodingCallback(SubscribeFragment.SubscribeAction subscribeAction, boolean z) {
        this.outer = subscribeAction;
        this.refreshFlag = z;
    }

    @Override
    public void onCompleteWith(String str) {
        SubscribeFragment subscribeFragment = this.outer.fragment;
        subscribeFragment.introData = str;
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
