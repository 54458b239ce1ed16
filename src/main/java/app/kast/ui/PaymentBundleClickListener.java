/*
 * Starts a payment for the notifier's form by building a Bundle that describes the transaction,
 * saving it through MessageSender, and then handing the same bundle to loadGateway. Because the
 * save comes first, the stored record already exists when the gateway step begins.
 */
package app.kast.ui;

import android.os.Bundle;
import android.view.View;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

class PaymentBundleClickListener implements View.OnClickListener {
    final ChatNotifier fragment;
    PaymentBundleClickListener(ChatNotifier chatNotifier) {
        this.fragment = chatNotifier;
    }
    public void onClick(View view) {
        // A fresh id on every click goes into lkTransId, so repeated clicks produce separate
        // transactions.
        String createUniqueId = ViewUtils.createUniqueId();
        Bundle bundle = new Bundle();
        bundle.putLong("kastServerId", fragment.kastServerId);
        bundle.putLong("channelServerId", fragment.channelServerId);
        bundle.putLong("formServerId", fragment.formServerId);
        bundle.putString("formXMLData", fragment.formXmlData);
        bundle.putString("lkTransId", createUniqueId);
        // The gateway id and item list are empty strings here; payment status is 0, form submit
        // status 1 and payment type 2.
        bundle.putString("gwTransId", "");
        bundle.putInt("paymentStatus", 0);
        bundle.putInt("formSubmitStatus", 1);
        bundle.putString("amount", fragment.amount);
        bundle.putString("currency", fragment.currency);
        bundle.putInt("paymentType", 2);
        bundle.putString("itemJsonArray", "");
        AppContext appContext = AppContext.instance;
        new MessageSender(appContext).savePaymentBundle(bundle);
        fragment.loadGateway(bundle);
    }
}
