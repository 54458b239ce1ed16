package app.kast.ui;

class PostArgsTask4 implements Runnable {
    final WebBridge host;
    final String firstArg;
    final String secondArg;
    final String thirdArg;

    PostArgsTask4(WebBridge host, String firstArg, String secondArg, String thirdArg) {
        this.host = host;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public void run() {
        this.host.owner.formView.sendUserProfileData(firstArg, secondArg, thirdArg);
    }
}
