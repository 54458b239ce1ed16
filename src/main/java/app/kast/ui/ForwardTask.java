package app.kast.ui;

class ForwardTask implements Runnable {
    final BridgeCallback host;
    final String firstArg;
    final String secondArg;

    ForwardTask(BridgeCallback host, String firstArg, String secondArg) {
        this.host = host;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        this.host.host.saveSetting(firstArg, secondArg);
    }
}
