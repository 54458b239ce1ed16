/*
 * Dialog button handler that calls finishSelection on the owning list view to complete the
 * selection, whichever button was pressed.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class CabinetDismissListener implements DialogInterface.OnClickListener {
    final CabinetExpandableListView owner;
    CabinetDismissListener(CabinetExpandableListView o){
        owner = o;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        owner.finishSelection();
    }
}
