package app.dialogs;

import android.app.ProgressDialog;

class ShowProgressDialogTask implements Runnable {
     final IntroFormDialog owner;

     ShowProgressDialogTask(IntroFormDialog owner) {
          this.owner = owner;
     }

     @Override
     public void run() {
          if (this.owner.progressDialog == null) {
               this.owner.progressDialog = new ProgressDialog(this.owner.getContext());
          }

          this.owner.progressDialog.setMessage("Please wait...");
          this.owner.progressDialog.setCancelable(false);
          this.owner.progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
     }
}
