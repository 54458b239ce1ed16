/*
 * Creates the owning form dialog's progress dialog on first use and configures its message, cancel
 * rule and key handling. Later runs reuse the same instance and reapply the settings.
 */
package app.dialogs;

import android.app.ProgressDialog;

class ShowProgressDialogTask implements Runnable {
     final IntroFormDialog owner;

     ShowProgressDialogTask(IntroFormDialog owner) {
          this.owner = owner;
     }

     @Override
     public void run() {
          if (this.owner.RingProgressDialog == null) {
               this.owner.RingProgressDialog = new ProgressDialog(this.owner.getContext());
          }

          this.owner.RingProgressDialog.setMessage("Please wait...");
          // Not cancelable, so the back key closes it only through ProgressDialogKeyListener.
          this.owner.RingProgressDialog.setCancelable(false);
          this.owner.RingProgressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
     }
}
