/*
 * Broadcast receiver that reacts when a download finishes for the fragment's kast. It marks the
 * fragment's download state, builds a media item from the fragment's fields plus the broadcast's
 * file name, and then clears the status and rebinds the fragment's view.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.feed.MediaItem2;
import com.lanlatro.ufaconnect.R;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final KastPeopleFragment owner;

    DownloadCompleteReceiver(KastPeopleFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts for other items are ignored, and a missing itemId reads as 0.
        if (intent.getLongExtra("itemId", 0L) == owner.kastId) {
            owner.downloadState = 2;
            MediaItem2 item = new MediaItem2();
            item.id = (int) owner.kastId;
            item.progress = owner.progress;
            item.filePath = owner.localPath;
            item.mediaType = owner.mediaType;
            item.mediaSize = owner.mediaSize;
            item.downloadState = owner.downloadState;
            item.fileName = intent.getStringExtra("fileName");
            // For example, channel 5 and kast 12 give <filesDir>/LK/5/12pv.png.
            item.previewPath = owner.getContext().getFilesDir() + "/LK/" + owner.channelId + "/" + owner.kastId + "pv.png";
            item.lastViewed = owner.lastViewedOn;
            final TextView titleView = owner.rootView.findViewById(R.id.f_mk_MsgTitle);
            item.caption = titleView.getText().toString();
            item.url = owner.url;
            item.duration = owner.duration;
            item.fileSize = owner.fileSize;
            item.expiry = owner.expiry;
            item.type = MediaItem2.MediaType.KAST_MEDIA;
            item.autoDownload = owner.autoDownload == 1;
            owner.status = 0;
            // The fragment takes the new file name before bindData runs, so the player is shown
            // with the downloaded file.
            owner.fileName = item.fileName;
            owner.bindData();
        }

    }
}
