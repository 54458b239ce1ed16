/*
 * Handles the Success broadcast for a DescDownloadHandler. Once the itemId matches kastId it
 * unregisters both receivers, then loads the file at syncRequest.path as the description if that
 * file exists.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

class DescSuccessReceiver extends BroadcastReceiver{ final DescDownloadHandler handler; DescSuccessReceiver(DescDownloadHandler handler){this.handler=handler;}
    @Override public void onReceive(Context context, Intent intent){
        if(intent.getLongExtra("itemId", 0)!=handler.kastId) return;
        handler.unregisterReceivers();

        File file=new File(handler.syncRequest.path);
        // The id passed on is the intent's itemId, which equals kastId after the guard; a failed
        // read is dropped silently.
        if(file.exists()) try{ handler.parseDescription(file, handler.channelId, intent.getLongExtra("itemId", 0)); }catch(IOException ex){}
    }
}
