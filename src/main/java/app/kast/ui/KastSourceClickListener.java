package app.kast.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanlatro.ufaconnect.R;

/**
 * Opens the kast's source link in a browser (an address without a scheme gets "http://"), then
 * sends the source receipt (type 4) for this kast.
 */
class KastSourceClickListener implements View.OnClickListener {

    final FormFragment owner;

    KastSourceClickListener(FormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        String link = owner.sourceUrl;
        if (!(link.startsWith("http://") || link.startsWith("https://"))) {
            link = "http://" + link;
        }
        try {
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            linkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            owner.startActivity(linkIntent);
            owner.viewUtils.sendReceiptForType(4, owner.kastServerId, owner.channelServerId);
        } catch (Exception ex) {
            owner.viewUtils.showToast(owner.getString(R.string.toast_notopenurl), 0);
        }
    }
}
