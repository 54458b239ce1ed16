/*
 * When run, calls submitValidations on the owning dialog's form view with true and false.
 */
package app.dialogs;

class ShowDialogRunnable implements Runnable {
     final FormDialogListener owner;

     ShowDialogRunnable(FormDialogListener owner) {
          this.owner = owner;
     }

     @Override
     public void run() {
          this.owner.owner.formView.submitValidations(true, false);
     }
}
