package app.kast.ui;

class PostArgsTask3 implements Runnable {
    final WebBridge host;
    final String firstArg;
    final String secondArg;
    final String thirdArg;

    PostArgsTask3(WebBridge host, String firstArg, String secondArg, String thirdArg) {
        this.host = host;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public void run() {
        this.host.owner.formView.sendUserProfile(firstArg, secondArg, thirdArg);
    }
}
