/*
 * When the compose dialog is cancelled, tells its caller that the user backed out. A null callback
 * means nobody is told.
 */
package app.dialogs;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
     final KastComposeDialog owner;

     DialogCancelListener(KastComposeDialog owner) {
          this.owner = owner;
     }

     @Override
     public void onCancel(DialogInterface dialogInterface) {
          if (this.owner.callback != null) {
               this.owner.callback.onCancelled();
          }

     }
}
