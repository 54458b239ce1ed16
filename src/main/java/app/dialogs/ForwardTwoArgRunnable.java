package app.dialogs;

class ForwardTwoArgRunnable implements Runnable {
     final String secondArg;
     final FormDialogListener owner;
     final String firstArg;

     ForwardTwoArgRunnable(FormDialogListener owner, String firstArg, String secondArg) {
          this.owner = owner;
          this.firstArg = firstArg;
          this.secondArg = secondArg;
     }

     @Override
     public void run() {
          this.owner.owner.savePreference(this.firstArg, this.secondArg);
     }
}
