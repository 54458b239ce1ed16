/*
 * Sends the invite from the keyboard: editor action id 4 calls the presenter's sendInvite and
 * consumes the event, while any other id returns false so default handling continues.
 */
package app.dialogs;

import android.view.KeyEvent;
import android.widget.TextView;

class EnterKeyListener implements TextView.OnEditorActionListener {
    final InviteDialog presenter;
    EnterKeyListener(InviteDialog p) { presenter = p; }
    @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == 4) {
            presenter.sendInvite();
            return true;
        }
        return false;
    }
}
