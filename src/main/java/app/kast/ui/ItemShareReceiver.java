/*
 * When a broadcast reports the fragment's item, it sets the download state to 2 and gives the
 * player view a one-item list describing the local media. Most fields come from the fragment; only
 * the file path comes from the broadcast.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.feed.MediaItem2;
import com.lanlatro.ufaconnect.R;

import java.util.ArrayList;

class ItemShareReceiver extends BroadcastReceiver {
    private final FormFragment owner;

    ItemShareReceiver(FormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        long sharedId = intent.getLongExtra("itemId", 0);
        if (sharedId == owner.kastId) {
            owner.downloadState = 2;
            MediaItem2 shareItem = new MediaItem2();
            // The cast keeps only the low 32 bits of the long id.
            shareItem.id = (int) owner.kastId;
            shareItem.mediaUrl = owner.localPath;
            shareItem.mediaType = owner.mediaType;
            shareItem.mediaSize = owner.mediaSize;
            shareItem.extra = owner.extraInfo;
            shareItem.downloadState = owner.downloadState;
            shareItem.filePath = intent.getStringExtra("itemPath");
            // Builds the preview path under the app's files directory. For example, channel 7 and
            // item 42 give the files directory plus "/LK/7/42pv.png".
            shareItem.previewPath = owner.getContext().getFilesDir() + "/LK/" + owner.channelId
                    + "/" + owner.kastId + "pv.png";
            shareItem.lastViewed = owner.lastViewedOn;
            // Reads the title shown in the fragment's root view, so that view must already be
            // inflated.
            shareItem.caption = ((TextView) owner.rootView.findViewById(R.id.f_mk_MsgTitle)).getText().toString();
            shareItem.url = owner.url;
            shareItem.duration = owner.duration;
            shareItem.fileSize = owner.fileSize;
            shareItem.expiry = owner.expiry;
            shareItem.type = MediaItem2.MediaType.KAST_MEDIA;
            // Only media mode 1 marks the item as shareable.
            shareItem.shareable = (owner.mediaMode == 1);

            ArrayList<MediaItem2> shareList = new ArrayList<>();
            shareList.add(shareItem);
            if (owner.thumbPlayer != null) {
                owner.thumbPlayer.setMedia(shareList, owner, false);
            }
        }
    }
}
