/*
 * Broadcast receiver that, when the download of the chat screen's current kast finishes, marks it
 * as downloaded (state 2). It then builds a one-item MediaItem2 list from the screen's fields and
 * the file path in the broadcast, and hands it to the thumbnail player.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;

import app.feed.MediaItem2;

import java.util.ArrayList;

class ItemDownloadReceiver extends BroadcastReceiver {
    final ChatFragment screen;

    ItemDownloadReceiver(ChatFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts for other items are ignored, and a missing itemId extra reads as 0.
        if (intent.getLongExtra("itemId", 0) == this.screen.kastId) {
            this.screen.downloadState = 2;
            MediaItem2 mediaItem = new MediaItem2();
            mediaItem.id = (int) this.screen.kastId;
            mediaItem.title = screen.title;
            mediaItem.mediaType = screen.mediaType;
            mediaItem.modifiedOn = screen.modifiedOn;
            mediaItem.userId = screen.userId;
            mediaItem.downloadState = screen.downloadState;
            mediaItem.filePath = intent.getStringExtra("itemPath");
            // The preview image sits under the app files dir, so channel 7 and kast 42 give
            // <filesDir>/LK/7/42pv.png.
            mediaItem.previewPath = screen.getContext().getFilesDir() + "/LK/" + screen.channelId + "/" + screen.kastId + "pv.png";
            mediaItem.kastId = screen.kastId;
            // The caption is copied from the text now shown in the question view.
            mediaItem.caption = ((TextView) this.screen.rootView.findViewById(R.id.f_poll_Question)).getText().toString();
            mediaItem.url = screen.url;
            mediaItem.duration = screen.duration;
            mediaItem.serverKastId = screen.kastServerId;
            mediaItem.position = 0L;
            mediaItem.type = MediaItem2.MediaType.KAST_MEDIA;
            // Shareable only when the screen's mediaMode is 1.
            mediaItem.shareable = this.screen.mediaMode == 1;
            ArrayList<MediaItem2> arrayList = new ArrayList<>();
            arrayList.add(mediaItem);
            this.screen.thumbPlayer.setMedia(arrayList, this.screen, false);
        }
    }
}
