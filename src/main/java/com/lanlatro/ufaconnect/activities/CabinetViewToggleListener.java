/*
 * Switches the owning CabinetListActivity between its two folder layouts on each click. It
 * relabels the item_view button, flips cabinetViewOn and reloads the current folder, so the list
 * is rebuilt after the flag has changed.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.Button;

import com.lanlatro.ufaconnect.R;

class CabinetViewToggleListener implements View.OnClickListener {

    final CabinetListActivity activity;

    CabinetViewToggleListener(CabinetListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both branches reload the same folderId. Only the stored flag and the button label
        // differ, and the flag is always written before loadFolder is called.
        if (activity.cabinetViewOn) {
            ((Button) activity.findViewById(R.id.item_view)).setText(R.string.item_view_cab_kast);
            activity.cabinetViewOn = false;
            activity.loadFolder(activity.folderId);
        } else {
            ((Button) activity.findViewById(R.id.item_view)).setText(R.string.item_view_cab);
            activity.cabinetViewOn = true;
            activity.loadFolder(activity.folderId);
        }
    }
}
