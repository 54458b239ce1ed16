/*
 * Multi-choice dialog listener that copies each toggle's checked state into the directory
 * activity's optionChecked flag, whichever item changed.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class DirectoryChoiceListener2 implements DialogInterface.OnMultiChoiceClickListener {
    final DirectoryNewActivity activity;

    DirectoryChoiceListener2(DirectoryNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        activity.optionChecked = isChecked;
    }
}
