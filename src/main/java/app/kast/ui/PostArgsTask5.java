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
        this.host.fragment.jsBridge.postFirst(!AppContext.instance.coreManager.profile.loggedIn ? 1 : 0, firstArg, secondArg);
    }
}
