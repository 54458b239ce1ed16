/*
 * Dialog button handler that closes the dialog it is attached to, whichever button was pressed.
 */
package app.kast.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
    final MediaGalleryFragment owner;

    CancelClickListener(MediaGalleryFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface inf, int which)
    {
        inf.dismiss();
    }
}
