/*
 * Runs the inbox fragment's search when the keyboard reports action id 3 for the text field.
 */
package app.kast.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final KastInboxFragment owner;

    EditorActionListener(KastInboxFragment owner) {
        this.owner = owner;
    }

    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Any other action id returns false, which leaves it to the field's default handling.
        if (actionId == 3) {
            this.owner.runSearch(view);
            return true;
        }

        return false;
    }
}
