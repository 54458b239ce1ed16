/*
 * Polls the download state of one media item and updates that item's views to match, then may post
 * itself again. Offline, the state is taken as 3. State 1 shows progress from the growing
 * temporary file. State 2 loads the finished image from local storage, and state 3 offers the
 * download button. It posts itself again on the item's progressHandler only while the state is 1,
 * so polling ends on any other state.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.utils.MediaHelper;

import java.io.File;

class DownloadStateRunnable implements Runnable {
    final MediaItemView itemView;
    DownloadStateRunnable(MediaItemView mediaitemview) {

        super();

        itemView = mediaitemview;

    }
    @Override
    public void run() {

        // This default is used when offline, which leads to the download-button branch without
        // asking MessageSender.
        int downloadState = 3;

        if (itemView.settings.isNetworkConnected()) {
            MessageSender contentStore = new MessageSender(itemView.context);
            downloadState = contentStore.getDownloadState(itemView.kastId);
        }
        // States other than 1, 2 and 3 match no branch and change no views.
        if (downloadState != 1)  {
            if (downloadState != 2)  {
                if (downloadState == 3) {
                    itemView.donutProgress.setVisibility(View.GONE);
                    itemView.initialProgress.setVisibility(View.GONE);
                    itemView.cancelDownloadButton.setVisibility(View.GONE);
                    itemView.downloadButton.setText("{fa-download} " + itemView.formatSize());
                    // The button stays hidden while isSending is set.
                    if(!itemView.isSending) {
                        itemView.downloadButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                itemView.donutProgress.setVisibility(View.GONE);
                itemView.initialProgress.setVisibility(View.GONE);
                itemView.cancelDownloadButton.setVisibility(View.GONE);
                MediaHelper mh = new MediaHelper(itemView.context);
                mh.loadLocalImage(itemView.messageImage, Long.toString(itemView.channelId), Long.toString(itemView.kastId) + ".png", itemView.isSending);
                // mediaPath holds only the file name, relative to the channel folder.
                itemView.mediaPath = itemView.kastId +".png";
            }
        }else{
            // show how much of the temporary file has arrived so far
            String saveDir = itemView.context.getFilesDir() +"/LK/" + itemView.channelId + "/" ;
            String serverFilePath = saveDir + itemView.kastId + "temp.png";
            File file = new File(serverFilePath);
            // Example: 512,000 bytes arrived of a fileSize of 1,024,000 gives 51,200,000 /
            // 1,024,000 = 50 percent. With fileSize 0, the indeterminate spinner shows instead and
            // no division is done.
            if(itemView.fileSize != 0) {
                itemView.initialProgress.setVisibility(View.GONE);
                itemView.donutProgress.setVisibility(View.VISIBLE);
                long perc = file.length()*100;
                int pr = (int)perc / itemView.fileSize;
                itemView.donutProgress.setProgress(pr);
            }else {
                itemView.initialProgress.setVisibility(View.VISIBLE);
                itemView.donutProgress.setVisibility(View.GONE);
            }
        }
        if (downloadState == 1)
            itemView.progressHandler.postDelayed(itemView.downloadProgressRunnable, 2000L);
    }
}
