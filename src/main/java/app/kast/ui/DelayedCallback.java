/*
 * Form download listener that reloads form data in WsKastFragment, using the editor settings
 * captured at construction, once the expected form has arrived.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.utils.FormDownloader;

class DelayedCallback implements FormDownloader.FormDownloadListener {
    final WsKastFragment owner;
    final int isForm;
    final int editorType;
    final String editorValue;

    DelayedCallback(WsKastFragment owner, int isForm, int editorType, String editorValue) {
        this.owner = owner;
        this.isForm = isForm;
        this.editorType = editorType;
        this.editorValue = editorValue;
    }

    @Override
    public void onFormDownloaded(long id) {
        // Downloads of any other form id are ignored; only a match with owner.formId triggers
        // loadFormData.
        if (owner.formId == id)
            owner.loadFormData(isForm, editorType, editorValue);
    }
}
