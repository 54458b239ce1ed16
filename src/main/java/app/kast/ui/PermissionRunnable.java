package app.kast.ui;

import com.lanlatro.ufaconnect.activities.KastActivity;

class PermissionRunnable implements Runnable {
    final ChannelFragment host;

    PermissionRunnable(ChannelFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Refreshes only when permission 104 is already granted; otherwise the activity handles
        // the request result.
        if (((KastActivity) this.host.fragment.getActivity()).requestPermissions(104)) {
            this.host.fragment.refresh();
        }
    }
}
