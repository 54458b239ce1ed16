/*
 * Hands a name and value to a JavaScript call on the owner's form view. The leading argument is 1
 * when the cached settings say a form is not required and 0 when one is.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class SubmitRunnable implements Runnable {
    final KastActionHandler host;
    final String name;
    final String value;

    SubmitRunnable(KastActionHandler host, String name, String value) {
        this.host = host;
        this.name = name;
        this.value = value;
    }

    @Override
    public void run() {
        this.host.owner.formView.callJsWithIntArg(!AppContext.instance.coreManager.settingsCache.formRequired ? 1 : 0, this.value, this.name);
    }
}
