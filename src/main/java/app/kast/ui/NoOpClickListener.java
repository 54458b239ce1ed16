/*
 * Set as a click handler, it ignores every click on its view.
 */
package app.kast.ui;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final KastInboxFragment owner;

    NoOpClickListener(KastInboxFragment owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
    }
}
