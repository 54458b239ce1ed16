/*
 * Runnable that reports through callJsWithIntArg, to the named callback with the kast ID, whether
 * the cached settings require the form.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class PostArgsTask5 implements Runnable {
    final KastServerCallback host;
    final String wsKastId;
    final String callbackFunc;

    PostArgsTask5(KastServerCallback host, String wsKastId, String callbackFunc) {
        this.host = host;
        this.wsKastId = wsKastId;
        this.callbackFunc = callbackFunc;
    }

    @Override
    public void run() {
        // Sends 1 when formRequired is false and 0 when it is true.
        this.host.fragment.formView.callJsWithIntArg(!AppContext.instance.coreManager.settingsCache.formRequired ? 1 : 0, callbackFunc, wsKastId);
    }
}
