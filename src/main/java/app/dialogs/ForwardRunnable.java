/*
 * Captures the four arguments of a submitField call on the listener's owning dialog and replays
 * them in the same order when run. This lets the call be scheduled as a Runnable.
 */
package app.dialogs;

class ForwardRunnable implements Runnable {
     final String reqId;
     final String defaultValue;
     final String actionCode;
     final String key;
     final FormDialogListener owner;

     ForwardRunnable(FormDialogListener owner, String key, String reqId, String actionCode, String defaultValue) {
          this.owner = owner;
          this.key = key;
          this.reqId = reqId;
          this.actionCode = actionCode;
          this.defaultValue = defaultValue;
     }

     @Override
     public void run() {
          this.owner.owner.submitField(this.key, this.reqId, this.actionCode, this.defaultValue);
     }
}
