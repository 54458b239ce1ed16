/*
 * Stores a multi-choice dialog item's checked state in the directory activity's includeAll flag,
 * for any item index toggled.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class DirectoryChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final DirectoryActivity owner;

    DirectoryChoiceListener(DirectoryActivity o) {
        owner = o;
    }

    @Override
    public void onClick(final DialogInterface dlg, final int i, boolean b) {
        owner.includeAll = b;
    }
}
