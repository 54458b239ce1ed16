package app.kast.ui;

import app.media.S3Transfer;

class ShareLinkTask implements Runnable {
    final BridgeCallback host;
    final String firstArg;
    final String secondArg;
    final String thirdArg;
    final String fourthArg;

    ShareLinkTask(BridgeCallback host, String firstArg, String secondArg, String thirdArg, String fourthArg) {
        this.host = host;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override
    public void run() {
        this.host.host.formView.callJsWith3Args(this.fourthArg, this.secondArg, this.thirdArg, new S3Transfer(this.host.host.getActivity().getApplicationContext()).getPresignedUrl(this.firstArg));
    }
}
