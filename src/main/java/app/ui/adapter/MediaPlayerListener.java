/*
 * Keeps the gallery adapter's selectedCount in step with thumbnail selection. It adds one when the
 * item at position is marked selected and subtracts one otherwise (2 becomes 3), then passes the
 * new count and the item to any listener.
 */
package app.ui.adapter;

import com.lanlatro.ufaconnect.views.ThumbMediaPlayer;

/*
* Manages selection actions
* on a media thumbnail
* */
class MediaPlayerListener implements ThumbMediaPlayer.SelectionListener
{
    final GalleryAdapter adapter;

    MediaPlayerListener(GalleryAdapter adapter)
    {
        this.adapter = adapter;

    }

    @Override
    public void onSelected(int position) {

        if(adapter.items.get(position).selected == true)
            adapter.selectedCount++;
        else
            adapter.selectedCount--;

        if(adapter.listener != null)
        {
            adapter.listener.onPositionSelected(adapter.selectedCount);
            adapter.listener.onItemSelected(adapter.items.get(position));
        }
    }
}
