/*
 * Runnable that hides the host's submit button when built with true and shows it otherwise.
 * Despite its name, the field named visible holds the hide flag.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.R;

class SubmitVisibilityRunnable implements Runnable {
    final BridgeCallback owner;
    final Boolean visible;

    SubmitVisibilityRunnable(BridgeCallback callback, Boolean hide) {
        owner = callback;
        visible = hide;
    }

    @Override
    public void run() {
        // 8 is View.GONE and 0 is View.VISIBLE.
        if (visible) owner.host.rootView.findViewById(R.id.submitButton).setVisibility(8);
        else owner.host.rootView.findViewById(R.id.submitButton).setVisibility(0);
    }
}
