package app.dialogs;

class ReportErrorRunnable implements Runnable {
     final String secondArg;
     final FormDialogListener owner;
     final String firstArg;
     final String thirdArg;

     ReportErrorRunnable(FormDialogListener owner, String firstArg, String secondArg, String thirdArg) {
          this.owner = owner;
          this.firstArg = firstArg;
          this.secondArg = secondArg;
          this.thirdArg = thirdArg;
     }

     @Override
     public void run() {
          this.owner.owner.formView.sendUserProfileData(this.firstArg, this.secondArg, this.thirdArg);
     }
}
