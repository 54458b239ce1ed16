/*
 * Saves the auto-delete day count from the text field on each key event; an empty or zero entry
 * shows a toast and stores 30 days instead.
 */
package app.kast.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class DaysInputKeyListener implements View.OnKeyListener {

    final SubscribeFragment owner;

    DaysInputKeyListener(SubscribeFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        final EditText et = (EditText) v;

        // For example "7" stores 7, while "" or "0" falls to the default of 30.
        if (!et.getText().toString().isEmpty() && Integer.parseInt(et.getText().toString()) != 0) {
            owner.db.setAutoDeleteDays(owner.subscriptionId, Integer.parseInt(et.getText().toString()));
        } else {
            owner.prefs.showToast("days should be 1 or more days, otherwise will set to 30 days", Toast.LENGTH_SHORT);
            owner.db.setAutoDeleteDays(owner.subscriptionId, 30);
        }
        // Returning false leaves the key event unconsumed, so the field still handles the typed
        // key.
        return false;
    }
}
