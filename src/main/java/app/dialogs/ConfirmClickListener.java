/*
 * Runs the compose dialog's confirm step from the positive button and dismisses the dialog only
 * when submitSelection reports success.
 */
package app.dialogs;

import android.support.v7.app.AlertDialog;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
     final KastComposeDialog owner;
     final AlertDialog dialog;

     ConfirmClickListener(KastComposeDialog owner, AlertDialog dialog) {
          this.owner = owner;
          this.dialog = dialog;
     }

     @Override
     public void onClick(View v) {
          // submitSelection as shown always returns true, so every click dismisses.
          if (this.owner.submitSelection()) {
               this.dialog.dismiss();
          }

     }
}
