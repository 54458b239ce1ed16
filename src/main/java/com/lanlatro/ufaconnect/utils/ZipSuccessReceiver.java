/*
 * Handles the Success broadcast for a ZipHandler. For an itemId that matches downloadId it
 * unregisters both receivers. If the downloaded file exists, it sets sync status 3, unzips the
 * file within onReceive itself and then runs ZipImportTask in the background; an IOException from
 * unzip skips the import.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

class ZipSuccessReceiver extends BroadcastReceiver{ final ZipHandler handler; ZipSuccessReceiver(ZipHandler handler){this.handler=handler;}
    @Override public void onReceive(Context context, Intent intent){
        if(intent.getLongExtra("itemId", 0)!=handler.downloadId) return;
        handler.unregisterReceivers();
        File file=new File(handler.syncRequest.path);
        if(file.exists()){
            handler.channelDb.setChannelSyncStatus(handler.serverChannelId, handler.downloadId, 3);
            try{ handler.unzip(file, new File(handler.extractDir)); handler.new ZipImportTask(handler.extractDir).execute();
            }catch(IOException ex){}
        }
    }
}
