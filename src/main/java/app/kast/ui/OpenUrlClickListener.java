/*
 * Opens the owner's source URL in a browser on click and sends a type-4 receipt. If any step
 * throws, it shows a could-not-open toast instead.
 */
package app.kast.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

class OpenUrlClickListener implements View.OnClickListener {

    final WsKastFragment owner;

    OpenUrlClickListener(WsKastFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        try {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (!owner.sourceUrl.startsWith("http://") && !owner.sourceUrl.startsWith("https://"))
                owner.sourceUrl = "http://" + owner.sourceUrl;
            intent.setData(Uri.parse(owner.sourceUrl));
            owner.getContext().startActivity(intent);
            // The receipt is skipped when starting the activity throws, since control jumps
            // straight to the catch.
            owner.device.sendReceiptForType(4, owner.kastId, owner.serverChannelId);
        } catch (Exception e) {
            owner.device.showToast(owner.getContext().getString(R.string.toast_notopenurl), Toast.LENGTH_SHORT);
        }
    }
}
