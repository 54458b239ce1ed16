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
        if (input.getText().toString().toLowerCase().equals(owner.owner.password.toLowerCase())) {
            owner.dispatchSubscription(true);
        } else {
            owner.owner.prefs.showToast(owner.owner.getString(R.string.toast_wrongpwd), Toast.LENGTH_LONG);
            owner.owner.prefs.setOrientationLock(owner.owner.getActivity(), false);
        }
    }
}
