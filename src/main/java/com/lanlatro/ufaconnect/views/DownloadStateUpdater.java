/*
 * Polls the download state of the audio item shown in an AudioPlayerView and sets which of its
 * controls are visible to match. When the network is connected it asks a MessageSender for the
 * state; otherwise it treats the item as not downloaded. It stores the state on the shared
 * mediaItem and, while downloading, computes progress from the size of the partial temp file. Only
 * state 1 re-posts the view's downloadTick on its progressHandler, so polling keeps going for as
 * long as a download is reported in progress.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import java.io.File;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.utils.MediaHelper;

class DownloadStateUpdater implements  Runnable{
    /**
     * Owning view whose fields this runnable both reads (context, session, media item) and writes
     * (visibility, progress, downloadStatus).
     */
    final AudioPlayerView AudioPlayerView;

    DownloadStateUpdater(AudioPlayerView AudioPlayerView) {
        this.AudioPlayerView = AudioPlayerView;
    }

    @Override
    public void run() {
        // Offline, the state stays 3 (not downloaded) and nothing is queried.
        int state  =3;
        if(AudioPlayerView.userSession.isNetworkConnected())
            state = new MessageSender(AudioPlayerView.context).getDownloadState(AudioPlayerView.mediaItem.id);

        MediaHelper mh = new MediaHelper(AudioPlayerView.context);

        // 1 = downloading, 2 = ready, 3 = not downloaded
        switch(state){
            case 1:
                AudioPlayerView.mediaItem.downloadStatus = 1;
                // Partial file path: files dir, then LK/Chat/<chatId>/, then "temp" joined
                // directly to the file name with no separator.
                String mediaFileStr = AudioPlayerView.context.getFilesDir()+"/LK/Chat/"+ AudioPlayerView.mediaItem.chatId + "/temp" + AudioPlayerView.mediaItem.fileName;
                File f = new File(mediaFileStr);

                // A fileSize of 0 means the total is unknown, and dividing by it would throw
                // ArithmeticException, so the indeterminate progress is shown instead of a
                // percentage.
                if(AudioPlayerView.mediaItem.fileSize!=0){
                    AudioPlayerView.initialProgress.setVisibility(View.GONE);
                    AudioPlayerView.progressDonut.setVisibility(View.VISIBLE);
                    AudioPlayerView.cancelDownloadButton.setVisibility(View.VISIBLE);
                    // Multiplies before dividing in long arithmetic to keep precision, e.g. 512
                    // bytes of 2048 gives 51200 / 2048 = 25. A temp file that doesn't exist yet
                    // has length 0, giving 0.
                    long cutoff = f.length() * 100;
                    int progress = (int) (cutoff / AudioPlayerView.mediaItem.fileSize);
                    AudioPlayerView.progressDonut.setProgress(progress);
                    AudioPlayerView.playButton.setVisibility(View.INVISIBLE);
                }else{
                    AudioPlayerView.initialProgress.setVisibility(View.VISIBLE);
                    AudioPlayerView.progressDonut.setVisibility(View.GONE);
                    AudioPlayerView.cancelDownloadButton.setVisibility(View.GONE);
                    AudioPlayerView.playButton.setVisibility(View.INVISIBLE);
                }

                break;
            case 2:
                AudioPlayerView.mediaItem.downloadStatus = 2;
                AudioPlayerView.downloadButton.setVisibility(View.GONE);
                AudioPlayerView.cancelDownloadButton.setVisibility(View.GONE);
                AudioPlayerView.progressDonut.setVisibility(View.GONE);
                AudioPlayerView.initialProgress.setVisibility(View.GONE);
                AudioPlayerView.playButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                AudioPlayerView.mediaItem.downloadStatus = 3;
                AudioPlayerView.progressDonut.setVisibility(View.GONE);

                AudioPlayerView.initialProgress.setVisibility(View.GONE);
                AudioPlayerView.cancelDownloadButton.setVisibility(View.GONE);
                AudioPlayerView.downloadButton.setVisibility(View.VISIBLE);
                AudioPlayerView.playButton.setVisibility(View.INVISIBLE);
                break;




        }
        // States 2 and 3 end polling; only an in-progress download schedules another check two
        // seconds later.
        if(state==1){
            AudioPlayerView.progressHandler.postDelayed(AudioPlayerView.downloadTick, 2000);

        }
    }
}
