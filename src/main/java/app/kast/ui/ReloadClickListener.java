package app.kast.ui;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener
{
    final MediaGalleryFragment owner;

    ReloadClickListener(MediaGalleryFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface inf, int which)
    {
        owner.refreshList();
    }
}
