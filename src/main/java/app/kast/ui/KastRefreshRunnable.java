package app.kast.ui;

import com.lanlatro.ufaconnect.activities.KastActivity;

/** Reloads the owner's content once the permission request succeeds. */
class KastRefreshRunnable implements Runnable {
	final WebBridge host;
    KastRefreshRunnable(WebBridge h) { this.host = h; }

    @Override public void run() {
			// The content reloads only when requestPermissions(104) returns true. The cast
			// requires a KastActivity.
			if(((KastActivity)host.owner.getActivity()).requestPermissions(104)) {
				host.owner.submitFormWithLocation();
    		}
    	}
}
