/*
 * Shows a short toast through the owning subscribe fragment's prefs object, telling the user that
 * subscribing needs a password.
 */
package app.kast.ui;

import android.view.View;
import android.widget.Toast;

class PasswordRequiredClickListener implements View.OnClickListener {
    final SubscribeFragment owner;
    PasswordRequiredClickListener(SubscribeFragment owner){
        this.owner=owner;
    }
    @Override
    public void onClick(View v) {
        owner.prefs.showToast("Requires password to subscribe", Toast.LENGTH_SHORT);
    }
}
