/*
 * Click handler for the kast's call-back button. It only opens the dialler with the number filled
 * in, so the call still needs the user to confirm it.
 */
package app.kast.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the dialler with the kast's call-back number, then logs event 3 (call back) for this kast.
 */
class CallClickListener implements View.OnClickListener {

    final WsKastFragment owner;
    final String number;

    CallClickListener(WsKastFragment owner, String number) {
        this.owner = owner;
        this.number = number;
    }

    @Override
    public void onClick(View view) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        owner.startActivity(dialIntent);
        // The receipt is queued right after the dialler opens, whether or not the user goes on to
        // place the call.
        owner.device.sendReceiptForType(3, owner.kastId, owner.serverChannelId);
    }
}
