/*
 * Runs the inbox fragment's search on a click and passes the clicked view as the search source.
 */
package app.kast.ui;

import android.view.View;

class ForwardingClickListener implements View.OnClickListener {
    final KastInboxFragment owner;

    ForwardingClickListener(KastInboxFragment owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        this.owner.runSearch(view);
    }
}
