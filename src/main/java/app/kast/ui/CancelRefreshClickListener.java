package app.kast.ui;

import android.content.DialogInterface;

class CancelRefreshClickListener implements DialogInterface.OnClickListener {
    final SubscribeAction owner;

    CancelRefreshClickListener(SubscribeAction action) {

        owner = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        owner.fragment.preferences.saveBooleanPreferences(owner.fragment.getActivity(), false);
    }
}
