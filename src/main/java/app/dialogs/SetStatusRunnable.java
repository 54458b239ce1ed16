/*
 * Reports the current network state to a named script callback on the form view, tagged with the
 * captured request id.
 */
package app.dialogs;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class SetStatusRunnable implements Runnable {
     final String callbackFunc;
     final FormDialogListener owner;
     final String reqId;

     SetStatusRunnable(FormDialogListener owner, String reqId, String callbackFunc) {
          this.owner = owner;
          this.reqId = reqId;
          this.callbackFunc = callbackFunc;
     }

     @Override
     public void run() {
          // The flag is inverted: it sends 1 when the network is not connected and 0 when it is,
          // so being offline gives 1.
          int status = !AppContext.instance.coreManager.isNetworkConnected() ? 1 : 0;
          this.owner.owner.formView.callJsWithIntArg(status, this.callbackFunc, this.reqId);
     }
}
