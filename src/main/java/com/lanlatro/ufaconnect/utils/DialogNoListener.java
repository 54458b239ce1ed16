/*
 * Handles the No button of the warning shown when the mobile number already exists. It re-enables
 * the three input fields, shows the verify button again, hides the in-progress layout and
 * unregisters the SMS receiver that onStart registered. Any error from unregistering is ignored.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.DialogInterface;
import android.view.View;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class DialogNoListener  implements DialogInterface.OnClickListener {
    final MobileVerifyCallback owner;
    DialogNoListener(MobileVerifyCallback lk) {
        owner = lk;
    }

    @Override
    public void onClick(DialogInterface dialog,int which){
        owner.owner.rootView.findViewById(R.id.a_set_mobnumber).setEnabled(true);
        owner.owner.rootView.findViewById(R.id.a_set_name).setEnabled(true);
        owner.owner.rootView.findViewById(R.id.a_set_countrycode).setEnabled(true);
        owner.owner.rootView.findViewById(R.id.a_set_verifymobbutton).setVisibility(View.VISIBLE);
        owner.owner.rootView.findViewById(R.id.a_set_in_process_layout).setVisibility(View.GONE);
        try {
            AppContext.instance.unregisterReceiverLocal(owner.owner.smsReceiver, false);
        } catch (Exception ex) { }

    }
}
