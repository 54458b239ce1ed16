/*
 * Click listener that opens the verification dialog for the SpecialChannelFragment host, passing
 * host.self for both listener arguments; the host's activity must be a BaseActivity for the cast
 * to succeed.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.utils.VerificationDialogHelper;

class HostClickListener implements View.OnClickListener {
    final SpecialChannelFragment host;

    HostClickListener(SpecialChannelFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {

        VerificationDialogHelper verificationDialogHelper = new VerificationDialogHelper(
                (BaseActivity) host.getActivity(), true, false, false, host.self, host.self);
        verificationDialogHelper.showVerification();
    }
}
