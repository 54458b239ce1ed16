/*
 * Dialog handler that requests a gallery sync: it builds a small XML message holding type 80 and
 * this device's id, then queues it on the activity's client under the gallery sync channel.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class GallerySyncDialogListener implements DialogInterface.OnClickListener {

    final SettingListItemClickListener cl;

    GallerySyncDialogListener(SettingListItemClickListener cl) {
        this.cl = cl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String message = "<lkkast><mtype>80</mtype><deviceid>" + this.cl.activity.client.deviceId + "</deviceid></lkkast>";
        // The 80 passed here matches the mtype inside the message body.
        this.cl.activity.client.queueOutgoingMessage(message, 80, "CHANNEL_GALLERY_SYNC", true, "");
    }
}
