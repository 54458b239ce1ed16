package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Reloads the directory when a broadcast about its channel ("serverchannelid"), or one naming no channel, arrives.
 */
class DirectoryNewServerChannelReceiver extends BroadcastReceiver {

    final DirectoryNewActivity owner;

    DirectoryNewServerChannelReceiver(DirectoryNewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A nearby fix names no channel: every open directory sorts again.
        if (!intent.hasExtra("serverchannelid") || intent.getLongExtra("serverchannelid", 0) == owner.serverChannelId) {
            new Handler().post(new DirectoryRefreshRunnable2(this));
        }
    }
}
