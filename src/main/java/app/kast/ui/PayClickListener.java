/*
 * Starts a payment for the current shopping bag. It reads the bag's amount and form server ID from
 * the database, records a new transaction ID on the bag, and launches the payment screen with
 * request code 301, whose result ShoppingBagFragment.onActivityResult handles.
 */
package app.kast.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlatro.ufaconnect.activities.PaymentGatewayActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

class PayClickListener implements View.OnClickListener
{
    final ShoppingBagFragment owner;

    PayClickListener(ShoppingBagFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        String paymentAmount = new MessageSender(owner.getActivity()).getPaymentAmount(owner.shoppingBagId, true);
        long paymentKastServerId = new MessageSender(owner.getActivity()).getPaymentKastServerId(owner.shoppingBagId);
        // The amount string must hold the value and the currency separated by a space: "12.50 EUR"
        // gives amt "12.50" and currency "EUR", while a string with no space has no index 1.
        String amt = paymentAmount.split(" ")[0];
        String currency = paymentAmount.split(" ")[1];
        String transactionId = ViewUtils.createUniqueId();
        String itemsArray = owner.buildItemsJson(owner.loadBagItems());
        // The transaction ID is stored on the bag before launch, so the bag keeps the same ID that
        // goes into the bundle.
        new MessageSender(owner.getActivity()).setPaymentTransId(owner.shoppingBagId, transactionId);
        Bundle paymentBundle = new Bundle();
        paymentBundle.putString("lkTransId", transactionId);
        paymentBundle.putString("amount", amt);
        paymentBundle.putString("currency", currency);
        paymentBundle.putInt("paymentType", 3);
        paymentBundle.putString("itemJsonArray", itemsArray);
        paymentBundle.putLong("kastServerId", paymentKastServerId);
        Intent intent = new Intent(owner.getActivity(), PaymentGatewayActivity.class);
        intent.putExtra("paymentBundle",paymentBundle);
        owner.startActivityForResult(intent, 301);
    }
}
