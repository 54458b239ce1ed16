/*
 * Records the checked state of a multi-choice dialog item into the owning list view's
 * choiceChecked flag, whichever item index was toggled.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class CabinetChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final CabinetExpandableListView owner;
    CabinetChoiceListener(CabinetExpandableListView o){
        owner=o;
    }

    @Override
    public void onClick(DialogInterface dlg, int i, boolean b) {
        owner.choiceChecked=b;
    }
}
