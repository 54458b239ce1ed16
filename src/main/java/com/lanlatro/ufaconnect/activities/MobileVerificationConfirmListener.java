/*
 * Confirm-button handler for mobile verification: it stores screen code "C" through ContextHelper,
 * calls coreManager.isAuditPending, and only then finishes the verification screen.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class MobileVerificationConfirmListener implements View.OnClickListener {
    final MobileVerification verification;

    MobileVerificationConfirmListener(final MobileVerification verification) {
        this.verification = verification;
    }

    @Override
    public void onClick(View v) {
        ContextHelper helper = new ContextHelper(verification);
        helper.storeScreenCode("C");
        AppContext.instance.coreManager.isAuditPending();
        verification.finish();
    }
}
