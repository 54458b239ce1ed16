/*
 * Handles the gallery back broadcast: in media selection mode it clears the gallery selection and
 * rebuilds the options menu, otherwise it passes the back press to the host activity.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.views.ThumbMediaPlayer;

class MediaBackReceiver extends BroadcastReceiver {
    final MediaGalleryFragment owner;
    MediaBackReceiver(MediaGalleryFragment owner){
        this.owner = owner;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both branches need an attached activity; with none, the broadcast is ignored.
        if(ThumbMediaPlayer.selectionMode&&owner.getActivity()!=null){
            owner.clearAdapter();
            owner.getActivity().supportInvalidateOptionsMenu();
        }
        else if(owner.getActivity()!=null){
            owner.getActivity().onBackPressed();
        }
    }
}
