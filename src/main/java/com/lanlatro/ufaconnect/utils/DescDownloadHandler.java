/*
 * Downloads one kast's description text and saves it on the kast record. The constructor posts a
 * DescStarter to the main looper 100 ms later, and its run calls startDownload. startDownload sets
 * the description status to 1, builds a type-13 DownloadItem whose id is kastId, registers both
 * receivers and starts the transfer. When the Success broadcast for that id arrives,
 * DescSuccessReceiver unregisters both receivers and passes the downloaded file to
 * parseDescription, which sets status 2, stores the text and broadcasts NewMsg;
 * DescFailureReceiver only unregisters. The receivers read the package-private fields channelId,
 * kastId and syncRequest directly.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

import app.download.DownloadItem;
import app.download.DownloadManager;

public class DescDownloadHandler{
    private Context context;
    final private String logTag="DescDownloadHandler";

    private String sourceUrl;
    private String descPath;

    /**
     * kastId is also the download id, so the receivers match a broadcast by comparing its itemId
     * extra with this value.
     */
    long channelId;
    long kastId;

    DownloadItem syncRequest;
    private MessageSender channelDb;

    public DescDownloadHandler(Context context, long channelId, long kastId, String descriptionUrl){
        this.context=context;
        this.channelId=channelId;
        this.kastId=kastId;
        this.sourceUrl=descriptionUrl;
        channelDb=new MessageSender(context);
        this.descPath=context.getCacheDir().getAbsolutePath()+File.separator+"DESC"+File.separator+"desc"+channelId+"-"+kastId+".txt";

        new Handler(Looper.getMainLooper()).postDelayed(new DescStarter(this), 100);
    }

    /**
     * Field initializers run before the constructor body, so both receivers exist before the
     * delayed start registers them.
     */
    BroadcastReceiver successReceiver=new DescSuccessReceiver(this);
    BroadcastReceiver failureReceiver=new DescFailureReceiver(this);

    private void registerReceivers(){
        AppContext.instance.registerReceiverLocal(successReceiver, new IntentFilter("DownloadManager.Action.Success"), true);
        AppContext.instance.registerReceiverLocal(failureReceiver, new IntentFilter("DownloadManager.Action.Failed"), true);
    }

    private void notifyNewMessage(){
        if(AppContext.instance!=null){
            Intent intent=new Intent();
            intent.setAction("NewMsg");
            intent.putExtra("serverchannelid", channelId);
            intent.putExtra("serverkastid", kastId);
            AppContext.instance.sendBroadcast(intent);
        }
    }

    final void unregisterReceivers(){
        AppContext.instance.unregisterReceiverLocal(successReceiver, true);
        AppContext.instance.unregisterReceiverLocal(failureReceiver, true);
    }

    final void startDownload(){
        // Status 1 is written before the download starts, and parseDescription later moves it to
        // 2.
        channelDb.setDescDownloadStatus(kastId, 1);
        syncRequest=new DownloadItem();
        syncRequest.id=kastId;
        syncRequest.type=13;
        syncRequest.url=sourceUrl;
        syncRequest.folder=String.valueOf(channelId);
        syncRequest.computeFilePath();

        File file=new File(descPath);
        if(file.exists()) file.delete(); //delete if exists
        registerReceivers();
        DownloadManager.start(syncRequest, true, AppSettings.awsConfigured);
    }

    final void parseDescription(File file, long serverChannelId, long serverKastId) throws IOException{
        // Status 2 is set before the file is read, so it stays set even if reading throws.
        channelDb.setDescDownloadStatus(serverKastId, 2);

        BufferedReader reader=new BufferedReader(new FileReader(file));
        String temStr=null;
        String content="";

        try{
            while((temStr=reader.readLine())!=null){
                content+=temStr;
                // Every line gets a trailing newline, and a line holding exactly one space gets a
                // second one. The lines a, space, b become "a\n \n\nb\n", and an empty file gives
                // an empty string.
                if(temStr.equals(" ")) content+="\n";
                content+="\n";
            }
        }finally{
            reader.close();
        }

        // NewMsg is broadcast with both ids only when updateKastDescription returns true.
        if(channelDb.updateKastDescription(content, serverKastId, serverChannelId)){
            notifyNewMessage();
        }

    }

}
