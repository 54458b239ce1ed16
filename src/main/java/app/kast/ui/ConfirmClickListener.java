/*
 * Dialog confirm handler that builds a VerificationDialogHelper from the owning fragment's mobile,
 * location and email requirement flags and shows it. The fragment's self reference fills both of
 * the last two argument positions.
 */
package app.kast.ui;

import android.content.DialogInterface;

import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.utils.VerificationDialogHelper;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final SubscribeFragment.SubscribeAction settingsHolder;

    ConfirmClickListener(SubscribeFragment.SubscribeAction holder) {
        settingsHolder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The host activity is cast to BaseActivity, so any other host type throws
        // ClassCastException before the helper is built.
        VerificationDialogHelper verificationHelper = new VerificationDialogHelper((BaseActivity) settingsHolder.fragment.getActivity(), settingsHolder.fragment.mobileVerifyRequired, settingsHolder.fragment.locationRequired, settingsHolder.fragment.emailRequired, settingsHolder.fragment.self, settingsHolder.fragment.self);
        verificationHelper.showVerification();
    }
}
