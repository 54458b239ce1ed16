/*
 * Form download listener for the compose screen: when the form that finished downloading is the
 * one the activity is showing, it reloads that form's asset and hands it to the activity.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.utils.FormDownloader;

import app.feed.FormAsset;

class ComposeChannelUpdateListener implements FormDownloader.FormDownloadListener {
    final ComposeMessageActivity activity;

    ComposeChannelUpdateListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFormDownloaded(long formId) {
        // Downloads of other forms are ignored.
        if (activity.formId == formId) {
            // The lookup uses the server channel id from the activity's channel bundle;
            // Bundle.getLong yields 0 if that key is absent.
            FormAsset asset = new MessageSender(activity.activity).getFormAsset(formId,activity.channelBundle.getLong("serverChannelID"));
            activity.loadFormItem(asset);
        }
    }
}
