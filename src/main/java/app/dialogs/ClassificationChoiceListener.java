/*
 * Records the row the user taps in the single-choice list, so the Update button can later read it
 * from selectedIndex.
 */
package app.dialogs;

import android.content.DialogInterface;

class ClassificationChoiceListener implements DialogInterface.OnClickListener {
     final KastClassificationDialog owner;

     ClassificationChoiceListener(KastClassificationDialog owner) {
          this.owner = owner;
     }

     @Override
     public void onClick(DialogInterface dlg, int which) {
          owner.selectedIndex = which;
     }
}
