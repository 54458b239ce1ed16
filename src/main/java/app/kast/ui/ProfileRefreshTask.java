/*
 * Runnable that injects the owner's stored form XML data into its form view, passing true.
 */
package app.kast.ui;

class ProfileRefreshTask implements Runnable {
    final WebBridge host;

    ProfileRefreshTask(WebBridge host) {
        this.host = host;
    }

    @Override
    public void run() {
        this.host.owner.formView.injectData(this.host.owner.formXmlData, true);
    }
}
