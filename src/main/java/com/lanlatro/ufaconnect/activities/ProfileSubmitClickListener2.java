/*
 * Asks the user to confirm a profile submit; Yes runs the validations and No closes the dialog.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanlatro.ufaconnect.R;

class ProfileSubmitClickListener2 implements View.OnClickListener {
    final ProfileActivity activity;
    ProfileSubmitClickListener2(ProfileActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        ad.setMessage("Are you sure you want to submit ?");
        // Both button listeners get this object so they can reach the activity.
        ad.setPositiveButton(activity.getString(R.string.yes), new ProfileSubmitConfirmListener(this));
        ad.setNegativeButton(activity.getString(R.string.no), new DialogDismissListener(this));
        ad.create().show();

    }
}
