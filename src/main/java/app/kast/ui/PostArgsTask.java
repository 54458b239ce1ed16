package app.kast.ui;

class PostArgsTask implements Runnable {
    final KastServerCallback host;
    final String firstArg;
    final String secondArg;
    final String thirdArg;

    PostArgsTask(KastServerCallback host, String firstArg, String secondArg, String thirdArg) {
        this.host = host;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public void run() {
        this.host.fragment.formView.sendUserProfile(firstArg, secondArg, thirdArg);
    }
}
