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
        VerificationDialogHelper verificationHelper = new VerificationDialogHelper((BaseActivity) settingsHolder.owner.getActivity(), settingsHolder.owner.mobileVerifyRequired, settingsHolder.owner.locationRequired, settingsHolder.owner.emailRequired, settingsHolder.owner.self, settingsHolder.owner.self);
        verificationHelper.showVerification();
    }
}
