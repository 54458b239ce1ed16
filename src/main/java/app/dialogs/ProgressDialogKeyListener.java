/*
 * Lets the back key close the owning form dialog's progress dialog even though it is not
 * cancelable, and consumes that key. All other keys pass through unhandled.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {
     final ShowProgressDialogTask owner;

     ProgressDialogKeyListener(ShowProgressDialogTask owner) {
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
