/*
 * Dialog button handler that compares the typed password with the fragment's password, ignoring
 * case. A match dispatches the subscription with true; a mismatch shows a wrong-password toast and
 * unlocks orientation.
 */
package app.kast.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

class PasswordConfirmListener implements DialogInterface.OnClickListener {
    final SubscribeFragment.SubscribeAction owner;
    final EditText input;

    PasswordConfirmListener(SubscribeFragment.SubscribeAction subscribeAction, EditText passwordField) {
        owner = subscribeAction;
        input = passwordField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both sides are lowercased with the default locale before comparing, so "Secret" matches
        // "sECRET".
        if (input.getText().toString().toLowerCase().equals(owner.fragment.password.toLowerCase())) {
            owner.dispatchSubscription(true);
        } else {
            owner.fragment.prefs.showToast(owner.fragment.getString(R.string.toast_wrongpwd), Toast.LENGTH_LONG);
            owner.fragment.prefs.setOrientationLock(owner.fragment.getActivity(), false);
        }
    }
}
