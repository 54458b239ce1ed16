package app.dialogs;

import app.media.S3Transfer;

class UploadGeocodedRunnable implements Runnable {
     final String key;
     final String firstArg;
     final String secondArg;
     final String thirdArg;
     final FormDialogListener owner;

     UploadGeocodedRunnable(FormDialogListener owner, String key, String firstArg, String secondArg, String thirdArg) {
          this.owner = owner;
          this.key = key;
          this.firstArg = firstArg;
          this.secondArg = secondArg;
          this.thirdArg = thirdArg;
     }

     @Override
     public void run() {
          S3Transfer transfer = new S3Transfer(this.owner.owner.getContext());
          String key = transfer.getPresignedUrl(this.key);
          this.owner.owner.formView.callJsWith3Args(this.thirdArg, this.secondArg, this.firstArg, key);
     }
}
