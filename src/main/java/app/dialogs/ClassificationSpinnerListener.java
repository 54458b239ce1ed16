/*
 * Refills the status spinner whenever a classification is picked in the compose dialog. It passes
 * that classification's own states, so the two spinners stay paired.
 */
package app.dialogs;

import android.view.View;
import android.widget.AdapterView;

import app.feed.ChoiceItem;
import app.feed.ClassificationState;

class ClassificationSpinnerListener implements AdapterView.OnItemSelectedListener {
     final KastComposeDialog owner;

     ClassificationSpinnerListener(KastComposeDialog owner) {
          this.owner = owner;
     }

     @Override
     public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
          Object obj = adapterView.getItemAtPosition(i);
          // Assumes the adapter yields ChoiceItem entries, as loadClassifications builds it from a
          // ChoiceItem array.
          ChoiceItem choiceItem = (ChoiceItem)obj;
          ClassificationState[] statuses = choiceItem.states;
          this.owner.populateStatuses(statuses);
     }

     @Override
     public void onNothingSelected(AdapterView<?> adapterView) {
     }
}
