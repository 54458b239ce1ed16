package app.dialogs;

class ForwardRunnable implements Runnable {
     final String secondArg;
     final String fourthArg;
     final String thirdArg;
     final String firstArg;
     final FormDialogListener owner;

     ForwardRunnable(FormDialogListener owner, String firstArg, String secondArg, String thirdArg, String fourthArg) {
          this.owner = owner;
          this.firstArg = firstArg;
          this.secondArg = secondArg;
          this.thirdArg = thirdArg;
          this.fourthArg = fourthArg;
     }

     @Override
     public void run() {
          this.owner.owner.submitField(this.firstArg, this.secondArg, this.thirdArg, this.fourthArg);
     }
}
