/*
 * Reloads the subscribe fragment's intro form when a broadcast's formid extra equals the
 * fragment's formId; a missing extra reads as 0, so it then matches only when formId is 0.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FormIdReceiver extends BroadcastReceiver {
    final SubscribeFragment fragment;
    FormIdReceiver(SubscribeFragment subscribeFragment) {
        this.fragment = subscribeFragment;
    }
    public void onReceive(Context context, Intent intent) {
        if (intent.getLongExtra("formid", 0) == fragment.formId){
            fragment.loadIntroForm();
        }
    }
}
