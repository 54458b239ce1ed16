/*
 * Click listener that opens the payment transaction screen from the directory activity, building
 * the intent from the activity's context field and starting it through the activity itself.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

class DirectoryPaymentClickListener implements View.OnClickListener {

    final DirectoryNewActivity activity;

    DirectoryPaymentClickListener(DirectoryNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.context, PaymentTransactionActivity.class);
        this.activity.startActivity(intent);
    }
}
