/*
 * Starts a payment for the current form. It records a payment row built from the FormFragment's
 * ids, form XML, amount and currency, then opens the payment gateway screen with the same bundle
 * and waits for a result under request code 301.
 */
package app.kast.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlatro.ufaconnect.activities.PaymentGatewayActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

class PaymentClickListener implements View.OnClickListener {
    final FormFragment fragment;

    PaymentClickListener(FormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A fresh local transaction id is made on each click, so every tap records a separate
        // payment. The gateway id starts empty and the payment status starts at 0.
        String transactionId = ViewUtils.createUniqueId();
        Bundle bundle = new Bundle();

        bundle.putLong("kastServerId", fragment.kastServerId);
        bundle.putLong("channelServerId", fragment.channelServerId);
        bundle.putLong("formServerId", fragment.formServerId);
        bundle.putString("formXMLData", fragment.formXmlData);
        bundle.putString("lkTransId", transactionId);
        bundle.putString("gwTransId", "");
        bundle.putInt("paymentStatus", 0);
        bundle.putInt("formSubmitStatus", 1);
        bundle.putString("amount", fragment.amount);
        bundle.putString("currency", fragment.currency);
        bundle.putInt("paymentType", 2);
        bundle.putString("itemJsonArray", "");

        MessageSender database = new MessageSender(AppContext.instance);
        // The row is written before the gateway activity starts, so it exists whatever the gateway
        // screen later returns.
        database.addPayment(bundle);

        Intent intent = new Intent(fragment.getActivity(), PaymentGatewayActivity.class);
        intent.putExtra("paymentBundle", bundle);
        fragment.startActivityForResult(intent, 301);
    }
}
