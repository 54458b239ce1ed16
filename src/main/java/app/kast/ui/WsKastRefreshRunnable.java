package app.kast.ui;

import com.lanlatro.ufaconnect.activities.WS_KastActivity;

/** Loads the form list once the permission request succeeds. */
class WsKastRefreshRunnable implements Runnable {
	final KastServerCallback host;
    WsKastRefreshRunnable(KastServerCallback h) { this.host = h; }

    @Override public void run() {
					// The form list loads only when requestPermission(104) returns true. The cast
					// fails unless the activity is a WS_KastActivity.
					if(((WS_KastActivity)host.fragment.getActivity()).requestPermission(104)) {
						host.fragment.submitFormWithLocation();
	       		}
	       	}
}
