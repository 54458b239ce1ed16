/*
 * Task that asks MessageSender, built on the settings screen's activity, to refresh the cache.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.core.MessageSender;

class SettingMapsCacheRunnable implements Runnable {
    final SettingMapsActivity activity;

    SettingMapsCacheRunnable(SettingMapsActivity settingMapsActivity) {
        this.activity = settingMapsActivity;
    }

    @Override
    public void run() {
        new MessageSender(this.activity.activity).refreshCache();
    }
}
