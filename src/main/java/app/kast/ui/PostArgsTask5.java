package app.kast.ui;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class PostArgsTask5 implements Runnable {
    final KastServerCallback host;
    final String firstArg;
    final String secondArg;

    PostArgsTask5(KastServerCallback host, String firstArg, String secondArg) {
        this.host = host;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        this.host.fragment.formView.callJsWithIntArg(!AppContext.instance.coreManager.settingsCache.formRequired ? 1 : 0, secondArg, firstArg);
    }
}
