/*
 * TransferFallbackTask that begins executing as soon as it is built for a download.
 */
package app.download;

import app.media.TransferFallbackTask;

import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

public class DownloadStartTask extends TransferFallbackTask {

    protected DownloadStartTask(DownloadItem item, AppDatabase database) {
        super(item, database);
        execute();
    }
}
