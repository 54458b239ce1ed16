/*
 * Thread that downloads item.url over a URLConnection into item.path in 1024-byte chunks and
 * reports start, progress and finish to an optional DownloadListener. run() drives download(),
 * then sets item.status to 1 on success or 2 on failure before it calls onDownloadFinished.
 * cancel() may be called from another thread, and download() checks its flag between setup steps
 * and in the copy loop.
 */
package app.media;

import app.download.DownloadItem;
import app.download.DownloadListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {
    /**
     * Set by cancel(); once it is true, the run ends as a failure.
     */
    private boolean cancelled = false;
    /**
     * Total size reported by the server, sent along with every progress report.
     */
    private int contentLength = 0;
    private DownloadListener callback;
    private DownloadItem item;

    public DownloadThread(DownloadItem item, DownloadListener callback) {
        this.item = item;
        this.callback = callback;
    }

    private boolean download() {

        if (this.callback != null) {
            this.callback.onDownloadStarted(this.item);
        }

        try {
            URL url = new URL(this.item.url);
            if (this.cancelled) {
                return false;
            }

            URLConnection connection = url.openConnection();
            if (this.cancelled) {
                return false;
            }

            if (this.cancelled) {
                return false;
            }

            File parentFile = new File(this.item.path).getParentFile();
            // Missing parent directories are created so the output file can be opened.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            String downloadPath = this.item.path;
            if (this.cancelled) {
                return false;
            }

            connection.setConnectTimeout(3000);
            connection.connect();
            if (this.cancelled) {
                return false;
            }


            this.contentLength = connection.getContentLength();

            // If the server does not report a length, the download fails before any file is
            // written.
            if (this.contentLength == -1) {
                return false;
            }

            BufferedInputStream input = new BufferedInputStream(connection.getInputStream());

            FileOutputStream fileOutput = new FileOutputStream(downloadPath);
            BufferedOutputStream output = new BufferedOutputStream(fileOutput, 1024);
            byte[] buffer = new byte[1024];
            int downloadedTotal = 0;
            int bufferRead = 0;
            // Stops at end of stream or on cancel, and each chunk reports the running total, e.g.
            // 1024, 2048 and so on up to contentLength.
            while ((bufferRead = input.read(buffer, 0, 1024)) != -1 && !this.cancelled) {
                output.write(buffer, 0, bufferRead);
                downloadedTotal += bufferRead;
                reportProgress(downloadedTotal);
            }

            fileOutput.flush();
            output.flush();
            input.close();
            fileOutput.close();
            output.close();
        } catch (Exception e) {
            // Any exception marks the item failed and returns false.
            this.item.status = 2;
            return false;
        }

        // A cancel that arrives after the loop still turns success into failure.
        return !this.cancelled;
    }

    public boolean cancel() {
        this.cancelled = true;
        this.item.status = 2;

        // Returns whether the thread is still running; the thread itself stops at its next cancel
        // check.
        return isAlive();
    }

    @Override
    public void run() {
        boolean downloadResult = download();
        // A missing output file overrides a true result.
        if (!new File(this.item.path).exists()) {
            downloadResult = false;
        }

        this.item.status = downloadResult ? 1 : 2;

        if (this.callback != null) {
            this.callback.onDownloadFinished(this.item, downloadResult);
        }
    }

    private void reportProgress(int currentBytes) {
        if (this.callback != null) {
            this.callback.onDownloadProgress(this.item, this.contentLength, currentBytes);
        }
    }
}
