/*
 * Callbacks for a transfer's start, progress counts and finish with success flag.
 */
package app.download;

public interface DownloadListener {
    void onDownloadStarted(DownloadItem item);
    void onDownloadProgress(DownloadItem item, int size, int downloaded);
    void onDownloadFinished(DownloadItem item, boolean success);
}
