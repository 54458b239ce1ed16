/*
 * Runnable that holds a profile field value, a request ID and an action code, then passes them
 * unchanged to sendUserProfileData on the WebBridge owner's form view.
 */
package app.kast.ui;

class PostArgsTask4 implements Runnable {
    final WebBridge host;
    final String profileFieldValue;
    final String reqId;
    final String actionCode;

    PostArgsTask4(WebBridge host, String profileFieldValue, String reqId, String actionCode) {
        this.host = host;
        this.profileFieldValue = profileFieldValue;
        this.reqId = reqId;
        this.actionCode = actionCode;
    }

    @Override
    public void run() {
        this.host.owner.formView.sendUserProfileData(profileFieldValue, reqId, actionCode);
    }
}
