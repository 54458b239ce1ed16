/*
 * After a form download, rebinds the notifier's form with bindForm(false) only when the downloaded
 * id equals formServerId; other ids are ignored.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.utils.FormDownloader;

class PaymentIdCallback implements FormDownloader.FormDownloadListener {
    final ChatNotifier fragment;
    /**
     * Built on the notifier whose form it waits for.
     */
    PaymentIdCallback(ChatNotifier chatNotifier) {
        this.fragment = chatNotifier;
    }
    public void onFormDownloaded(long formId) {
        if (fragment.formServerId == formId) {
            fragment.bindForm(false);
        }
    }
}
