/*
 * Shows a short toast through the subscribe fragment's prefs helper telling the user that their
 * mobile number is shared with the channel admin on subscription.
 */
package app.kast.ui;

import android.view.View;
import android.widget.Toast;

class ShareNoticeClickListener implements View.OnClickListener {
    final SubscribeFragment fragment;

    ShareNoticeClickListener(SubscribeFragment subscribeFragment) {
        fragment = subscribeFragment;
    }

    public void onClick(View view) {
        this.fragment.prefs.showToast("Mobile Number will be shared to channel admin on subscription", Toast.LENGTH_SHORT);
    }
}
