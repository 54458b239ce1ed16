/*
 * Drives the compose screen's UI through one video compression run. onStart shows the progress bar
 * and disables the send, preview, remove-media, body, title and options controls. onProgress keeps
 * those controls disabled while it updates the bar and the percentage. onSuccess and onFailure
 * hide the progress views and re-enable the same controls. On success, the compressed file at
 * videoCachePath is either sent at once or, when it is over the size limit, passed to a warning.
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

class ComposeVideoCompressListener implements VideoCompressor.VideoCompressionCallback {
    final ComposeMessageActivity activity;

    ComposeVideoCompressListener(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public void onFailure() {
        // Failure only restores the controls; mediaPath is not changed and nothing is sent.
        AppContext.instance.coreManager.showToast("Video Compression failed", Toast.LENGTH_LONG);
        this.activity.findViewById(R.id.cprogress).setVisibility(View.GONE);
        this.activity.findViewById(R.id.cmpress_status).setVisibility(View.GONE);
        this.activity.findViewById(R.id.progressprcent).setVisibility(View.GONE);
        this.activity.findViewById(R.id.newk_kastit).setEnabled(true);
        this.activity.findViewById(R.id.newk_preview).setEnabled(true);
        this.activity.findViewById(R.id.newk_mediaremove).setEnabled(true);
        this.activity.findViewById(R.id.newk_bodytext).setEnabled(true);
        this.activity.findViewById(R.id.newk_title).setEnabled(true);
        this.activity.findViewById(R.id.newk_moreoptionbtn).setEnabled(true);
    }

    @Override
    public void onStart() {
        AppContext.instance.coreManager.showToast("Video Compression in progress..Please wait..", Toast.LENGTH_LONG);
        this.activity.findViewById(R.id.cprogress).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.newk_kastit).setEnabled(false);
        this.activity.findViewById(R.id.newk_preview).setEnabled(false);
        this.activity.findViewById(R.id.newk_mediaremove).setEnabled(false);
        this.activity.findViewById(R.id.newk_bodytext).setEnabled(false);
        this.activity.findViewById(R.id.newk_title).setEnabled(false);
        this.activity.findViewById(R.id.newk_moreoptionbtn).setEnabled(false);
    }

    @Override
    public void onSuccess() {
        this.activity.findViewById(R.id.cprogress).setVisibility(View.GONE);
        this.activity.findViewById(R.id.cmpress_status).setVisibility(View.GONE);
        this.activity.findViewById(R.id.progressprcent).setVisibility(View.GONE);
        this.activity.findViewById(R.id.newk_kastit).setEnabled(true);
        this.activity.findViewById(R.id.newk_preview).setEnabled(true);
        this.activity.findViewById(R.id.newk_mediaremove).setEnabled(true);
        this.activity.findViewById(R.id.newk_bodytext).setEnabled(true);
        this.activity.findViewById(R.id.newk_title).setEnabled(true);
        this.activity.findViewById(R.id.newk_moreoptionbtn).setEnabled(true);
        // The compressed output is read from videoCachePath, and its length drives both the size
        // label and the limit check.
        File file = new File(this.activity.videoCachePath);
        long length = file.length();
        ((TextView) this.activity.findViewById(R.id.newk_mediasizeinfo)).setText(this.activity.formatFileSize(file.length()));
        // The limit is 16777216 bytes, which is 16 × 1024 × 1024, or 16 MiB. A 20 MiB result takes
        // this branch: the warning is shown, lastVideoPath remembers the file, and nothing is
        // sent. A 10 MiB result skips it.
        if (length > 16777216L) {
            this.activity.showVideoSizeWarning(this.activity.videoCachePath);
            this.activity.lastVideoPath = this.activity.videoCachePath;
            return;
        }
        // Under the limit, the compressed file becomes the media to send, and lastVideoPath is
        // cleared before submitKast runs.
        this.activity.mediaPath = this.activity.videoCachePath;
        this.activity.lastVideoPath = "";
        this.activity.submitKast();
    }

    @Override
    public void onProgress(float percent) {
        // When compressVideoFlag is false, this callback cancels the compression. The flag is
        // checked on every progress tick, so a cancel takes effect at the next callback, and the
        // rest of this method still runs for that tick.
        if (!this.activity.compressVideoFlag.booleanValue()) {
            VideoCompressor.cancelCompression(Boolean.valueOf(false), null, null);
        }
        // The float is truncated, so 42.9 is shown as 42%.
        int progress = (int) percent;
        ((ProgressBar) this.activity.findViewById(R.id.cprogress)).setProgress(progress);
        this.activity.findViewById(R.id.cmpress_status).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.progressprcent).setVisibility(View.VISIBLE);
        ((TextView) this.activity.findViewById(R.id.progressprcent)).setText(String.valueOf(progress) + "%");
        // The controls are disabled again on every tick, as in onStart.
        this.activity.findViewById(R.id.newk_kastit).setEnabled(false);
        this.activity.findViewById(R.id.newk_preview).setEnabled(false);
        this.activity.findViewById(R.id.newk_mediaremove).setEnabled(false);
        this.activity.findViewById(R.id.newk_bodytext).setEnabled(false);
        this.activity.findViewById(R.id.newk_title).setEnabled(false);
        this.activity.findViewById(R.id.newk_moreoptionbtn).setEnabled(false);
    }
}
