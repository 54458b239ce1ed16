package app.kast.ui;

import com.lanlatro.ufaconnect.utils.FormDownloader;

/**
 * Reloads form data only when the finished download matches the fragment's pending download id.
 */
class MatchingIdCallback implements FormDownloader.FormDownloadListener {
    final int firstValue;
    final int secondValue;
    final String message;
    final ChatFragment fragment;
    MatchingIdCallback(ChatFragment chatFragment, int i, int i1, String s) {
        this.fragment = chatFragment;this.firstValue=i;this.secondValue=i1;this.message=s;
    }
    public void onFormDownloaded(long formId) {
        // Downloads for other forms are ignored, so one listener can share a downloader with other
        // requests.
        if (fragment.formServerId == formId) {
            fragment.loadFormData(firstValue, secondValue, message);
        }
    }
}
