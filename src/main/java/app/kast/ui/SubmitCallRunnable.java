package app.kast.ui;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

/** Shows the owner's popup page for a name and value. */
class SubmitCallRunnable implements Runnable {
	final WebBridge host;   final String name;   final String value;
    SubmitCallRunnable(WebBridge h, String name, String value) { this.host = h; this.name = name; this.value = value; }

    @Override public void run() {
         				// The page flag is 1 when altMode is off and 0 when it is on.
         				host.owner.popup.showPage(!AppContext.instance.coreManager.settingsCache.altMode ? 1 : 0, name, value);
       		      }
}
