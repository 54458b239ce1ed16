/*
 * Handles the reply to an audit-trail upload. When a response carries status_value 1, it records
 * the send time and deletes the audit trails whose ids came in the bundle's "idsToDelete" entry. A
 * response with any status, or an error, clears AppSettings.busy. Start, progress and finish
 * events are ignored.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.os.Bundle;

import app.kast.core.net.callback.ImageUploadCallback;

import com.lanlatro.ufaconnect.core.MessageSender;

import org.json.JSONObject;

class ChatDeleteCallback implements ImageUploadCallback {

    final ViewUtils owner;
    final Bundle args;

    ChatDeleteCallback(ViewUtils viewUtil, Bundle params) {
        owner = viewUtil;
        args = params;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(String fileKey, long uploadedBytes, long totalSize) {

    }

    @Override
    public void onError(String fileKey, int errorCode, String errorMessage, String callbackId) {
        AppSettings.busy = false;
    }

    @Override
    public void onResponse(String fileKey, JSONObject responseJson, String callbackId) {
        // optInt yields 0 when status_value is missing, so that case deletes nothing.
        if (responseJson.optInt("status_value") == 1) {
            new MessageSender(owner.context).updateLastAuditSentOn();
            new MessageSender(owner.context).deleteAuditTrails(args.getString("idsToDelete"));
        }
        AppSettings.busy = false;
    }

    @Override
    public void onFinish() {

    }
}
