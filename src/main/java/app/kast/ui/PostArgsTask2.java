package app.kast.ui;

class PostArgsTask2 implements Runnable {
    final KastServerCallback host;
    final String firstArg;
    final String secondArg;
    final String thirdArg;

    PostArgsTask2(KastServerCallback host, String firstArg, String secondArg, String thirdArg) {
        this.host = host;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public void run() {
        this.host.fragment.formView.sendUserProfileData(firstArg, secondArg, thirdArg);
    }
}
