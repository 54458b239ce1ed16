/*
 * Base for tasks that record a transfer in AppDatabase by item type. Type 2 sets the media status
 * to 1, and type 3 sends the attachment with flag 0 and then sets its status to 1; other types do
 * nothing.
 */
package app.media;

import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

import app.download.DownloadItem;

public abstract class TransferFallbackTask {
    AppDatabase coreCallback;
    DownloadItem item;

    protected TransferFallbackTask(DownloadItem item, AppDatabase coreCallback){
        this.coreCallback = coreCallback;
        this.item = item;
    }

    protected void dispatch(){
        switch(this.item.type){
            case 2:
                this.coreCallback.setMediaStatus(this.item.id, 1);
                break;
            case 3:
                this.coreCallback.sendAttachment(this.item.fileName, this.item.id, 0);
                this.coreCallback.setAttachmentStatus(this.item.id, 1);
               break;
            default:
                break;

        }
    }

    /**
     * execute() only delegates to dispatch().
     */
    protected void execute(){
        dispatch();
    }
}
