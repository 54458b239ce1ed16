/*
 * Starts the location step of a form submission. It first shows the progress dialog if one exists
 * and is hidden. It then submits with the current position, or, if none is known, sets ready and
 * starts the notifier so LocationReceiver can finish the submission.
 */
package app.dialogs;

import android.app.ProgressDialog;

import com.google.android.gms.maps.model.LatLng;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class ShowLocationRunnable implements Runnable {
     final FormDialogListener owner;

     ShowLocationRunnable(FormDialogListener owner) {
          this.owner = owner;
     }

     @Override
     public void run() {
          LatLng ll = this.owner.owner.currentLocation();
          ProgressDialog progressDialog = this.owner.owner.RingProgressDialog;
          if (progressDialog != null && !progressDialog.isShowing()) {
               // A failure to show the progress dialog is ignored, and the submission continues.
               try {
                    this.owner.owner.RingProgressDialog.show();
               } catch (Exception e) {
               }
          }

          if (ll != null) {
               // Coordinates are passed as decimal strings, the same form as the string extras
               // LocationReceiver reads from the broadcast.
               this.owner.owner.submitLocation(this.owner.owner.formText, this.owner.owner.formTitle,
                       String.valueOf(ll.latitude), String.valueOf(ll.longitude));
          } else {
               // No location yet: wait for the location broadcast
               this.owner.owner.ready = true;
               AppContext.instance.startNotifier();
          }

     }
}
