/*
 * Handles the download Failed broadcast for a DescDownloadHandler. For an itemId that matches
 * kastId it only unregisters both receivers, and it leaves the stored description and its status
 * alone.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DescFailureReceiver extends BroadcastReceiver{ final DescDownloadHandler handler; DescFailureReceiver(DescDownloadHandler handler){this.handler=handler;}
    @Override public void onReceive(Context context, Intent intent){
        if(intent.getLongExtra("itemId", 0)!=handler.kastId) return;
        handler.unregisterReceivers();
    }
}
