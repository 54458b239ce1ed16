/*
 * List click handler that opens the tapped kast, passing the row id and the channel id captured at
 * construction, then closes the floating action menu if it is open.
 */
package app.kast.ui;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener3 implements AdapterView.OnItemClickListener {
    final KastInboxFragment2 owner;
    final long id;

    ItemClickListener3(KastInboxFragment2 fragment, long channelId) {
        owner = fragment;
        id = channelId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long clickedId) {
        owner.openKast(clickedId, id);
        if (owner.isMenuOpen) {
            owner.hideFabMenu();
        }
    }
}
