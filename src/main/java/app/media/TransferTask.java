/*
 * Base for tasks that act on a finished transfer by item type, where status 1 means the transfer
 * succeeded. On success the file, media or attachment is sent through AppDatabase, and several
 * types write back 2 after success or 3 after failure.
 */
package app.media;

import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

import app.download.DownloadItem;

public abstract class TransferTask {
    private DownloadItem item;
    private AppDatabase coreCallback;

    public TransferTask(DownloadItem item, AppDatabase coreCallback){
        this.item = item;
        this.coreCallback = coreCallback;
    }

    protected void dispatch(){
        // Types not listed here are left with no action.
        switch (this.item.type){
            case 1:
                if(this.item.status == 1){
                    this.coreCallback.sendFile(this.item.fileName, this.item.id);
                }
                break;
            case 2:
                if(this.item.status == 1){
                    this.coreCallback.sendMedia(this.item.fileName, this.item.id, 0);
                }

                // Written whether or not the transfer succeeded: 2 after success, 3 otherwise.
                this.coreCallback.setMediaStatus(this.item.id, this.item.status == 1 ? 2 : 3);
                break;
            case 3:
                if(this.item.status == 1){
                    this.coreCallback.sendAttachment(this.item.fileName, this.item.id, 2);
                }

                this.coreCallback.setAttachmentStatus(this.item.id, this.item.status == 1 ? 2 : 3);

                break;
            case 5:
                int status = this.item.status;
                break;
            case 8:
                if(this.item.status == 1) {
                    // Sends the preview image named from the id with flag 1, so id 42 gives
                    // 42pv.png.
                    this.coreCallback.sendMedia(this.item.id + "pv.png", this.item.id, 1);
                }

                break;
            case 12:
                if(this.item.status == 1){
                    this.coreCallback.confirmItem(this.item.id, 1);
                }else{
                    // A failed type 12 sets the attachment status to 3 instead of confirming the
                    // item.
                    this.coreCallback.setAttachmentStatus(this.item.id, 3);
                }
                break;
            case 15:
                this.coreCallback.setItemStatus(this.item.id, this.item.status == 1 ? 2 : 3);
                break;
            case 16:
                // Sent whatever the status is, with a name built from the id, so id 42 gives
                // 42.jpeg.
                this.coreCallback.sendImage(this.item.id, this.item.size, Long.toString(this.item.id) + ".jpeg");
                break;

        }

    }

    protected void execute(){
        dispatch();
    }
}
