/*
 * Shows a short toast through the owning subscribe fragment's prefs object, telling the user that
 * joining this channel needs approval.
 */
package app.kast.ui;

import android.view.View;
import android.widget.Toast;

class ApprovalNoticeClickListener implements View.OnClickListener {
    final SubscribeFragment owner;

    ApprovalNoticeClickListener(SubscribeFragment owner){
        this.owner=owner;
    }

    @Override
    public void onClick(View v) {
        owner.prefs.showToast("Channel subscription is on approval based", Toast.LENGTH_SHORT);
    }
}
