package app.kast.ui;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class SettingsUpdateTask implements Runnable {
    final BridgeCallback host;
    final String firstArg;
    final String secondArg;

    SettingsUpdateTask(BridgeCallback host, String firstArg, String secondArg) {
        this.host = host;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        this.host.host.formView.callJsWithIntArg(!AppContext.instance.coreManager.settingsCache.formRequired ? 1 : 0, secondArg, firstArg);
    }
}
