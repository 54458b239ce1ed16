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
          ProgressDialog progressDialog = this.owner.owner.progressDialog;
          if (progressDialog != null && !progressDialog.isShowing()) {
               try {
                    this.owner.owner.progressDialog.show();
               } catch (Exception e) {
               }
          }

          if (ll != null) {
               this.owner.owner.submitLocation(this.owner.owner.pendingText, this.owner.owner.pendingSubject,
                       String.valueOf(ll.latitude), String.valueOf(ll.longitude));
          } else {
               // No location yet: wait for the location broadcast
               this.owner.owner.ready = true;
               AppContext.instance.startNotifier();
          }

     }
}
