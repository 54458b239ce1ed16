/*
 * Passes a click on its view to the subscribe fragment's filter toggle, along with the clicked
 * view.
 */
package app.kast.ui;

import android.view.View;

class FilterToggleClickListener implements View.OnClickListener {
    private final SubscribeFragment owner;

    FilterToggleClickListener(SubscribeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.toggleFilters(view);
    }
}
