package app.kast.ui;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

/** Shows the owner's popup page for a name and value. */
class SubmitCallRunnable implements Runnable {
	final WebBridge host;   final String name;   final String value;
    SubmitCallRunnable(WebBridge h, String name, String value) { this.host = h; this.name = name; this.value = value; }

    @Override public void run() {
         				// The flag is 1 once the profile form is no longer required (submitted) and 0 while it is.
         				host.owner.formView.callJsWithIntArg(!AppContext.instance.coreManager.settingsCache.formRequired ? 1 : 0, value, name);
       		      }
}
