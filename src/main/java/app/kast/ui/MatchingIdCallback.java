/*
 * Waits for a form download and, only when the downloaded id equals the chat fragment's
 * formServerId, loads the form data with the isForm, editorType and editorValue captured at
 * construction; downloads of other forms are ignored.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.utils.FormDownloader;

class MatchingIdCallback implements FormDownloader.FormDownloadListener {
    final int isForm;
    final int editorType;
    final String editorValue;
    final ChatFragment fragment;
    MatchingIdCallback(ChatFragment chatFragment, int isForm, int editorType, String editorValue) {
        this.fragment = chatFragment;this.isForm=isForm;this.editorType=editorType;this.editorValue=editorValue;
    }
    public void onFormDownloaded(long formId) {
        if (fragment.formServerId == formId) {
            fragment.loadFormData(isForm, editorType, editorValue);
        }
    }
}
