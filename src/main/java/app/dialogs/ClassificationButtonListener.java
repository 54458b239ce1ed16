/*
 * Serves the Update and Close buttons of the status picker built by KastClassificationDialog. Both
 * buttons share this one listener and branch on the button id.
 */
package app.dialogs;

import android.content.DialogInterface;

class ClassificationButtonListener implements DialogInterface.OnClickListener {
     final KastClassificationDialog owner;

     ClassificationButtonListener(KastClassificationDialog owner) {
          this.owner = owner;
     }

     @Override
     public void onClick(DialogInterface dlg, int which) {
          if (which != DialogInterface.BUTTON_NEGATIVE) {
               if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Sends only when a row is chosen. validateSelection shows an error toast and
                    // returns false while selectedIndex is still -1.
                    if (owner.validateSelection()) {
                         // selectedIndex indexes the same statuses array the option labels were
                         // built from, so the chosen row maps to its status id.
                         owner.sendStatusUpdate(owner.statuses[owner.selectedIndex].id);
                         dlg.dismiss();
                    }
               }
          } else {
               dlg.dismiss();
          }

     }
}
