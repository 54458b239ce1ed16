/*
 * Runnable that holds four strings and, when run, passes them unchanged to the handler owner's
 * getLocalKeyValue, so whoever runs it decides when the call happens.
 */
package app.kast.ui;

class PostMessageTask implements Runnable {

    final KastActionHandler actionHandler;
    final String url;
    final String title;
    final String body;
    final String extra;

    PostMessageTask(KastActionHandler actionHandler, String url, String title, String body, String extra) {
        this.actionHandler = actionHandler;
        this.url = url;
        this.title = title;
        this.body = body;
        this.extra = extra;
    }

    @Override
    public void run() {

        actionHandler.owner.getLocalKeyValue(url, title, body, extra);

    }

}
