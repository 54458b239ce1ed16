/*
 * Forwards each click to the owning chat fragment by the clicked view's id, leaving all dispatch
 * to the fragment.
 */
package app.kast.ui;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    final ChatFragment owner;

    ViewClickListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onViewClicked(v.getId());
    }
}
