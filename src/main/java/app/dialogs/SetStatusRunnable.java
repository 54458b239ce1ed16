package app.dialogs;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class SetStatusRunnable implements Runnable {
     final String secondArg;
     final FormDialogListener owner;
     final String firstArg;

     SetStatusRunnable(FormDialogListener owner, String firstArg, String secondArg) {
          this.owner = owner;
          this.firstArg = firstArg;
          this.secondArg = secondArg;
     }

     @Override
     public void run() {
          int status = !AppContext.instance.coreManager.isNetworkConnected() ? 1 : 0;
          this.owner.owner.formView.callJsWithIntArg(status, this.secondArg, this.firstArg);
     }
}
