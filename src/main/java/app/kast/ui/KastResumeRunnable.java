package app.kast.ui;

import com.lanlatro.ufaconnect.activities.KastActivity;

/** Refreshes the shopping bag when the bridge's owner runs inside a KastActivity. */
class KastResumeRunnable implements Runnable {
	final WebBridge host;
    KastResumeRunnable(WebBridge h) { this.host = h; }

    @Override public void run() {
	       // Any exception from the bag refresh is swallowed, so a failed refresh never reaches
	       // the caller.
	       try {
		           if (host.owner.context instanceof KastActivity) {
	                   ((KastActivity) host.owner.context).updateShoppingBag();
		           }
		       } catch (Exception e1) {}
	   }
}
