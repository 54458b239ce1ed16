/*
 * Form download listener for the preview screen that reloads the form data only when the
 * downloaded form id matches the one the activity is previewing.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.utils.FormDownloader;

class PreviewKastUpdateListener implements FormDownloader.FormDownloadListener {
    final PreviewKastActivity activity;

    PreviewKastUpdateListener(PreviewKastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFormDownloaded(long formId) {
        if (activity.formId == formId) {
            activity.loadFormData();
        }
    }
}
