/*
 * Drives the chat video editor's UI while a video is compressed. Start shows a toast and the
 * progress bar and disables Send. Progress updates the bar and the percentage, or cancels
 * compression if the editor's isCompressed flag is off. Success restores the views and either
 * sends the video or warns about size. Failure only restores the views.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.videocompression.VideoCompressor;

import java.io.File;

class VideoCompressionListener implements VideoCompressor.VideoCompressionCallback {
    final ChatVideoEditorActivity owner;
    VideoCompressionListener(ChatVideoEditorActivity o) {
        owner = o;
    }

    @Override
    public void onStart() {
        AppContext.instance.coreManager.showToast(
                "Video Compression in progress..Please wait..", Toast.LENGTH_LONG);
        owner.findViewById(R.id.cprogress).setVisibility(View.VISIBLE);
        owner.findViewById(R.id.video_editor_send).setEnabled(false);
    }

    @Override
    public void onSuccess() {
        // Hides all three progress views and re-enables Send before deciding whether to send.
        owner.findViewById(R.id.cprogress).setVisibility(View.GONE);
        owner.findViewById(R.id.cmpress_status).setVisibility(View.GONE);
        owner.findViewById(R.id.progressprcent).setVisibility(View.GONE);
        owner.findViewById(R.id.video_editor_send).setEnabled(true);
        long length = new File(owner.compressedPath).length();
        owner.videoSize = length;
        // Integer division gives whole megabytes: 20971520 bytes becomes 20, and 1500000 bytes
        // becomes 1.
        owner.videoSize = owner.videoSize / 1024 / 1024;
        // compressed file still larger than 16 MB
        if (length > 16777216) {
            owner.showSizeWarning(owner.compressedPath);
            // The path is kept as pending so it is still known after the warning; a sent video
            // clears it to an empty string.
            owner.pendingCompressedPath = owner.compressedPath;
        } else {
            owner.sendVideo();
            owner.pendingCompressedPath="";

        }


    }

    @Override
    public void onProgress(float percent) {
        // When the editor's isCompressed flag is false, each progress callback requests
        // cancellation instead of updating the UI.
        if (!owner.isCompressed) {
            VideoCompressor.cancelCompression(false,null,null);
        } else {
            if (owner.isCompressed) {
                // The fraction is truncated, not rounded: 57.8 shows as 57%.
                int progress = (int) percent;
                ProgressBar mProgress = owner.findViewById(R.id.cprogress);
                mProgress.setProgress(progress);
                owner.findViewById(R.id.cmpress_status).setVisibility(View.VISIBLE);
                owner.findViewById(R.id.progressprcent).setVisibility(View.VISIBLE);

                ((TextView) owner.findViewById(R.id.progressprcent)).setText(progress + "%");
                // Send stays disabled on every update, so it cannot be pressed until success or
                // failure re-enables it.
                owner.findViewById(R.id.video_editor_send).setEnabled(false);
            }
        }
    }

    @Override
    public void onFailure() {
        // Restores the same views as success does, but nothing is sent and the pending path is
        // left unchanged.
        owner.findViewById(R.id.cprogress).setVisibility(View.GONE);
        owner.findViewById(R.id.cmpress_status).setVisibility(View.GONE);
        owner.findViewById(R.id.progressprcent).setVisibility(View.GONE);
        owner.findViewById(R.id.video_editor_send).setEnabled(true);

    }
}
