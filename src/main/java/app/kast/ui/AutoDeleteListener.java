/*
 * Reacts to the auto-delete switch of a subscription screen. It enables or disables the day-count
 * and include-unread controls to match the switch, then stores the new flag for the owner's
 * subscription.
 */
package app.kast.ui;

import android.widget.CompoundButton;

import com.lanlatro.ufaconnect.R;

class AutoDeleteListener implements CompoundButton.OnCheckedChangeListener {

    final SubscribeFragment owner;

    AutoDeleteListener(SubscribeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            owner.rootView.findViewById(R.id.autodelday).setEnabled(true);
            owner.rootView.findViewById(R.id.autodeleteunread).setEnabled(true);
        } else {
            owner.rootView.findViewById(R.id.autodelday).setEnabled(false);
            owner.rootView.findViewById(R.id.autodeleteunread).setEnabled(false);
        }
        // Saved as 1 when on and 0 when off, keyed by the owner's subscriptionId.
        owner.db.setHasAutoDeleteKast(owner.subscriptionId, checked ? 1 : 0);

    }
}
