/*
 * Click handler that asks the owning inbox fragment to load earlier kasts; it keeps no state
 * besides that fragment.
 */
package app.kast.ui;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final KastInboxFragment owner;

    ActionClickListener(KastInboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.loadPreviousKasts();
    }
}
