/*
 * Shows or hides the form view's submit button when run.
 */
package app.dialogs;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class ToggleSubmitRunnable implements Runnable {
     final FormDialogListener owner;
     final Boolean visible;

     ToggleSubmitRunnable(FormDialogListener owner, Boolean visible) {
          this.owner = owner;
          this.visible = visible;
     }

     @Override
     public void run() {
          // A true flag hides the button with GONE, so it takes no layout space. A false flag
          // shows it.
          if (this.visible) {
               this.owner.view.findViewById(R.id.submit_btn).setVisibility(View.GONE);
          } else {
               this.owner.view.findViewById(R.id.submit_btn).setVisibility(View.VISIBLE);
          }

     }
}
