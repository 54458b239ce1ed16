/*
 * Opens the tapped inbox item with the adapter's id and the rowId fixed when this listener was
 * built, then closes the owner's floating action menu if it is open.
 */
package app.kast.ui;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final KastInboxFragment owner;
    final long rowId;

    ItemClickListener(KastInboxFragment owner, long rowId) {
        this.owner = owner;
        this.rowId = rowId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.owner.openKast(id, this.rowId);
        if (this.owner.fabMenuOpen) {
            this.owner.hideFabMenu();
        }
    }
}
