/*
 * Runnable that holds profile XML, an identifier and an option label, then passes them unchanged
 * to sendUserProfile on the WebBridge owner's form view.
 */
package app.kast.ui;

class PostArgsTask3 implements Runnable {
    final WebBridge host;
    final String profileXml;
    final String identifier;
    final String optionLabel;

    PostArgsTask3(WebBridge host, String profileXml, String identifier, String optionLabel) {
        this.host = host;
        this.profileXml = profileXml;
        this.identifier = identifier;
        this.optionLabel = optionLabel;
    }

    @Override
    public void run() {
        this.host.owner.formView.sendUserProfile(profileXml, identifier, optionLabel);
    }
}
