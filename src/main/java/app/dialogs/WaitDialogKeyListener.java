/*
 * Closes the form dialog's wait dialog on the back key and reports the key as handled. All other
 * keys are left to the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

class WaitDialogKeyListener implements DialogInterface.OnKeyListener {
     final ShowWaitDialogTask owner;

     WaitDialogKeyListener(ShowWaitDialogTask owner) {
          this.owner = owner;
     }

     @Override
     public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
          if (keyCode == KeyEvent.KEYCODE_BACK) {
               this.owner.owner.RingProgressDialog.dismiss();
               return true;
          } else {
               return false;
          }
     }
}
