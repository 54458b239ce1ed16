/*
 * Replays a sendUserProfileData call on the owning dialog's form view with a captured field value,
 * request id and action code, so the call can be scheduled as a Runnable.
 */
package app.dialogs;

class ReportErrorRunnable implements Runnable {
     final String reqId;
     final FormDialogListener owner;
     final String profileFieldValue;
     final String actionCode;

     ReportErrorRunnable(FormDialogListener owner, String profileFieldValue, String reqId, String actionCode) {
          this.owner = owner;
          this.profileFieldValue = profileFieldValue;
          this.reqId = reqId;
          this.actionCode = actionCode;
     }

     @Override
     public void run() {
          this.owner.owner.formView.sendUserProfileData(this.profileFieldValue, this.reqId, this.actionCode);
     }
}
