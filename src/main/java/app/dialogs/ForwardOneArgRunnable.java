/*
 * Defers a clearPreference call on the listener's owning dialog with one captured key, so it can
 * be handed off and run later as a Runnable.
 */
package app.dialogs;

class ForwardOneArgRunnable implements Runnable {
     final FormDialogListener owner;
     final String text;

     ForwardOneArgRunnable(FormDialogListener owner, String text) {
          this.owner = owner;
          this.text = text;
     }

     @Override
     public void run() {
          this.owner.owner.clearPreference(this.text);
     }
}
