/*
 * Opens PaymentTransactionActivity when the clicked view fires, using the cabinet list activity
 * both as the Intent context and to call startActivity.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

class CabinetPaymentClickListener
        implements View.OnClickListener
{
    final CabinetListActivity activity;


    CabinetPaymentClickListener(CabinetListActivity cla)
    {
        this.activity = cla;
    }


    @Override
    public void onClick(View v)
    {
        Intent paymentIntent = new Intent(this.activity, PaymentTransactionActivity.class);
        this.activity.startActivity(paymentIntent);

    }

}
