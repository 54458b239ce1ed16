/*
 * Broadcast receiver that reloads the gallery's media items from the database each time its
 * broadcast arrives, then switches between the list and the empty view.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

import app.feed.MediaItem2;

import java.util.ArrayList;

class ListRefreshReceiver extends BroadcastReceiver
{
    final MediaGalleryFragment owner;

    ListRefreshReceiver(MediaGalleryFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ArrayList<MediaItem2> galleryItems = null;
        AppDatabase tdb = new MessageSender(AppContext.instance);
        // A channel ID of -1 with a real thread ID selects that thread's media; every other case,
        // including both IDs being -1, reads the channel's media, and the fragment's filter
        // applies either way.
        if(owner.channelId == -1 && owner.chatThreadId != -1)
             galleryItems = tdb.getThreadMediaItems(owner.channelId, owner.chatThreadId, owner.filter);
        else galleryItems = tdb.getChannelMediaItems(owner.channelId,  owner.filter);
        owner.adapter.setItems(galleryItems);
        // The count is taken from the adapter after setItems, so an empty result shows the empty
        // view on a black background.
        if(owner.adapter.getItemCount() == 0)
        {
            owner.rootView.setBackgroundResource(R.color.black);
            owner.galleryList.setVisibility(View.GONE);
            owner.emptyView.setVisibility(View.VISIBLE);
        }
        else
            {
            owner.galleryList.setVisibility(View.VISIBLE);
            owner.emptyView.setVisibility(View.GONE);
        }
    }
}
