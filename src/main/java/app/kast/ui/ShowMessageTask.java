/*
 * Runnable that, when run, passes its stored url and title unchanged to the handler owner's
 * setLocalKeyValue.
 */
package app.kast.ui;

class ShowMessageTask implements Runnable {

    final KastActionHandler actionHandler;
    final String url;
    final String title;

    ShowMessageTask(KastActionHandler actionHandler, String url, String title) {
        this.actionHandler = actionHandler;
        this.url = url;
        this.title = title;
    }

    @Override
    public void run() {

        actionHandler.owner.setLocalKeyValue(url, title);

    }


}
