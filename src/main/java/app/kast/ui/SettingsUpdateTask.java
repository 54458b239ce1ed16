/*
 * Runnable that reports through callJsWithIntArg, to the named callback with the stored key,
 * whether the cached settings require the form.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class SettingsUpdateTask implements Runnable {
    final BridgeCallback host;
    final String key;
    final String callbackFunc;

    SettingsUpdateTask(BridgeCallback host, String key, String callbackFunc) {
        this.host = host;
        this.key = key;
        this.callbackFunc = callbackFunc;
    }

    @Override
    public void run() {
        // Sends 1 when formRequired is false and 0 when it is true.
        this.host.host.formView.callJsWithIntArg(!AppContext.instance.coreManager.settingsCache.formRequired ? 1 : 0, callbackFunc, key);
    }
}
