package app.kast.ui;

class ProfileRefreshTask implements Runnable {
    final WebBridge host;

    ProfileRefreshTask(WebBridge host) {
        this.host = host;
    }

    @Override
    public void run() {
        this.host.owner.formLoader.reload(this.host.owner.reloadRequested, true);
    }
}
