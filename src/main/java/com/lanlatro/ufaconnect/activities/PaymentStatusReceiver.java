/*
 * Turns a payment status broadcast into the gateway activity's result. Only broadcasts whose txnid
 * equals the activity's transId are handled. The broadcast's status is mapped to the activity's
 * paymentStatus codes, the message is stored, and returnResult is called.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PaymentStatusReceiver extends BroadcastReceiver {
    final PaymentGatewayActivity owner;
    PaymentStatusReceiver(PaymentGatewayActivity o) {
        owner = o;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        if (owner.transId.equals(data.getStringExtra("txnid"))) {
            owner.statusMessage = data.getStringExtra("txmessage");
            // Maps 0 to 2 and 1 to 1, matching the 2 and 1 the web client sets for the fail and
            // success URLs; 2 maps to 3, and any other or missing status maps to 0.
            switch (data.getIntExtra("status", -1)) {
                case 0:
                    owner.paymentStatus = 2;
                    break;
                case 1:
                    owner.paymentStatus = 1;
                    break;
                case 2:
                    owner.paymentStatus = 3;
                    break;
                default:
                    owner.paymentStatus = 0;
                    break;
            }
            owner.returnResult();
        }
    }
}
