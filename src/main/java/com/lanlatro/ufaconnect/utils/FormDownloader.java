/*
 * Fetches the parts of a form (entry HTML, view HTML, field XML) on an AsyncTask worker thread. In
 * its second mode it fetches a single helper script from localZipPath instead and stores it under
 * the app's FormLib directory. For each part, downloadForm records a progress status through
 * MessageSender and then routes the part to downloadZipForm or downloadPlainFile; these return the
 * file's text on success, and on failure return the original URL and set hasFailed.
 * broadcastFormChange then saves the collected values, marks the parts whose value is not a URL as
 * complete and broadcasts the change, and onPostExecute afterwards sends a download event and
 * calls the listener on the main thread. Both constructors call execute themselves, so callers
 * must not execute an instance again, since AsyncTask allows only one run per instance.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import app.media.S3Transfer;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FormDownloader extends AsyncTask<Void, Void, Void> {
    public interface FormDownloadListener
    {
        /**
         * Called from onPostExecute on the main thread when the task ends, whether or not any part
         * failed.
         */
        void onFormDownloaded(long formId);
    }

    private final  String logTag="FormDD";
    /**
     * The three source fields hold the bundle values as given, or presigned URLs when
     * awsBucketType is 1.
     */
    private String formHtmlSource,viewHtmlSource,formFieldsXmlSource,formName,formThumbnail;
    /**
     * Despite the names, after a successful download these hold the downloaded file's text. After
     * a failed download they hold the source URL again, and when the source was not an http value
     * they hold it unchanged.
     */
    private String formHtmlPath,viewHtmlPath,formFieldsXmlPath;
    private long formId;
    private boolean isLocalSource = false;
    private FormDownloadListener listener = null;
    private Context context;
    private String localZipPath,localFormName;
    /**
     * Either download helper sets this when any step throws. In local mode it decides whether the
     * script gets registered, and since it is never reset, one failed part stays recorded for the
     * whole instance.
     */
    boolean hasFailed = false;
    /**
     * Every source field must be filled before the execute call at the end, because doInBackground
     * reads them on the worker thread.
     */
    public FormDownloader(Bundle bundle, FormDownloadListener listener, Context context)
    {   this.context=context;
        this.listener=listener;
        formId = bundle.getLong("formid");

        // When awsBucketType is 1, each stored key is turned into a presigned URL through
        // S3Transfer; otherwise the bundle value is used as given.
        if (AppContext.instance.coreManager.awsBucketType == 1) {
            S3Transfer s3Transfer = new S3Transfer(context);
            formHtmlSource = s3Transfer.getPresignedUrl(bundle.getString("formhtml"));
        } else {
            formHtmlSource = bundle.getString("formhtml");
        }
        if (AppContext.instance.coreManager.awsBucketType == 1) {
            S3Transfer s3Transfer = new S3Transfer(context);
            viewHtmlSource = s3Transfer.getPresignedUrl(bundle.getString("viewhtml"));
        } else {
            viewHtmlSource = bundle.getString("viewhtml");
        }
        if (AppContext.instance.coreManager.awsBucketType == 1) {
            S3Transfer s3Transfer = new S3Transfer(context);
            formFieldsXmlSource = s3Transfer.getPresignedUrl(bundle.getString("formfieldsxml"));
        } else {
            formFieldsXmlSource = bundle.getString("formfieldsxml");
        }
        formName = bundle.getString("formname");
        formThumbnail = bundle.getString("formthumbnail");
        execute(); //download in background
    }

    /**
     * formId stays 0 here and no listener is set, so only the broadcast in onPostExecute reports
     * completion. A null or empty path means the task never runs at all.
     */
    public FormDownloader(Context context, String localZipPath,String localFormName)
    {
        //downloads the forms helper script from the given url

        this.isLocalSource = true;
        this.localZipPath=localZipPath;
        this.localFormName=localFormName;
        this.context=context;
        if(localZipPath!=null && !localZipPath.isEmpty()) {
            execute(); //download in background
        }
    }

    /**
     * Runs on the worker thread after all three parts were handled. Part numbers follow
     * downloadForm: 1 is the field XML, 2 the form HTML and 3 the view HTML.
     */
    private void broadcastFormChange()
    {
        Bundle formbundle = new Bundle();
        formbundle.putLong("formid", formId);
        formbundle.putString("formhtml", formHtmlPath);
        formbundle.putString("viewhtml", viewHtmlPath);
        formbundle.putString("formfieldsxml", formFieldsXmlPath);
        formbundle.putString("formname", formName);
        formbundle.putString("formthumbnail", formThumbnail);

        MessageSender dataStore = new MessageSender(AppContext.instance);
        // The bundle is saved even when some parts failed; those entries then still hold their
        // source URLs.
        dataStore.saveForm(formbundle);

        //save the status of form downloads
        if(formHtmlPath != null && !formHtmlPath.startsWith("http")) {
            // A failed download leaves its URL in place, so that part skips this status 2 and
            // keeps the status 0 written by the helper.
            dataStore = new MessageSender(AppContext.instance);
            dataStore.setFormPartStatus(formId, 2, 2);
        }
        if(viewHtmlPath != null && !viewHtmlPath.startsWith("http")) {
            dataStore = new MessageSender(AppContext.instance);
            dataStore.setFormPartStatus(formId, 3, 2);
        }

        if(formFieldsXmlPath != null && !formFieldsXmlPath.startsWith("http")) {
            dataStore = new MessageSender(AppContext.instance);
            dataStore.setFormPartStatus(formId, 1, 2);
        }

        //send notification to the app
        Intent formdownloadintent = new Intent();
        formdownloadintent.setAction("LKAPP.FORM.CHANGE");
        formdownloadintent.putExtras(formbundle);
        // The same bundle goes out with the broadcast, so receivers get the part values without
        // reading them back from the store.
        AppContext.instance.sendBroadcast(formdownloadintent);
    }

    private void downloadForm()
    {
        Boolean htmlzipped = false,viewzipped = false;

        // With presigned URLs the file name is followed by a query string, so only contains can
        // spot the zip; plain values must end in .zip.
        if(AppContext.instance.coreManager.awsBucketType==1) {
            if (formHtmlSource != null && formHtmlSource.contains(".zip"))
                htmlzipped = true;
            if (viewHtmlSource != null && viewHtmlSource.contains(".zip"))
                viewzipped = true;
        } else {
            if (formHtmlSource != null && formHtmlSource.endsWith(".zip"))
                htmlzipped = true;
            if (viewHtmlSource != null && viewHtmlSource.endsWith(".zip"))
                viewzipped = true;
        }



        // In form mode every part follows one pattern. A value starting with http gets status 1
        // and is downloaded; anything else, including null, is kept as is and marked 2 at once.
        if(!isLocalSource) {
            if (formHtmlSource != null && formHtmlSource.startsWith("http")) {

                MessageSender dataStore = new MessageSender(AppContext.instance);
                dataStore.setFormPartStatus(formId, 2, 1);

                if (htmlzipped)
                    //download zippped forms
                    formHtmlPath = downloadZipForm(formHtmlSource, 2);
                else
                    //download plain forms
                    formHtmlPath = downloadPlainFile(formHtmlSource, 2);

                if (htmlzipped)
                    //download zippped forms
                    formHtmlPath = downloadZipForm(formHtmlSource, 2);
                else
                    //download plain forms
                    formHtmlPath = downloadPlainFile(formHtmlSource, 2);
            } else {
                formHtmlPath = formHtmlSource;

                //save the status of form downloads
                MessageSender dataStore = new MessageSender(AppContext.instance);
                dataStore.setFormPartStatus(formId, 2, 2);
            }

            if (viewHtmlSource != null && viewHtmlSource.startsWith("http")) {
                MessageSender dataStore = new MessageSender(AppContext.instance);
                dataStore.setFormPartStatus(formId, 3, 1);

                if (viewzipped)
                    viewHtmlPath = downloadZipForm(viewHtmlSource, 3);
                else
                    viewHtmlPath = downloadPlainFile(viewHtmlSource, 3);
            } else {
                viewHtmlPath = viewHtmlSource;

                //save the status of form downloads
                MessageSender dataStore = new MessageSender(AppContext.instance);
                dataStore.setFormPartStatus(formId, 3, 2);
            }

            if (formFieldsXmlSource != null && formFieldsXmlSource.startsWith("http")) {
                MessageSender dataStore = new MessageSender(AppContext.instance);
                dataStore.setFormPartStatus(formId, 1, 1);

                // The field XML is never treated as a zip and always goes through
                // downloadPlainFile.
                formFieldsXmlPath = downloadPlainFile(formFieldsXmlSource, 1);
            } else {
                formFieldsXmlPath = formFieldsXmlSource;

                //save the status of form downloads
                MessageSender dataStore = new MessageSender(AppContext.instance);
                dataStore.setFormPartStatus(formId, 1, 2);
            }

            // Called even when some parts failed; broadcastFormChange keeps those failures visible
            // through their status.
            broadcastFormChange();
        } else {
            //download the forms helper script and register it
            downloadPlainFile(localZipPath,0);
            // hasFailed is set if anything inside downloadPlainFile throws, so the library is
            // saved and settings reloaded only after a complete fetch.
            if(!hasFailed) {
                MessageSender dataStore = new MessageSender(AppContext.instance);
                // The library is recorded under the path and name given to the constructor, while
                // the downloaded file itself now lives at FormLib/mobileclient.js.
                dataStore.saveFormLibrary(localZipPath, localFormName,1);

                //notify the app
                AppContext.instance.coreManager.loadSettingsFromDb();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... args) {

        downloadForm();
        return null;
    }

    /**
     * Runs on the main thread after doInBackground, whatever the outcome. The null check guards
     * only the broadcast; the listener is called either way.
     */
    @Override
    protected void onPostExecute(Void res)
    {   //formdownload complete. send intent to update UI
        if(AppContext.instance!=null) {
            Intent intent = new Intent();
            intent.setAction("LKAPP.FORM.DOWNLOAD");
            intent.putExtra("formid", formId);
            AppContext.instance.broadcast(intent,true);
        }

        if(this.listener!=null)
            this.listener.onFormDownloaded(formId);
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Saves the download as cache/ZIP/Html<formId>.zip and extracts it to a temp folder chosen by
     * formpart (2 gives EHtml<formId>, 3 gives VHtml<formId>). It then returns the text of a
     * top-level file from that folder. Any exception sets hasFailed, marks the part with status 0
     * and returns urlspec, which broadcastFormChange then treats as a part that is still remote.
     */
    private String downloadZipForm(String urlspec, int formpart){

        try {

            java.net.URL url = new URL(urlspec);

            URLConnection urlconn = url.openConnection();
            // Only the connect timeout is set; reads use the connection's default timeout.
            urlconn.setConnectTimeout(60000);
            urlconn.connect();

            BufferedInputStream in = new BufferedInputStream(urlconn.getInputStream());

            String zfile = context.getCacheDir().getAbsolutePath() + File.separator + "ZIP";
            File zipfile = new File(zfile + File.separator + "Html" + formId + ".zip");

            // An old zip for the same formId is removed first. When none exists, the ZIP folder is
            // created so that createNewFile can succeed.
            if (zipfile.exists())
                zipfile.delete();
            else {
                File zfolder = new File(zfile);
                zfolder.mkdirs();
            }

            zipfile.createNewFile();

            FileOutputStream out = new FileOutputStream(zipfile);

            final byte data[] = new byte[5120];
            int count;
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
            out.flush();
            out.close();
            in.close();

            // downloadForm passes only parts 2 and 3 here; any other value would leave the folder
            // path empty.
            String tempfolder = "";
            switch (formpart) {
                case 2:
                    tempfolder = context.getCacheDir().getAbsolutePath() + File.separator + "ZIP" + File.separator + "Temp" + File.separator + "EHtml" + formId;
                    break;
                case 3:
                    tempfolder = context.getCacheDir().getAbsolutePath() + File.separator + "ZIP" + File.separator + "Temp" + File.separator + "VHtml" + formId;
                    break;
            }

            String filetxtcontent = "";
            // unzipFile either returns true or throws, and in both cases it deletes the zip file
            // it was given.
            if (unzipFile(zipfile, new File(tempfolder))) {

                //now read the unzipped file and send to webview
                File tempfilepath = new File(tempfolder);
                if (tempfilepath.isDirectory()) {
                    //read the last plain file in the folder
                    for (File filem : tempfilepath.listFiles()) {
                        if (!filem.isDirectory()) {
                            filetxtcontent = readFileText(filem);
                        }
                    }

                } else //it a file
                    filetxtcontent = readFileText(tempfilepath);

                //delete all file in this folder
                if (tempfilepath.isDirectory()) {
                    // Only top-level files are deleted; subfolders and their contents stay in the
                    // temp folder.
                    for (File eachfile : tempfilepath.listFiles()) {
                        if (!eachfile.isDirectory()) {
                            if (eachfile.exists())
                                eachfile.delete();
                        }
                    }
                } else {
                    if (tempfilepath.exists())
                        tempfilepath.delete();
                }
                return filetxtcontent;

            }

            return "";
        }
        catch (Exception ex) {
            Log.v(this.logTag,ex+"");
            hasFailed = true;
            //mark this form part as failed
            if(formpart!=0) {
                MessageSender dataStore = new MessageSender(AppContext.instance);
                dataStore.setFormPartStatus(formId, formpart, 0);
            }
        }

        return urlspec;
    }

    /**
     * Saves the download to filesdir/Html<formId>.data. For form parts it returns the text; for
     * the thumbnail URL or the helper script it moves the file to its final place and returns "".
     * On any exception it sets hasFailed, marks the part failed unless formpart is 0, and returns
     * urlspec.
     */
    private String downloadPlainFile(String urlspec, int formpart)
    {
        try {

            java.net.URL url = new URL(urlspec);
            URLConnection urlconn = url.openConnection();
            urlconn.setConnectTimeout(60000);
            urlconn.connect();

            InputStream in = new BufferedInputStream(urlconn.getInputStream());

            // The name depends only on formId, so downloads for the same form reuse it; in local
            // mode formId is 0.
            File zipfile = new File(context.getDir("filesdir",0) + File.separator + "Html"+formId+".data");

            if (zipfile.exists())
                zipfile.delete();

            zipfile.createNewFile();

            FileOutputStream out = new FileOutputStream(zipfile);

            final byte data[] = new byte[5120];
            int count;
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }

            out.flush();
            out.close();
            in.close();

            // This branch returns from inside the try, so the .data file stays on disk until the
            // next download with the same formId deletes it above.
            if(!urlspec.equals(formThumbnail) && !isLocalSource) {
                //now read the file and send to webview
                BufferedReader reader = new BufferedReader(new FileReader(zipfile));
                try {
                    StringBuilder sb = new StringBuilder();
                    String line = reader.readLine();

                    while (line != null) {
                        sb.append(line);
                        sb.append("\n");
                        line = reader.readLine();
                    }

                    return sb.toString();
                }
                finally {
                    reader.close();
                }
            }
            else if(zipfile.exists()) {
                // Both targets are app-private directories from getDir, and moveFile replaces any
                // existing target.
                if(isLocalSource)
                //path for forms helper js
                    moveFile(zipfile, new File(context.getDir("FormLib",0) + File.separator +"mobileclient.js"));
                else
                    moveFile(zipfile, new File(context.getDir("Forms",0) + File.separator +formId +".svg"));
            }

            if (zipfile.exists())
                zipfile.delete();

            return "";

        } catch (Exception ex) {
            hasFailed = true;
            //mark this form part as failed
            if(formpart!=0) {
                MessageSender dataStore = new MessageSender(AppContext.instance);
                dataStore.setFormPartStatus(formId, formpart, 0);
            }
        }
        return urlspec;
    }

    /**
     * Reads the file line by line and joins the lines with "\n". Line endings therefore become \n,
     * every line including the last ends with one, and an empty file gives "".
     */
    private String readFileText(File vfile) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(vfile));
        try {
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();

            while(line != null){
                sb.append(line);
                sb.append("\n");
                line = reader.readLine();
            }

            return sb.toString();
        }
        finally {
            reader.close();
        }
    }

    /**
     * Extracts every entry of zfile into extractDir, creating parent folders as needed, and
     * returns true. Any failure is logged and rethrown as IOException, and the finally block
     * closes and deletes the zip whether extraction worked or not.
     */
    private boolean unzipFile(File zfile, File extractDir) throws IOException {

        ZipInputStream zipstream= new ZipInputStream(
                new BufferedInputStream(
                        new FileInputStream(zfile)));

        try {
            byte[] buffer = new byte[8192];

            while (true) {
                ZipEntry zipentry;
                if ((zipentry = zipstream.getNextEntry()) == null)
                    break;

                File entryfile = new File(extractDir, zipentry.getName());

                //skip entries that would be written outside the extract folder
                if (!entryfile.getCanonicalPath().startsWith(extractDir.getCanonicalPath() + File.separator))
                    continue;

                // For a file entry its parent folder is created, since an archive may list files
                // before, or without, their folder entries.
                File nextdir = zipentry.isDirectory() ? entryfile : entryfile.getParentFile();

                if (!nextdir.isDirectory() && !nextdir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +  nextdir.getAbsolutePath());

                if (!zipentry.isDirectory()) {

                    FileOutputStream stream = new FileOutputStream(entryfile);
                    try {

                        int count;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies exactly one entry.
                        while ((count = zipstream.read(buffer)) != -1) {
                            stream.write(buffer, 0, count);
                        }
                    }
                    finally {
                        stream.close();
                    }
                }
            }

        }
        catch(Exception ex){
            Log.e(this.logTag,ex+"");
            throw new IOException(ex);
        }
        finally {
            zipstream.close();
            zfile.delete();
        }
        return true;
    }

    /**
     * Replaces destFile with sourceFile by renaming it. Returns false when the rename does not
     * succeed, in which case sourceFile stays where it was.
     */
    private boolean moveFile(File sourceFile, File destFile)
    {
        if (destFile.exists()) {
            destFile.delete();
        }

        if(sourceFile.renameTo(destFile))
            return true;

        return false;
    }
}
