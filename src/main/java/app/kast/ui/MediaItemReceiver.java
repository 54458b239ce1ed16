/*
 * When a broadcast names this notifier's item, it marks the item as received. It then gives the
 * thumbnail player a one-element list holding a MediaItem2 rebuilt from the notifier's fields plus
 * the file path from the intent.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.feed.MediaItem2;
import com.lanlatro.ufaconnect.R;

import java.util.ArrayList;

class MediaItemReceiver extends BroadcastReceiver {
    final ChatNotifier owner;

    MediaItemReceiver(ChatNotifier owner) {
        this.owner = owner;
    }

    public void onReceive(Context context, Intent intent) {
        // Status 2 marks the item received; one MediaItem2 is rebuilt from the notifier's fields.
        if (intent.getLongExtra("itemId", 0) == this.owner.kastId) {
            this.owner.status = 2;
            ArrayList<MediaItem2> items = new ArrayList<>();
            MediaItem2 item = new MediaItem2();
            // The int cast keeps only the low 32 bits of kastId.
            item.id = ((int) this.owner.kastId);
            item.senderName = this.owner.senderName;
            item.mediaType = this.owner.mediaType;
            item.thumbnailUrl = this.owner.dateText;
            item.thumbnail = this.owner.thumbnail;
            item.downloadState = this.owner.status;
            // filePath comes from the intent; the preview path built next is, for channelId 7 and
            // kastId 42, filesDir plus /LK/7/42pv.png, with no separator between the kast id and
            // the suffix.
            item.filePath = intent.getStringExtra("itemPath");
            // Preview image kept in the app's files directory
            item.previewPath = this.owner.getContext().getFilesDir() + "/LK/" + this.owner.channelId + "/" + this.owner.kastId
                    + "pv.png";
            item.mediaSize = this.owner.mediaSize;
            TextView titleView = ((TextView) this.owner.rootView.findViewById(R.id.f_mk_MsgTitle));
            // The caption is read from the title view on screen, so rootView must already be
            // inflated.
            item.caption = titleView.getText().toString();
            item.url = this.owner.url;
            item.duration = this.owner.duration;
            item.fileSize = this.owner.fileSize;
            item.expiry = this.owner.expiry;
            item.type = MediaItem2.MediaType.KAST_MEDIA;
            // Only a previewFlag of exactly 1 marks the item as a preview; every other value gives
            // false.
            if (this.owner.previewFlag == 1) {
                item.isPreview = true;
            } else {
                item.isPreview = false;
            }

            items.add(item);
            this.owner.thumbPlayer.setMedia(items, this.owner, false);
        }

    }
}
