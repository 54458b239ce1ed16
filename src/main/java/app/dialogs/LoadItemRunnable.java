/*
 * Delivers a captured string to the owning dialog's callback through onCompleteWith when run, so
 * completion can be scheduled as a Runnable.
 */
package app.dialogs;

class LoadItemRunnable implements Runnable {
     final FormDialogListener owner;
     final String text;

     LoadItemRunnable(FormDialogListener owner, String text) {
          this.owner = owner;
          this.text = text;
     }

     @Override
     public void run() {
          this.owner.owner.callback.onCompleteWith(this.text);
     }
}
