/*
 * Handles the download Failed broadcast for a ZipHandler. For an itemId that matches downloadId it
 * unregisters both receivers and logs the URL that failed; syncRequest is set before the receivers
 * are registered, so it is present here.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ZipFailureReceiver extends BroadcastReceiver{ final ZipHandler handler; ZipFailureReceiver(ZipHandler handler){this.handler=handler;}
    @Override public void onReceive(Context context, Intent intent){
        if(intent.getLongExtra("itemId", 0)!=handler.downloadId) return;
        handler.unregisterReceivers();
        Log.e("ZIPHandler", "Error : "+handler.syncRequest.url);
    }
}
