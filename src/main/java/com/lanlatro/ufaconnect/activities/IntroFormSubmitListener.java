/*
 * Submit-button handler for the intro form that asks for confirmation before anything is sent. It
 * builds a Yes/No alert in the app's dialog style. Both button handlers receive this listener as
 * their owner. The submission itself happens only in the positive handler.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanlatro.ufaconnect.R;

class IntroFormSubmitListener implements View.OnClickListener {
    final IntroFormActivity activity;

    IntroFormSubmitListener(final IntroFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Yes hands off to FormSubmitConfirmListener; No only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.MyAlertDialogStyle);
        builder.setMessage("Are you sure you want to submit ?");
        builder.setPositiveButton(activity.getString(R.string.yes), new FormSubmitConfirmListener(this));
        builder.setNegativeButton(activity.getString(R.string.no), new DismissDialogListener3(this));
        AlertDialog confirmDlg = builder.create();
        confirmDlg.show();
    }
}
