package app.dialogs;

class ReportEventRunnable implements Runnable {
     final String secondArg;
     final FormDialogListener owner;
     final String firstArg;
     final String thirdArg;

     ReportEventRunnable(FormDialogListener owner, String firstArg, String secondArg, String thirdArg) {
          this.owner = owner;
          this.firstArg = firstArg;
          this.secondArg = secondArg;
          this.thirdArg = thirdArg;
     }

     @Override
     public void run() {
          this.owner.owner.formView.sendUserProfile(this.firstArg, this.secondArg, this.thirdArg);
     }
}
