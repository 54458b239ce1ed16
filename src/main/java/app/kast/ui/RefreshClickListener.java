/*
 * Click handler that asks the owning inbox fragment to load earlier kasts, the same call
 * ActionClickListener makes.
 */
package app.kast.ui;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final KastInboxFragment owner;

    RefreshClickListener(KastInboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.loadPreviousKasts();
    }
}
