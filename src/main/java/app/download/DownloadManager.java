/*
 * Lazily created singleton that queues DownloadItems in AppDatabase and runs them on
 * DownloadThread or, for forced AWS URLs, S3Transfer workers, each tracked by slot in its own
 * SparseArray. start records the item, optionally starts it at once, then fillSlots pulls pending
 * rows up to the configured limit of running DownloadThreads. submit removes an item and cancels
 * its worker. Transfer callbacks return here as DownloadListener, update the database through
 * DownloadStateUpdater or DownloadStartTask, and send Started, Progress, Success and Failed local
 * broadcasts for every type except 8.
 */
package app.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import app.media.DownloadThread;
import app.media.S3Transfer;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

import java.io.File;

public class DownloadManager implements DownloadListener {
    private final String tag = "LKDM";
    /**
     * Created on first use by start, submit or ensureInstance; the constructor also assigns it.
     */
    private static DownloadManager instance = null;
    /**
     * Both maps are filled by slot, while cancelTask and abortTask look them up with the id from
     * findDownloadId.
     */
    private SparseArray<DownloadThread> activeTasks;
    private SparseArray<S3Transfer> activeWorkers;
    private int maxParallelDownloads = 0;
    private AppDatabase database;

    private DownloadManager() {
        instance = this;
        // The database is a MessageSender, and the queue reset runs once, when the singleton is
        // first built.
        database = new MessageSender(AppContext.instance);
        database.resetDownloadQueue();

        // fillSlots compares this limit against running DownloadThreads only.
        maxParallelDownloads = AppContext.instance.getResources().getInteger(R.integer.max_parallel_downloads);

        activeTasks = new SparseArray<DownloadThread>();
        activeWorkers = new SparseArray<S3Transfer>();
    }

    public static void start(final DownloadItem item, boolean transfer, boolean forced) {
        // Forcing only applies to AWS URLs; other URLs always take the DownloadThread path.
        forced = forced && AppSettings.isAwsUrl(item.url);

        if (instance == null)
            instance = new DownloadManager();

        instance.queue(item, forced);

        // With transfer false the item is only saved, and fillSlots below may still start it if a
        // slot is free.
        if(transfer)
            instance.startAsync(item, forced);

        instance.fillSlots();
    }

    /**
     * true takes the S3Transfer route through abortTask, false the DownloadThread route through
     * cancelTask; both remove the row and broadcast Failed.
     */
    private void dispatch(DownloadItem item, boolean start) {
        if(start)
            abortTask(item);
        else
            cancelTask(item);
    }

    public static void submit(final DownloadItem item, boolean start) {
        start = start && AppSettings.isAwsUrl(item.url);

        if (instance == null)
            instance = new DownloadManager();

        instance.dispatch(item, start);
    }

    /**
     * Forced items go through replaceTask, which cancels S3Transfer workers, and others through
     * saveItem, which cancels DownloadThreads; the flag is set on the item before saving.
     */
    private void queue(DownloadItem item, boolean forced) {
        if (forced) {
            item.forced = true;
            replaceTask(item);
        } else {
            item.forced = false;
            saveItem(item);
        }
    }

    private void saveItem(DownloadItem item) {
        // The lookup uses id, type and url; when the stored row has a different url it is
        // overwritten, after its thread is cancelled if its status is 3.
        DownloadItem existing = database.getDownloadItem(item.id, item.type, item.url);

        // if pending
        if (existing != null && !existing.url.equals(item.url)) {

            // if active, cancel task
            if (existing.status == 3) {
                DownloadThread downloadTask = activeTasks.get(existing.slot);
                if(downloadTask!=null) downloadTask.cancel();
            }
        } else {
            // A same-url row with status 1 is left untouched and nothing is saved, so re-queueing
            // that download changes nothing.
            if (existing != null && existing.status == 1) return;
        }
        database.saveDownloadItem(item);
    }

    private void abortTask(DownloadItem item) {
        // -1 means no row was found, which skips both cancellation and removal.
        int id = database.findDownloadId(item);

        if (id != -1) {
            S3Transfer downloadTask = instance.activeWorkers.get(id);
            if(downloadTask!=null) downloadTask.cancel();

            database.removeDownload(id);
        }

        // Constructing DownloadStateUpdater runs it immediately, since its constructor calls
        // execute().
        DownloadStateUpdater task = new DownloadStateUpdater(item, database);

        if (item.type != 8) {
            // Removal is announced with the same Failed action a failed transfer uses.
            broadcast("DownloadManager.Action.Failed", toBundle(item));
        }
    }

    private void startAsync(final DownloadItem item, boolean forced) {
        if(forced) {
            // Exceptions while starting an S3Transfer are caught and ignored, so start and
            // fillSlots carry on.
            try {
                startSingle(item);
            } catch (Exception e) {
            }
        } else
            startThread(item);
    }

    private void startSingle(final DownloadItem item) {
        // Works from the stored row, not the passed item, so slot, status and path come from the
        // database; nothing happens when no row exists.
        DownloadItem task = database.getDownloadItem(item.id, item.type, item.url);

        if (task != null) {
            S3Transfer activeTask = instance.activeWorkers.get(task.slot);

            // A worker already in this slot means nothing is started twice. Status 1 with the file
            // present is reported as Success without a transfer; otherwise a new S3Transfer starts
            // and is recorded under the slot.
            if (activeTask == null) {
                if (task.status == 1 && new File(task.path).exists()) {
                    if (task.type != 8) {
                        broadcast("DownloadManager.Action.Success", toBundle(task));
                    }
                } else {
                    S3Transfer downloadThread = new S3Transfer(AppContext.instance, task, instance);
                    downloadThread.start();
                    instance.activeWorkers.put(task.slot, downloadThread);
                }
            }
        }
    }

    private void startThread(final DownloadItem item) {
        DownloadItem task = database.getDownloadItem(item.id, item.type, item.url);

        // Same flow as startSingle but with DownloadThread, and rows with an empty url are
        // skipped.
        if (task != null && !task.url.isEmpty()) {
            DownloadThread activeTask = instance.activeTasks.get(task.slot);

            if (activeTask == null) {
                if (task.status == 1 && new File(task.path).exists()) {
                    if (task.type != 8) {
                        broadcast("DownloadManager.Action.Success", toBundle(task));
                    }
                } else {
                    DownloadThread downloadThread = new DownloadThread(task, instance);
                    downloadThread.start();
                    instance.activeTasks.put(task.slot, downloadThread);
                }
            }
        }
    }

    private void replaceTask(DownloadItem item) {
        DownloadItem existing = database.getDownloadItem(item.id, item.type, item.url);

        // Mirrors saveItem, but a replaced row with status 3 has its S3Transfer worker cancelled
        // instead of a DownloadThread.
        if (existing != null && !existing.url.equals(item.url)) {
            if (existing.status == 3) {
                S3Transfer downloadTask = activeWorkers.get(existing.slot);
                if(downloadTask!=null) downloadTask.cancel();
            }
        } else {
            if (existing != null && existing.status == 1) return;
        }

        database.saveDownloadItem(item);
    }

    private void cancelTask(DownloadItem item) {
        int id = database.findDownloadId(item);

        if (id != -1) {
            DownloadThread downloadTask = instance.activeTasks.get(id);
            if(downloadTask!=null) downloadTask.cancel();

            database.removeDownload(id);
        }

        DownloadStateUpdater task = new DownloadStateUpdater(item, database);

        if (item.type != 8) {
            broadcast("DownloadManager.Action.Failed", toBundle(item));
        }
    }

    public static void ensureInstance() {
        // Creates the manager if needed and tops up running downloads from the pending queue
        // without queuing anything new.
        if (instance == null)
            instance = new DownloadManager();
        instance.fillSlots();
    }

    @Override
    public void onDownloadStarted(DownloadItem item) {
        // DownloadStartTask runs as soon as it is constructed.
        DownloadStartTask task = new DownloadStartTask(item, database);

        if (item.type != 8) {
            broadcast("DownloadManager.Action.Started", toBundle(item));
        }
    }

    @Override
    public void onDownloadProgress(DownloadItem item, int size, int downloaded) {
        // Progress broadcasts carry the usual item extras plus itemSize and itemDownloaded.
        Bundle b = toBundle(item);
        b.putInt("itemSize", size);
        b.putInt("itemDownloaded", downloaded);
        if (item.type != 8) {
            broadcast("DownloadManager.Action.Progress", b);
        }
    }

    @Override
    public void onDownloadFinished(DownloadItem item, boolean isSuccess) {

        // Saved first, so the row stores the item as the transfer left it; computeFilePath runs
        // afterwards and only affects the in-memory item used by the updater and broadcasts.
        database.saveDownloadItem(item);

        // Removed from both maps, since the slot may belong to either kind of worker.
        instance.activeTasks.remove(item.slot);
        instance.activeWorkers.remove(item.slot);
        item.computeFilePath();

        DownloadStateUpdater updater = new DownloadStateUpdater(item, database);

        // Type 8 items skip the broadcasts and also the removal of the row on success.
        if (item.type != 8) {
            if (isSuccess) {
                broadcast("DownloadManager.Action.Success", toBundle(item));
                // A successful row is removed by its slot; failed rows stay in the database.
                database.removeDownload(item.slot);
            } else {
                // Type 5 failures also record updateChannelSyncStatus(1) and send a
                // DOWNLOAD_FAILED broadcast with no extras before the usual Failed one.
                if (item.type == 5) {
                    database.updateChannelSyncStatus(1);
                    broadcast("DOWNLOAD_FAILED", new Bundle());
                }
                broadcast("DownloadManager.Action.Failed", toBundle(item));
            }
        }

        // Finishing frees a slot, so the queue is topped up again.
        fillSlots();
    }

    private void fillSlots() {
        int activeTasksCount = instance.activeTasks.size();
        // Only DownloadThreads count toward the limit; S3Transfer workers are not counted. With a
        // limit of 3 and 1 running thread, up to 2 pending items are requested.
        int availableSlots = maxParallelDownloads - activeTasksCount;

        if (availableSlots > 0) {
            DownloadItem[] tasks = database.getPendingDownloads(availableSlots);
            if (tasks != null) {
                for (DownloadItem item : tasks) {
                    // Each pending item is routed by its own forced flag.
                    startAsync(item, item.forced);
                }
            }
        }

        if (availableSlots == maxParallelDownloads) {
            activeTasksCount = instance.activeTasks.size();
        }
    }

    private Bundle toBundle(DownloadItem item) {
        // Extras shared by every item broadcast: id, type, status, url, path and fileName.
        Bundle b = new Bundle();
        b.putLong("itemId", item.id);
        b.putInt("itemType", item.type);
        b.putInt("itemStatus", item.status);
        b.putString("itemUrl", item.url);
        b.putString("itemPath", item.path);
        b.putString("fileName", item.fileName);

        return b;
    }

    private void broadcast(String type, Bundle b) {
        Intent intent = new Intent(type);

        intent.putExtras(b);

        // LocalBroadcastManager delivers only to receivers registered within this app process.
        LocalBroadcastManager.getInstance(AppContext.instance).sendBroadcast(intent);
    }
}
