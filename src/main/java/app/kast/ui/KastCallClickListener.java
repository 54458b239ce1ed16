/*
 * Click listener bound to a form fragment. The number is fixed at construction, while the kast and
 * channel server ids are read from the fragment at click time.
 */
package app.kast.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the dialler with the kast's call-back number, then sends the call-back receipt (type 3)
 * for this kast.
 */
class KastCallClickListener implements View.OnClickListener {

    final FormFragment owner;
    final String number;

    KastCallClickListener(FormFragment owner, String number) {
        this.owner = owner;
        this.number = number;
    }

    @Override
    public void onClick(View view) {
        // ACTION_DIAL only opens the dialler with the number filled in; it places no call itself.
        owner.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        owner.viewUtils.sendReceiptForType(3, owner.kastServerId, owner.channelServerId);
    }
}
