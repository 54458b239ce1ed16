/*
 * Replays a savePreference call with a captured key and value on the listener's owning dialog when
 * run, so the call can be scheduled as a Runnable.
 */
package app.dialogs;

class ForwardTwoArgRunnable implements Runnable {
     final String value;
     final FormDialogListener owner;
     final String key;

     ForwardTwoArgRunnable(FormDialogListener owner, String key, String value) {
          this.owner = owner;
          this.key = key;
          this.value = value;
     }

     @Override
     public void run() {
          this.owner.owner.savePreference(this.key, this.value);
     }
}
