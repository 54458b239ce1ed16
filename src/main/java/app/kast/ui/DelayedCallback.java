package app.kast.ui;

import com.lanlatro.ufaconnect.utils.FormDownloader;

/**
 * Loads form data only when the downloaded id still matches owner.formId.
 */
class DelayedCallback implements FormDownloader.FormDownloadListener {
    final WsKastFragment owner;
    final int firstValue;
    final int secondValue;
    final String label;

    DelayedCallback(WsKastFragment owner, int firstValue, int secondValue, String label) {
        this.owner = owner;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.label = label;
    }

    @Override
    public void onFormDownloaded(long id) {
        // Downloads for any other form are ignored, so a late download for a form no longer shown
        // does nothing.
        if (owner.formId == id)
            owner.loadFormData(firstValue, secondValue, label);
    }
}
