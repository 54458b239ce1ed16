/*
 * Runnable that turns the stored url into a presigned S3 link and passes it, together with the
 * extra, title and body strings, to a three-argument JavaScript call on the owner's form view.
 */
package app.kast.ui;

import app.media.S3Transfer;

class SendMessageTask2 implements Runnable {

    final KastActionHandler actionHandler;
    final String url;
    final String title;
    final String body;
    final String extra;

    SendMessageTask2(KastActionHandler actionHandler, String url, String title, String body, String extra) {
        this.actionHandler = actionHandler;
        this.url = url;
        this.title = title;
        this.body = body;
        this.extra = extra;
    }

    @Override
    public void run() {

        // The presign call runs on whichever thread runs this task.
        String presigned_url = new S3Transfer(actionHandler.owner.getContext()).getPresignedUrl(url);
        actionHandler.owner.formView.callJsWith3Args(extra, title, body, presigned_url);

    }


}
