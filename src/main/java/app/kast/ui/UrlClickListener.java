/*
 * Opens the form's source URL in a browsable viewer and sends a receipt of type 4; any exception
 * instead shows a toast saying the URL could not be opened.
 */
package app.kast.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

class UrlClickListener implements View.OnClickListener
{
    final FormFragment owner;

    UrlClickListener(FormFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            Intent linkIntent = new Intent();
            linkIntent.setAction(android.content.Intent.ACTION_VIEW);
            linkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (!(owner.sourceUrl.startsWith("http://") || owner.sourceUrl.startsWith("https://")))
                 owner.sourceUrl = "http://" + owner.sourceUrl;
            linkIntent.setData(Uri.parse(owner.sourceUrl));
            owner.getContext().startActivity(linkIntent);
            // The receipt is sent only when startActivity returned without an exception.
            owner.viewUtils.sendReceiptForType(4, owner.kastServerId, owner.channelServerId);
        }
        catch (Exception ex)
        {
            owner.viewUtils.showToast(owner.getContext().getString(R.string.toast_notopenurl), Toast.LENGTH_SHORT);
        }
    }
}
