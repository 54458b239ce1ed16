package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

/**
 * Posted by Flashscreen 1.5 s after its permissions are settled. An unregistered device with no
 * pending registration registers (or gets the retry bar while offline), as onActivityResult does.
 * A registered device gets the upgrade prompt while its version is below the server's minimum;
 * otherwise startup is done and the next screen opens.
 */
class FlashscreenStartupTask implements Runnable {
    final Flashscreen owner;

    FlashscreenStartupTask(Flashscreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewUtils session = AppContext.instance.coreManager;
        if (session.deviceId == null && session.deviceRegistrationStatus == 0) {
            owner.connectOrRetry();
        } else if (session.isUpgradeRequired()) {
            owner.showUpgradeDialog();
        } else {
            owner.cancelNotifications();
            session.isAuditPending();
            owner.finish();
        }
    }
}
