/*
 * TransferTask that executes immediately when constructed with a download item and database.
 */
package app.download;

import app.media.TransferTask;

import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

class DownloadStateUpdater extends TransferTask {

    DownloadStateUpdater(DownloadItem item, AppDatabase database) {
        super(item, database);
        execute();
    }
}
