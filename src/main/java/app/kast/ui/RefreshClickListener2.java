package app.kast.ui;

import android.content.DialogInterface;

class RefreshClickListener2 implements DialogInterface.OnClickListener {
    final SubscribeAction owner;

    RefreshClickListener2(SubscribeAction action) {

        owner = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        owner.fragment.preferences.saveBooleanPreferences(owner.fragment.getActivity(), false);
    }
}
