/*
 * Compression callbacks for the video editor. They mirror progress in the editor's progress bar,
 * percent label and status view, and keep the send button disabled while compression runs. onStart
 * shows a toast and the progress widgets; onProgress updates them, or cancels compression once the
 * activity's compressEnabled flag is false; onFailure and onSuccess hide the widgets and re-enable
 * send. On success the compressed file's size decides whether it returns to the editor or is
 * uploaded at once.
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

class VideoCompressionListener2 implements VideoCompressor.VideoCompressionCallback {

    final VideoEditorActivity activity;

    VideoCompressionListener2(VideoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(float progress) {
        // A cleared compressEnabled flag stops a running compression from here, on the next
        // progress report.
        if (!activity.compressEnabled.booleanValue()) {
            VideoCompressor.cancelCompression(Boolean.valueOf(false), null, null);
        } else if (activity.compressEnabled.booleanValue()) {
            // The cast truncates, e.g. 42.9 becomes 42, so bar and label show the same whole
            // percent.
            int currentProgress = (int) progress;
            ((ProgressBar) activity.findViewById(R.id.cprogress)).setProgress(currentProgress);
            activity.findViewById(R.id.cmpress_status).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.progressprcent).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.progressprcent)).setText(String.valueOf(currentProgress) + "%");
            // Disabled again on each update, so send stays off for the whole compression.
            activity.findViewById(R.id.video_editor_send).setEnabled(false);

        }

    }

    @Override
    public void onFailure() {
        // Only the UI is reset; the path fields are left as they were.
        this.activity.findViewById(R.id.cprogress).setVisibility(View.GONE);
        this.activity.findViewById(R.id.cmpress_status).setVisibility(View.GONE);
        this.activity.findViewById(R.id.progressprcent).setVisibility(View.GONE);
        this.activity.findViewById(R.id.video_editor_send).setEnabled(true);
    }

    @Override
    public void onStart() {
        AppContext.instance.coreManager.showToast("Video Compression in progress..Please wait..", Toast.LENGTH_LONG);
        // The status view is not shown here; the first progress update makes it visible.
        this.activity.findViewById(R.id.cprogress).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.progressprcent).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.video_editor_send).setEnabled(false);
    }

    @Override
    public void onSuccess() {
        this.activity.findViewById(R.id.cprogress).setVisibility(View.GONE);
        this.activity.findViewById(R.id.cmpress_status).setVisibility(View.GONE);
        this.activity.findViewById(R.id.progressprcent).setVisibility(View.GONE);
        this.activity.findViewById(R.id.video_editor_send).setEnabled(true);
        // compressed file still larger than 16 MB
        if (new File(activity.compressedPath).length() > 0x1000000) {
            // The oversized result goes back to the editor and is remembered in lastSourcePath.
            activity.onVideoReady(activity.compressedPath);
            activity.lastSourcePath = activity.compressedPath;
        } else {
            // Setting mediaPath to the compressed file makes VideoEditorClickListener2 see equal
            // paths, so a later send uploads directly instead of compressing again; lastSourcePath
            // is then cleared.
            activity.mediaPath = activity.compressedPath;
            activity.uploadVideo();
            activity.lastSourcePath = "";
        }
    }
}
