/*
 * Asks the host's activity, which must be a KastActivity, for permission 104, and submits the form
 * with location only when that request returns true.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.activities.KastActivity;

class PermissionRunnable implements Runnable {
    final KastActionHandler host;

    PermissionRunnable(KastActionHandler host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (((KastActivity) this.host.owner.getActivity()).requestPermissions(104)) {
            this.host.owner.submitFormWithLocation();
        }
    }
}
