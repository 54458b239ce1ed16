/*
 * Sends one logged action per call, tagged with the stored server channel id, through a new
 * MessageSender.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Context;
import android.os.Bundle;

import com.lanlatro.ufaconnect.core.MessageSender;

/**
 * Records what the user did in a directory screen as an action of its channel, the way the
 * inbox records its opening.
 */
class ActionTracker {

    final Context context;
    long serverChannelId;

    ActionTracker(Context context, long serverChannelId) {
        this.context = context;
        this.serverChannelId = serverChannelId;
    }

    /**
     * Each call builds a fresh Bundle; "actionttype" is always 1 here, and the key names must
     * match what logAction reads.
     */
    void track(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("actioncode", action);
        bundle.putLong("actiontid", serverChannelId);
        bundle.putInt("actionttype", 1);
        new MessageSender(context).logAction(bundle);
    }
}
