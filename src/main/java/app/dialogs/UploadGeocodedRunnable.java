/*
 * Gets a presigned URL for a stored object key and passes it, with the file name and type, to a
 * script action on the form view.
 */
package app.dialogs;

import app.media.S3Transfer;

class UploadGeocodedRunnable implements Runnable {
     final String key;
     final String fileType;
     final String fileName;
     final String actionCode;
     final FormDialogListener owner;

     UploadGeocodedRunnable(FormDialogListener owner, String key, String fileType, String fileName, String actionCode) {
          this.owner = owner;
          this.key = key;
          this.fileType = fileType;
          this.fileName = fileName;
          this.actionCode = actionCode;
     }

     @Override
     public void run() {
          S3Transfer transfer = new S3Transfer(this.owner.owner.getContext());
          String presignedUrl = transfer.getPresignedUrl(this.key);
          // Argument order here is action code, file name, file type, URL. The constructor takes
          // type before name.
          this.owner.owner.formView.callJsWith3Args(this.actionCode, this.fileName, this.fileType, presignedUrl);
     }
}
