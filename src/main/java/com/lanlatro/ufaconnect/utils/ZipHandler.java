/*
 * Downloads a channel's zip archive, unpacks it into a per-channel cache folder and loads the
 * records it holds into the database. The constructor posts a ZipStartTask 100 ms later, and
 * startDownload builds a type-5 DownloadItem whose id is downloadId and registers both receivers.
 * On the matching Success broadcast, ZipSuccessReceiver sets the channel sync status to 3, calls
 * unzip into extractDir and runs ZipImportTask. That task walks the extracted tree on a background
 * thread, clears the channel once and imports every record, then sets the status to 0 and
 * broadcasts CHANNEL.DATA.CABINET.SYNC. The receivers and the task share the package-private
 * fields.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.lanlatro.ufaconnect.core.ChatConnection;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

import app.download.DownloadItem;
import app.download.DownloadManager;

public class ZipHandler{
    private Context context;
    final private String logTag="ZIPHandler";

    private String zipUrl="";
    private String zipPath;
    /**
     * The path ends in serverChannelId, so each channel extracts into its own folder under
     * ZIP/Temp.
     */
    String extractDir;

    /**
     * downloadId is the DownloadItem id that the receivers match on, and it is also passed to the
     * sync status and cabinet access calls.
     */
    long downloadId;
    long serverChannelId;

    DownloadItem syncRequest;
    MessageSender channelDb;

    public ZipHandler(Context context, long serverChannelId, long downloadId, String url) {
        this.context = context;
        this.zipUrl=url;
        this.downloadId=downloadId;
        this.serverChannelId=serverChannelId;
        channelDb=new MessageSender(context);
        zipPath=context.getCacheDir().getAbsolutePath()+File.separator+"ZIP"+ File.separator+"ch"+serverChannelId+".zip";
        extractDir=context.getCacheDir().getAbsolutePath()+File.separator+"ZIP"+File.separator+"Temp"+File.separator+serverChannelId;
        new Handler(Looper.getMainLooper()).postDelayed(new ZipStartTask(this), 100);
    }

    /**
     * Field initializers run before the constructor body, so both receivers exist before the
     * delayed start registers them.
     */
    BroadcastReceiver successReceiver=new ZipSuccessReceiver(this);
    BroadcastReceiver failureReceiver=new ZipFailureReceiver(this);

    private void registerReceivers(){
        AppContext.instance.registerReceiverLocal(successReceiver, new IntentFilter("DownloadManager.Action.Success"), true);
        AppContext.instance.registerReceiverLocal(failureReceiver, new IntentFilter("DownloadManager.Action.Failed"), true);
    }

    /**
     * importFile calls this once per imported file, so it runs on the task's background thread.
     */
    private void notifyChannelChanged(){
        if(AppContext.instance!=null){
            Intent intent=new Intent(); intent.setAction("NewMsg");
            intent.putExtra("serverchannelid", serverChannelId);
            AppContext.instance.sendBroadcast(intent);
        }

        // A channel type of 6 also triggers requestCabinetAccess with this download's id.
        MessageSender channelDb=new MessageSender(AppContext.instance);
        int channelType=channelDb.getChannelType(serverChannelId);
        if(channelType==6){
            MessageSender dbSender=new MessageSender(AppContext.instance);
            dbSender.requestCabinetAccess(serverChannelId, downloadId);
        }
    }

    final void unregisterReceivers(){
        AppContext.instance.unregisterReceiverLocal(successReceiver, true);
        AppContext.instance.unregisterReceiverLocal(failureReceiver, true);
    }

    final void startDownload(){
        syncRequest=new DownloadItem();
        syncRequest.id=downloadId;
        syncRequest.type=5;
        syncRequest.url=zipUrl;
        syncRequest.folder=String.valueOf(serverChannelId);
        syncRequest.computeFilePath();

        File file=new File(zipPath);
        if(file.exists()) file.delete(); //delete if exists
        registerReceivers();
        DownloadManager.start(syncRequest, true, AppSettings.awsConfigured);
    }

    /**
     * Errors inside the loop, including a rejected entry, are caught and logged instead of thrown,
     * so entries already written stay and the caller goes on to import them. Only opening the zip
     * or closing the stream can throw out of this method, and the zip file is deleted in every
     * case once the stream is open.
     */
    final void unzip(File zipFile, File targetDirectory) throws IOException{
        ZipInputStream zis=new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try{
            byte[] buffer=new byte[8192];
            ZipEntry ze;
            while((ze=zis.getNextEntry())!=null){
                File file=new File(targetDirectory, ze.getName());
                //reject entries that would be written outside the target directory
                if(!file.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath()+File.separator)) throw new IOException("Entry outside target directory: "+ze.getName());
                // A directory entry creates its own folder, while a file entry makes sure its
                // parent exists, since an archive can list a file before its folder.
                File dir=ze.isDirectory() ? file : file.getParentFile();
                if(!dir.isDirectory()&&!dir.mkdirs()) throw new FileNotFoundException("Failed to ensure directory: "+dir.getAbsolutePath());
                if(ze.isDirectory())
                    continue;
                FileOutputStream fout=new FileOutputStream(file);
                // read returns -1 at the end of the current entry, not the whole archive, so each
                // file receives only its own bytes.
                try{ int count; while((count=zis.read(buffer))!=-1) fout.write(buffer, 0, count);
                }finally{ fout.close(); }
            }
        }
        catch (Exception ex){
            Log.e(logTag, ""+ex);
        }
        finally{
            zis.close();
            zipFile.delete();
        }
    }

    //imports the extracted files into the database
    class ZipImportTask extends AsyncTask<Void, Void, Void>{
        String rootPath;
        /**
         * This flag starts false for each task instance, so every import run clears the channel
         * once.
         */
        boolean channelCleared;
        ZipImportTask(String rootPath){ this.rootPath=rootPath; }

        /**
         * The walk is depth-first: files are imported and subdirectories recursed in listFiles
         * order, which is unspecified. Each path is deleted after its contents, and a directory
         * delete succeeds only once the directory is empty.
         */
        private void processPath(String path) throws IOException {
            File tempFile=new File(path);
            if(tempFile.isDirectory())
            {
                File[] validFiles=tempFile.listFiles();
                for(File imageFile : validFiles)
                {
                    if(imageFile.isDirectory()) processPath(imageFile.getAbsolutePath());
                    else importFile(imageFile);
                }
            }
            else
            {
                importFile(tempFile);
            }
            if(tempFile.exists()) tempFile.delete();
        }

        /**
         * Any IOException ends the walk early and is dropped, so onPostExecute still runs and
         * resets the status.
         */
        @Override protected Void doInBackground(Void... params){
            try{ processPath(rootPath); }catch(IOException ex){}
            return null;
        }

        @Override protected void onPostExecute(Void result){
            // This runs on the main thread after the whole walk and sets the sync status to 0,
            // after ZipSuccessReceiver had raised it to 3.
            channelDb.setChannelSyncStatus(serverChannelId, downloadId, 0);

            Intent intent=new Intent("CHANNEL.DATA.CABINET.SYNC");
            intent.putExtra("serverchannelid", serverChannelId);
            AppContext.instance.sendBroadcast(intent);
        }

        /**
         * Clears the channel's data before the first file only, so messages from every processed
         * file remain when several are present.
         */
        private void importFile(File inputFile) throws IOException {
            SQLiteDatabase db=new MessageSender(AppContext.instance).getDatabase2();
            // synchronous=OFF skips SQLite's disk syncs on this database while the file's records
            // are inserted, and NORMAL is set again after reading.
            db.execSQL("PRAGMA synchronous=OFF");

            BufferedReader reader=new BufferedReader(new FileReader(inputFile));
            String temStr=null;
            String tempXml="";
            int count=0;
            MessageSender dbHelper=new MessageSender(AppContext.instance);
            if(!channelCleared){ dbHelper.clearChannelData(serverChannelId); channelCleared=true; }
            try{
                while((temStr=reader.readLine())!=null){
                    tempXml+=temStr;
                    // A record ends when the accumulated text ends with </lkkast>; the lines
                    // before it keep their newlines. The lines <lkkast>, x, </lkkast> become
                    // "<lkkast>\nx\n</lkkast>", and any text after the last closing tag is never
                    // imported.
                    if(tempXml.endsWith("</lkkast>")){
                        importMessage(tempXml);
                        tempXml=""; count++;
                    }else{
                        tempXml+="\n";
                    }
                }
            }finally{
                reader.close();
            }
            db.execSQL("PRAGMA synchronous=NORMAL");
            inputFile.delete();
            notifyChannelChanged();
        }

        private void importMessage(String message){
            ChatConnection connection=ChatConnection.getInstance(AppContext.instance);
            // Records for which parseEncrypted returns a null bundle are skipped.
            Bundle responseBundle=connection.parseEncrypted(message, 0L);
            if(responseBundle!=null) try{
                String msgtype=responseBundle.getString("msgtype");
                // A missing msgtype makes the String switch throw, and the catch absorbs it, so a
                // bad record skips only itself. Types other than the two below are ignored.
                switch(msgtype){

                    case "KAST_SYNC":{
                        MessageSender dbSender=new MessageSender(AppContext.instance);
                        dbSender.insertKast(responseBundle);
                    } break;

                    case "FOLDER_SYNC":{
                        long folderId=responseBundle.getLong("folderid");
                        long parent=responseBundle.getLong("parentid");
                        long channel=responseBundle.getLong("serverchannelid");
                        String name=responseBundle.getString("foldername");
                        String updateDate=responseBundle.getString("updatedon");
                        int numSubFolders=responseBundle.getInt("haschild");
                        String iconUrl=responseBundle.getString("iconurl");
                        int contentSync=responseBundle.getInt("defaultstate");
                        MessageSender dbSender=new MessageSender(AppContext.instance);
                        // haschild is read as the subfolder count, and the third argument is 0 for
                        // every folder.
                        dbSender.saveFolder(folderId, parent, 0, channel, name, updateDate, numSubFolders, iconUrl, contentSync);

                    } break;

                }
            }catch(Exception ex){}
        }
    }

}
