/*
 * Multi-choice listener that records each checkbox change on the matching subscription and saves
 * it at once. Index i lines up because show2() builds the item list in the same order as the
 * subscriptions list.
 */
package app.dialogs;

import android.content.DialogInterface;

class SubscriptionChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final SubscriptionDialog owner;

    SubscriptionChoiceListener(SubscriptionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
        owner.subscriptions.get(i).enabled = isChecked;
        owner.saveSubscription(i);
    }
}
