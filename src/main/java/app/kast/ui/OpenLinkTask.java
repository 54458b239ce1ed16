package app.kast.ui;

class OpenLinkTask implements Runnable {
    final BridgeCallback host;
    final String firstArg;
    final String secondArg;
    final String thirdArg;
    final String fourthArg;

    OpenLinkTask(BridgeCallback host, String firstArg, String secondArg, String thirdArg, String fourthArg) {
        this.host = host;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override
    public void run() {
        this.host.host.fillFormField(firstArg, secondArg, thirdArg, fourthArg);
    }
}
