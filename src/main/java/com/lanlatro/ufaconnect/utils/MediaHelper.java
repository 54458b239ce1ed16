/*
 * Moves chat media between the device and the server. Uploads of the user's own attachments go out
 * as an AppMediaUpload command through ServerRequest. Received images, audio and PDFs are queued
 * as DownloadItems with DownloadManager, and the matching inner class follows them through the
 * manager's local broadcasts. Videos, and the older audio and PDF paths, are streamed directly by
 * AsyncTasks that resume from a temp file and rename it when complete. Stored files are bound to
 * views with Glide. Files live under the app files directory in an LK tree: LK/Chat/<chatId> for
 * queued chat media and LK/<channelId> for the AsyncTask downloads. Writers and loaders must agree
 * on those names, and active downloads register with AppContext under a string key so
 * cancelDownload can find and unregister them.
 */
package com.lanlatro.ufaconnect.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import app.download.DownloadItem;
import app.download.DownloadManager;
import app.kast.shared.callbacks.ActionCallback;
import app.events.ActionHandler;
import app.feed.ChatMessage;
import app.feed.KeyValue;
import app.kast.core.net.request.ServerRequest;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.views.LKDonutProgress;
import com.lanlatro.ufaconnect.views.MediaItemView;
import com.lanlatro.ufaconnect.views.AudioPlayerView;
import com.lanlatro.ufaconnect.views.PdfAttachmentView;
import com.lanlatro.ufaconnect.views.VideoViewHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * Holds the Context used for the files directory, the content resolver and Glide, plus the
 * optional subdir and label set by the three-argument constructor. Of these two, only subdir is
 * read in this class, and only by loadVideoRow when it has no row view.
 */
public class MediaHelper
{
    Context context;
    String subdir;
    String label;
    /**
     * Taken from AppContext when the helper is constructed and used for network checks, the device
     * id and connection type. The download methods of the inner tasks declare a local
     * URLConnection also named connection, which hides this field inside those methods.
     */
    public DataStore connection = AppContext.instance.coreManager;

    public MediaHelper(Context aContext, String aSubdir, String aLabel)
    {
        context = aContext;
        subdir = aSubdir;
        label = aLabel;
    }

    /**
     * Leaves subdir and label null, so a helper built this way uploads headless video rows with
     * file type 1 rather than 5.
     */
    public MediaHelper(Context aContext)
    {
        context = aContext;
    }

    /**
     * Resolves LK/<folder>/<filename> under the files directory and shows it without the circle
     * transform. It returns false when the file is missing or the load throws.
     */
    public boolean loadCachedImage(ImageView imageView, String folder, String filename)
    {
        return loadLocalImage(imageView, folder, filename, false);
    }

    /**
     * Despite its name, this starts an upload of the message's local file, tagged with file type
     * 2. The row widgets are handed over so the upload callback can drive them.
     */
    public void startImageDownload(ChatMessage message, MediaItemView media)
    {
        // Only the user's own message (fromMe 1) with a positive media type and id is uploaded. Any
        // other message is silently ignored.
        if(message.fromMe == 1 && message.mediaType > 0 && message.id > 0)
        {
            // Only upload statuses 0 and 3 start an upload, so a message already in progress or finished
            // is not sent twice.
            if (message.uploadStatus == 0 || message.uploadStatus == 3)
            {
                // When offline, the row is put back into its retry state: both progress views are
                // hidden, the upload button is shown and the cancel button is hidden.
                if(!connection.isNetworkConnected()) {
                    if(media != null) {
                        media.donutProgress.setVisibility(View.GONE);
                        media.initialProgress.setVisibility(View.GONE);
                        media.uploadButton.setVisibility(View.VISIBLE);
                        media.cancelUploadButton.setVisibility(View.GONE);
                        // The no-network toast shows only when a view was supplied. A headless
                        // offline call just returns.
                        connection.ensureNetwork();
                    }
                    return;
                }
                // Image rows have no play button, so null is passed in its place.
                if(media != null)
                    uploadMedia(message, media.donutProgress, media.initialProgress, media.uploadButton, media.cancelUploadButton, 2, null);
                else
                    uploadMedia(message, null, null, null, null, 2, null);
            }
        }
    }

    /**
     * Applies the same sender, id and status gating as startImageDownload, then uploads with file
     * type 1 when a row view is given.
     */
    public void loadVideoRow(ChatMessage message, MediaItemView media)
    {
        if(message.fromMe == 1 && message.mediaType > 0 && message.id > 0)
        {
            if (message.uploadStatus == 0 || message.uploadStatus == 3)
            {
                if(!connection.isNetworkConnected()) {
                    if(media != null) {
                        media.donutProgress.setVisibility(View.GONE);
                        media.initialProgress.setVisibility(View.GONE);
                        media.uploadButton.setVisibility(View.VISIBLE);
                        media.cancelUploadButton.setVisibility(View.GONE);
                        connection.ensureNetwork();
                    }
                    return;
                }
                if(media != null) {
                    uploadMedia(message, media.donutProgress, media.initialProgress, media.uploadButton, media.cancelUploadButton, 1, null);
                } else {
                    // Without a view, a non-empty subdir switches the file type to 5. For example,
                    // new MediaHelper(ctx, "x", label) uploads with 5, while the one-argument
                    // constructor leaves subdir null and uploads with 1.
                    int uploadFilter = (subdir != null && !subdir.equals("") ? 5 : 1);
                    uploadMedia(message, null, null, null, null, uploadFilter, null);
                }
            }
        }
    }

    /**
     * PDF rows upload with file type 4. The attachment's loadingBar plays the part that
     * initialProgress plays in media rows.
     */
    public void loadPdfRow(ChatMessage message, PdfAttachmentView media)
    {
        if(message.fromMe == 1 && message.mediaType > 0 && message.id > 0)
        {
            if (message.uploadStatus == 0 || message.uploadStatus == 3)
            {
                if(!connection.isNetworkConnected()) {
                    if(media != null) {
                        media.progressDonut.setVisibility(View.GONE);
                        media.loadingBar.setVisibility(View.GONE);
                        media.uploadButton.setVisibility(View.VISIBLE);
                        media.cancelUploadButton.setVisibility(View.GONE);
                        connection.ensureNetwork();
                    }
                    return;
                }
                if(media != null)
                    uploadMedia(message, media.progressDonut, media.loadingBar, media.uploadButton, media.cancelUploadButton, 4, null);
                else
                    uploadMedia(message, null, null, null, null, 4, null);
            }
        }
    }

    /**
     * Audio rows upload with file type 3. They also hide the play button when offline, and when
     * online they hand the play button to MediaUploadCallback along with the other widgets.
     */
    public void loadAudioRow(ChatMessage message, AudioPlayerView media)
    {
        if(message.fromMe == 1 && message.mediaType > 0 && message.id > 0)
        {
            if (message.uploadStatus == 0 || message.uploadStatus == 3)
            {
                if(!connection.isNetworkConnected()) {
                    if(media != null) {
                        media.progressDonut.setVisibility(View.GONE);
                        media.initialProgress.setVisibility(View.GONE);
                        media.uploadButton.setVisibility(View.VISIBLE);
                        media.cancelUploadButton.setVisibility(View.GONE);
                        media.playButton.setVisibility(View.GONE);
                        connection.ensureNetwork();
                    }
                    return;
                }
                if(media != null)
                    uploadMedia(message, media.progressDonut, media.initialProgress, media.uploadButton, media.cancelUploadButton, 3, media.playButton);
                else
                    uploadMedia(message, null, null, null, null, 3, null);
            }
        }
    }

    /**
     * Builds the AppMediaUpload request for one message and sends its local file with
     * ServerRequest. The file is read from LK/Chat/<chatId>/<fileName> under the files directory,
     * the same folder the queued chat downloads fill. The server kast and channel ids come from
     * the first row that MessageSender.getKastInfo returns for the chat. The widgets, the type and
     * both ids go into MediaUploadCallback, so that callback sees the same values as the request.
     * Any exception while building or starting the request is caught and nothing further happens.
     */
    public void uploadMedia(ChatMessage message, final LKDonutProgress mediaProgress, final ProgressBar loadingBar,
                             final IconTextView mediaUpload, final IconTextView cancelUpload, int pushDataType, final Button mediaPlayButton)
    {
        String filePath = "";
        String deviceId = connection.deviceId;
        File uploadFile;
        filePath = context.getFilesDir() + "/LK/Chat/" + message.chatId + "/" + message.fileName;

        uploadFile = new File(filePath);

        MessageSender database = new MessageSender(context);
        Cursor cursor = database.getKastInfo(message.chatId);
        cursor.moveToFirst();

        // Both ids are read before the cursor is closed; only these two values are used
        // afterwards.
        long serverKastId = cursor.getLong(cursor.getColumnIndexOrThrow("ServerKastID"));
        long serverChannelId = (cursor.getLong(cursor.getColumnIndexOrThrow("ChannelServerID")));
        cursor.close();

        // MobParam carries the device id, the caller's file type, both server ids and the message
        // uid under the key chatid. uploadtype is always 2 here.
        JSONObject targetParam = new JSONObject();

        try
        {
            targetParam.put("deviceid", deviceId);
            targetParam.put("filetype", pushDataType);
            targetParam.put("kastid", serverKastId);
            targetParam.put("channelid", serverChannelId);
            targetParam.put("chatid", message.messageUid);
            targetParam.put("uploadtype", 2);

            // The body is an outer object that names the command in _mob_command and nests the
            // parameters under MobParam.
            JSONObject wrapper = new JSONObject();
            wrapper.put("_mob_command", "AppMediaUpload");
            wrapper.put("MobParam", targetParam);

            // The false flag and the JSON string are passed straight to ServerRequest, and
            // uploadFile is the file to send. The callback keeps a reference back to this helper.
            ServerRequest request = new ServerRequest(context, false, wrapper.toString(), uploadFile,
                    new MediaUploadCallback(this, message, loadingBar, cancelUpload, mediaProgress, mediaUpload,
                            pushDataType, mediaPlayButton, serverKastId, serverChannelId));

            request.execute();

        } catch (Exception e)
        {

        }
    }

    /**
     * Starts a download for a received message when MessageSender.canAutoDownload allows it for
     * the current connection type and this media type. When allowed, type 4 queues a PDF download,
     * 3 queues audio, and 1, 2 and 5 start a full image task with cached false. When not allowed,
     * 1, 2 and 5 start a cached image task, which fetches only the preview, while 3, 4 and any
     * other type start nothing. No views are passed, so only the message fields and stored files
     * change. Any exception is swallowed.
     */
    public void downloadMedia(ChatMessage message)
    {
        try {
            MessageSender appSend = new MessageSender(context);

            int networkType = connection.getConnectionType();

            boolean canAutoDownload = appSend.canAutoDownload(networkType, message.mediaType, -1L);

            if (canAutoDownload)
            {
                switch (message.mediaType)
                {
                    case 4:
                        startPdfTask(true, null, message);
                        break;
                    case 3:
                        startAudioTask(true, null, message);
                        break;
                    case 2:
                        startImageTask(message.mediaType, false, true, null, message);
                        break;
                    case 1:
                        startImageTask(message.mediaType, false, true, null, message);
                        break;
                    case 5:
                        startImageTask(message.mediaType, false, true, null, message);
                        break;
                }
            }
            else {
                switch (message.mediaType) {
                    case 3:
                        break;
                    case 2:
                        startImageTask(message.mediaType, true, true, null, message);
                        break;
                    case 1:
                        startImageTask(message.mediaType, true, true, null, message);
                        break;
                    case 5:
                        startImageTask(message.mediaType, true, true, null, message);
                        break;
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * On Honeycomb and later the task is put on the shared thread pool, so it does not wait behind
     * other AsyncTasks on the default serial executor. Older releases use plain execute. The
     * returned task is the handle callers keep so they can cancel it.
     */
    public AudioDownloadTask startAudioDownload(String fileUrl, long channelId, long fileId, boolean autoStart, Button button, LKDonutProgress progress,
                                                IconTextView iconTextView, ProgressBar progressBar, IconTextView cancelDownload, AudioPlayerView audioView)
    {
        AudioDownloadTask task = new AudioDownloadTask(fileUrl, channelId, fileId, autoStart, button, progress, iconTextView, progressBar, cancelDownload, audioView);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
        return task;
    }

    /**
     * Starts a VideoDownloadTask with the same executor choice as startAudioDownload and returns
     * it for cancellation.
     */
    public VideoDownloadTask startVideoDownload(String fileUrl, boolean silent, long channelId, long fileId, boolean isPreview, VideoViewHolder holder)
    {
        VideoDownloadTask task = new VideoDownloadTask(fileUrl, silent, channelId, fileId, isPreview, holder);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
        return task;
    }

    /**
     * Streams one video into LK/<channelId>/<fileId>temp<ext>, continuing from any partial temp
     * file, then renames it to <fileId><ext> and writes a PNG preview beside it. A silent task
     * only fetches the remote preview image and leaves the registry and sync status alone.
     * errorCode records why the task failed: 1 offline, 2 empty url, 3 no content length or a
     * preview failure, 5 an exception while streaming.
     */
    public class VideoDownloadTask extends AsyncTask<Void, Integer, Boolean> implements ActionHandler
    {
        public String url = "";
        public String fileIdText = "";
        /**
         * Set from getContentLength after connecting. For a ranged request this is the length of
         * the requested range, and it stays 0 until the connection is made.
         */
        public int totalBytes = 0;
        public boolean silent = false;
        public int errorCode;
        /**
         * Set by cancelDownload and checked inside the copy loop in addition to isCancelled.
         */
        public boolean cancelled = false;
        public boolean isPreview = true;
        public VideoViewHolder holder;
        public long channelId;
        public long fileId;
        public String extension;

        public VideoDownloadTask(String aFileUrl, boolean aSilent, long aChannelId, long aFileId, boolean aIsPreview, VideoViewHolder aHolder)
        {
            channelId = aChannelId;
            fileId = aFileId;
            silent = aSilent;
            isPreview = aIsPreview;
            url = aFileUrl;
            holder = aHolder;
            // The extension keeps the dot and everything after the last dot of url, so
            // .../clip.mp4 gives .mp4. url must contain a dot, or substring is handed -1 and
            // throws in the constructor.
            extension = url.substring(url.lastIndexOf("."));
            fileIdText = Long.toString(fileId);
        }

        /**
         * The checks run before any I/O, in this order: empty url (code 2), then network (code 1).
         * A silent run returns the preview result directly.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            if("".equals(url)) {
                errorCode = 2;
                return false;
            }

            if(!connection.isNetworkConnected())
            {
                errorCode = 1;
                return false;
            }

            if(silent)
                return downloadThumbnail();

            // __url keeps the original address so the pv suffix used for the preview does not
            // carry over into the video request.
            String __url= url;

            // the preview image is served at the media URL with a "pv" suffix
            if(isPreview)
            {
                // The preview's result is ignored, so a missing preview does not stop the video
                // download. Any errorCode 3 it sets stays set even if the video then succeeds.
                url = url + "pv";
                downloadThumbnail();
            }

            url = __url;


            return downloadVideo();
        }

        /**
         * The isCancelled checks between setup steps let a task cancelled before connecting return
         * early, before the output file is opened. The Range header asks for the bytes after the
         * temp file's current length, and the output stream appends in that case, so a restarted
         * download continues the same temp file. For example, with 4096 bytes already on disk the
         * request sends bytes=4096- and the first 1024-byte chunk reports 5120.
         */
        public boolean downloadVideo()
        {
            try
            {
                URL _url = new URL(url);

                if (isCancelled()) return false;

                URLConnection connection = _url.openConnection();

                if (isCancelled()) return false;

                int bytesRead = 0;
                int bytesWritten = 0;

                if (isCancelled()) return false;

                // The folders are created one level at a time with mkdir, so LK has to exist
                // before LK/<channelId> can be made.
                String parentPath = context.getFilesDir() + "/LK";
                File parent = new File(parentPath);
                if (!parent.exists())
                    parent.mkdir();

                String subPath = context.getFilesDir() + "/LK/" + channelId;
                File subDir = new File(subPath);
                if (!subDir.exists())
                    subDir.mkdir();

                String outPath = context.getFilesDir() + "/LK/" + channelId + "/" + fileIdText + "temp" + extension;
                File resumePath = new File(outPath);

                int range = 0;

                // resume a partial download from the bytes already on disk
                if(resumePath.exists()){
                    // The (int) cast limits resume offsets to files smaller than 2 GiB.
                    range = (int)resumePath.length();
                    connection.setRequestProperty("Range", "bytes=" + resumePath.length() + "-");
                } else
                    connection.setRequestProperty("Range", "bytes=" + 0 + "-");

                if (isCancelled()) return false;

                // The Range header must be set before connect, because request properties cannot
                // change once the connection is open.
                connection.connect();

                if (isCancelled()) return false;

                totalBytes = connection.getContentLength();

                // Without a length no percentage can be shown, so the task fails with code 3
                // before touching the temp file.
                if(totalBytes == -1)
                {
                    errorCode = 3;
                    return false;
                }

                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

                FileOutputStream fos;
                // A fresh download truncates any leftover file, while a resumed one appends to the
                // bytes already there.
                if(range == 0)
                    fos = new FileOutputStream(outPath);
                else
                    fos = new FileOutputStream(outPath, true);

                BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);

                byte[] data = new byte[1024];
                int x = 0;

                // read returns -1 at the end of the stream, which ends the loop. Each pass writes
                // exactly the x bytes read.
                while ((x = in.read(data, 0, 1024)) >= 0)
                {
                    if (isCancelled()) return false;
                    bytesWritten += x;

                    bout.write(data, 0, x);

                    // Progress counts the bytes already on disk plus those written in this run.
                    bytesRead = range + bytesWritten;

                    if(holder != null)
                        publishProgress(bytesRead);
                    // On cancelDownload the streams are flushed and closed, so the temp file keeps
                    // what was written and a later task resumes from it. cancel(true) then means
                    // AsyncTask calls onCancelled instead of onPostExecute.
                    if(cancelled)
                    {
                        fos.flush();
                        bout.flush();
                        in.close();
                        fos.close();
                        bout.close();
                        cancel(true);
                        return false;
                    }
                }

                // The buffered stream is flushed before it and the underlying file stream are
                // closed, so the last buffered chunk reaches the temp file before the rename.
                fos.flush();
                bout.flush();
                in.close();
                fos.close();
                bout.close();

                // The temp file is renamed only after the copy loop has run to end of stream. An
                // existing final file is deleted first because File.renameTo can fail when the
                // target exists.
                String readPathFinal = context.getFilesDir() + "/LK/" + channelId + "/" + fileIdText + extension;
                String outPathFinal = context.getFilesDir() + "/LK/" + channelId + "/" + fileIdText + "temp" + extension;

                File readFinalPath = new File(readPathFinal);
                File outFinalPath = new File(outPathFinal);

                if (readFinalPath.exists())
                    readFinalPath.delete();

                outFinalPath.renameTo(readFinalPath);

                return true;
            }
            catch(Exception ex)
            {
                errorCode = 5;
                return false;
            }
        }

        /**
         * Fetches url as an image and saves it as LK/<channelId>/<fileId>pv.png. For non-silent
         * runs the caller has already appended pv to url; silent runs use url as given. It returns
         * true even if compress reports failure. Only an exception sets errorCode 3, for example
         * when decodeStream returns null for content that is not an image and the compress call
         * then throws.
         */
        public boolean downloadThumbnail()
        {
            try
            {
                URL _url = new URL(url);

                if (isCancelled()) return false;

                URLConnection connection = _url.openConnection();

                if (isCancelled()) return false;
                connection.connect();

                if (isCancelled()) return false;

                Bitmap bmp = BitmapFactory.decodeStream(connection.getInputStream());
                FileOutputStream out = null;

                // createVideoPreview later writes this same path, so the fetched preview is
                // replaced by a frame of the downloaded video.
                File file = new File(context.getFilesDir() + "/LK/" + channelId + "/", fileId + "pv" + ".png");
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                boolean compressed = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

                if(compressed){
                    out.flush();
                    out.close();
                }

                return true;
            }
            catch(Exception ex)
            {
                errorCode = 3;
                return false;
            }
        }

        /**
         * Runs on the UI thread before doInBackground. A non-silent run marks the file with sync
         * status 1 and registers this task under the fileId string with type 2, which is the key
         * cancelDownload and onPostExecute remove. The holder's ring is shown whether or not the
         * run is silent.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if(!silent)
            {
                new MessageSender(context).setSyncStatus(fileId, 1);
                AppContext.addRegistration(new KeyValue(Long.toString(fileId), 2, VideoDownloadTask.this));
            }
            if(holder != null)
                holder.loadBtnRingThump.setVisibility(View.VISIBLE);
        }

        /**
         * Runs only when the task was not cancelled. On success, a non-silent run records the
         * download, sets sync status 2 and builds the PNG preview from the finished video. With a
         * holder it also points the holder at the file, swaps the ring for the play and download
         * controls, and notifies the holder's mainApp through ActionCallback. On failure a
         * non-silent run sets status 3. A silent run changes no stored status either way.
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            if (!silent)
                AppContext.removeRegistration(Long.toString(fileId));
            if(result)
            {
                if(!silent) {
                    new MessageSender(context).saveDownload(Long.toString(fileId) + extension, fileId, 0);
                    new MessageSender(context).setSyncStatus(fileId, 2);

                    String filePath = context.getFilesDir() + "/LK/" + channelId + "/" + fileIdText + extension;
                    if(holder != null)
                    {
                        this.holder.f = filePath;
                        this.holder.downProgress.setVisibility(View.GONE);
                        this.holder.circularProgress.setVisibility(View.GONE);
                        this.holder.loadBtnRingThump.setVisibility(View.VISIBLE);
                        // The preview is rebuilt from the local video before loadCachedImage reads
                        // it, so the row shows a frame of the file that was actually saved.
                        // Glide's cache bypass makes sure the new file is read.
                        createVideoPreview(filePath, fileId, channelId);
                        loadCachedImage(this.holder.imgThump, Long.toString(channelId), fileId + "pv" + ".png");
                        this.holder.loadBtnRingThump.setVisibility(View.GONE);
                        this.holder.loadBtnThump.setVisibility(View.VISIBLE);
                        this.holder.download.setVisibility(View.VISIBLE);
                        ((ActionCallback) this.holder.mainApp).onResult("ANY.MEDIA_DOWNLOADED", null);
                    } else {
                        createVideoPreview(filePath, fileId, channelId);
                    }
                }
            } else {
                if(!silent)
                    new MessageSender(context).setSyncStatus(fileId, 3);
            }

            // Only failure paths set errorCode, so this resets the holder to show the download
            // button. This also covers silent runs whose preview fetch failed.
            if(errorCode > 0)
            {
                if(holder != null)
                {
                    this.holder.downProgress.setVisibility(View.GONE);
                    this.holder.loadBtnRingThump.setVisibility(View.GONE);
                    this.holder.circularProgress.setVisibility(View.GONE);
                    this.holder.download.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Computes the percentage with a long multiplication so byte counts above about 21 MB do
         * not overflow int. For example, 5,000,000 of 20,000,000 bytes gives
         * 5,000,000*100/20,000,000 = 25.
         */
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);
            if (holder != null) {
                this.holder.loadBtnRingThump.setVisibility(View.GONE);
                this.holder.downProgress.setVisibility(View.VISIBLE);
                int bytesdownloaded = (int) (( progress[0] * 100L) / totalBytes);
                this.holder.downProgress.setMax(100);
                this.holder.downProgress.setProgress(bytesdownloaded);
                if(cancelled) {
                    this.holder.loadBtnRingThump.setVisibility(View.GONE);
                    this.holder.downProgress.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reached through the ActionHandler that onPreExecute registers. Silent runs never
         * registered, so only non-silent runs are unregistered and marked with status 3. The copy
         * loop checks both isCancelled and cancelled, so it stops at the next chunk and keeps the
         * partial temp file for resuming.
         */
        @Override
        public void cancelDownload()
        {
            if (!silent) {
                AppContext.removeRegistration(Long.toString(fileId));
                new MessageSender(context).setSyncStatus(fileId, 3);
            }
            super.cancel(true);
            cancel(true);
            cancelled = true;
        }
    }

    /**
     * Downloads a chat image or video through DownloadManager in two items. First it fetches the
     * preview at url+pv as type 12, then, unless cached, the full file at url as type 3, both in
     * the folder named by channelId. showLoading, onProgress and onFinished are the hooks for the
     * four receivers created below. Cached mode stops after the preview and neither registers the
     * task nor changes downloadStatus.
     */
    public class ImageDownloadTask implements ActionHandler
    {
        public int errorCode;
        DownloadItem item;
        public String idText = "";
        public boolean cached = false;
        public boolean autoStart = true;
        public int totalBytes = 0;
        public String url = "";
        public boolean cancelled = false;

        /**
         * Each receiver is given this task. All four are registered in begin and stay registered
         * until the full item, or a cached preview, finishes.
         */
        BroadcastReceiver startedReceiver = new ImageDownloadStartedReceiver(this);
        BroadcastReceiver progressReceiver = new ImageDownloadProgressReceiver(this);
        BroadcastReceiver successReceiver = new ImageDownloadSuccessReceiver(this);
        BroadcastReceiver failedReceiver = new ImageDownloadFailedReceiver(this);

        public long channelId;
        public long messageId;
        public ChatMessage message;
        public MediaItemView media;
        public int mode;
        public String extension;

        public ImageDownloadTask(int aMode, boolean aCached, boolean aAutoStart, MediaItemView mediaItem, ChatMessage aMessage)
        {
            // chatId doubles as the channel folder, and message.id names the stored files.
            channelId = aMessage.chatId;
            messageId = aMessage.id;

            cached = aCached;
            autoStart = aAutoStart;
            url = aMessage.mediaUrl;
            message= aMessage;
            media= mediaItem;
            mode = aMode;

            // Mode 2 keeps the url's own extension, so .../a.mp4 makes the saved name
            // <messageId>.mp4. Every other mode stores the file as .jpeg.
            if(aMode == 2)
                extension = url.substring(url.lastIndexOf("."));
            else
                extension = ".jpeg";

            idText = Long.toString(messageId);
        }

        /**
         * The filters name only an action, so each receiver gets the broadcasts for every item the
         * manager handles, not just this task's.
         */
        private void registerReceivers() {
            AppContext.instance.registerReceiverLocal(startedReceiver, new IntentFilter("DownloadManager.Action.Started"), true);
            AppContext.instance.registerReceiverLocal(progressReceiver, new IntentFilter("DownloadManager.Action.Progress"), true);
            AppContext.instance.registerReceiverLocal(successReceiver, new IntentFilter("DownloadManager.Action.Success"), true);
            AppContext.instance.registerReceiverLocal(failedReceiver, new IntentFilter("DownloadManager.Action.Failed"), true);
        }

        private void unregisterReceivers()
        {
            AppContext.instance.unregisterReceiverLocal(startedReceiver, true);
            AppContext.instance.unregisterReceiverLocal(progressReceiver, true);
            AppContext.instance.unregisterReceiverLocal(successReceiver, true);
            AppContext.instance.unregisterReceiverLocal(failedReceiver, true);
        }

        /**
         * Handles the end of both the preview item and the full item. A cached run with a
         * successful preview loads it into the row and leaves the download button visible. An
         * uncached success marks the message downloaded (status 2, hasPreview 2, fileName
         * <id><ext>) and fills the row from the stored files. A failure sets downloadStatus 3 and
         * shows the download button again. After an uncached preview, whether it succeeded or not,
         * the full download starts with the receivers still registered, so this method runs again
         * for it.
         */
        protected void onFinished(Boolean result) {
            try {
                if (!cached)
                    AppContext.removeRegistration(message.messageUid);

                if (cached && media != null)
                    media.initialProgress.setVisibility(View.GONE);

                if (result) {

                    if (cached) {
                        if (media != null) {
                            // The preview is read from LK/Chat/<channelId>/pv<messageId>.jpeg.
                            loadCachedImage(media.messageImage, "Chat/" + channelId, "pv" + messageId + ".jpeg");

                            media.donutProgress.setVisibility(View.GONE);
                            media.cancelDownloadButton.setVisibility(View.GONE);
                            media.initialProgress.setVisibility(View.GONE);
                            media.downloadButton.setVisibility(View.VISIBLE);

                            message.hasPreview = 1;
                        }
                    } else if (!cached) {
                        message.fileName = messageId + extension;
                        message.downloadStatus = 2;
                        message.hasPreview = 2;

                        String filePath = "";
                        // mediaPath points at the preview image, not at the full file.
                        filePath = context.getFilesDir() + "/LK/Chat/" + channelId + "/pv" + messageId + ".jpeg";

                        if (media != null) {
                            media.mediaPath = filePath;
                            media.donutProgress.setVisibility(View.GONE);
                            media.cancelDownloadButton.setVisibility(View.GONE);
                            media.initialProgress.setVisibility(View.GONE);
                            media.downloadButton.setVisibility(View.GONE);

                            // Mode 1 shows the full JPEG. Mode 2 first shows the preview, then
                            // builds a JPEG thumbnail from the downloaded video at the same pv
                            // path and loads it again, with the spinner shown while that runs.
                            if (mode == 1) {
                                loadCachedImage(media.messageImage, "Chat/" + channelId, messageId + ".jpeg");
                            } else if (mode == 2) {
                                loadCachedImage(media.messageImage, "Chat/" + channelId, "pv" + messageId + ".jpeg");
                                media.initialProgress.setVisibility(View.VISIBLE);
                                createVideoThumbnail(context.getFilesDir() + "/LK/Chat/" + channelId + "/" + message.fileName, messageId, channelId);
                                loadCachedImage(media.messageImage, "Chat/" + channelId, "pv" + messageId + ".jpeg");
                                media.initialProgress.setVisibility(View.GONE);
                            }
                        } else if (mode == 2) {
                            createVideoThumbnail(context.getFilesDir() + "/LK/Chat/" + channelId + "/" + message.fileName, messageId, channelId);
                        }

                     }
                } else {
                    message.downloadStatus = 3;

                    if (media != null) {
                        media.donutProgress.setVisibility(View.GONE);
                        media.cancelDownloadButton.setVisibility(View.GONE);
                        media.initialProgress.setVisibility(View.GONE);
                        media.downloadButton.setVisibility(View.VISIBLE);
                    }
                }

                // a finished preview download is followed by the full file
                if (!cached && item.type == 12) {
                    // Returning here skips unregisterReceivers, so the same receivers catch the
                    // full item's broadcasts.
                    startDownload();
                    return;
                }
                unregisterReceivers();
            } catch (Exception ex) {

                // Any exception while updating the message or the row is logged through
                // MessageSender instead of being thrown back to the broadcast that triggered it.
                MessageSender appSend = new MessageSender(AppContext.instance);
                appSend.logEvent(ex.toString(), 3);
            }
        }

        /**
         * Replaces item with a fresh full-file request for the original url, with status, size and
         * downloaded all starting at zero. computeFilePath derives the target from id and folder
         * before the item is queued.
         */
        public boolean startDownload()
        {
            item = new DownloadItem();

            item.id = messageId;
            item.type = 3;
            item.status = 0;
            item.folder = "" + channelId;
            item.size = 0L;
            item.downloaded = 0L;
            item.url = url;

            item.computeFilePath();

            DownloadManager.start(item, true, AppSettings.awsConfigured);

            return true;
        }

        /**
         * Same as startDownload except for type 12 and the pv suffix. onFinished tells the two
         * items apart by item.type.
         */
        public boolean startPreview()
        {
            item = new DownloadItem();

            item.id = messageId;
            item.type = 12;
            item.status = 0;
            item.folder = "" + channelId;
            item.size = 0L;
            item.downloaded = 0L;
            item.url = url + "pv";

            item.computeFilePath();

            DownloadManager.start(item, true, AppSettings.awsConfigured);

            return true;
        }

        /**
         * Marks the message as loading and registers this task under its messageUid with the
         * task's mode. onFinished and cancelDownload remove that same key. Cached runs skip both
         * steps.
         */
        protected void showLoading()
        {
            if(!cached) {
                message.downloadStatus = 1;
                AppContext.addRegistration(new KeyValue(message.messageUid, mode, ImageDownloadTask.this));
            }
            if(media != null)
                media.initialProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Returns false with errorCode 2 for an empty url, or 1 when offline. In those cases no
         * receiver is registered and nothing is queued.
         */
        public boolean begin()
        {
            // Receivers are registered after the URL and network checks, so they are already
            // listening when startPreview queues the item.

            if("".equals(url)) {
                errorCode = 2;
                return false;
            }

            if(!connection.isNetworkConnected())
            {
                errorCode = 1;
                return false;
            }

            registerReceivers();

            return startPreview();
        }

        /**
         * Only uncached runs show progress. The row switches from the spinner to the donut and
         * cancel button, and progress[0] is shown as a percentage of totalBytes using long
         * arithmetic. Once cancelled is set, the row falls back to the download button.
         */
        protected void onProgress(Integer... progress)
        {
            if (!cached && media != null) {
                media.initialProgress.setVisibility(View.GONE);
                media.downloadButton.setVisibility(View.GONE);
                media.donutProgress.setVisibility(View.VISIBLE);
                media.cancelDownloadButton.setVisibility(View.VISIBLE);

                int bytesdownloaded = (int) (( progress[0] * 100L) / totalBytes);

                media.donutProgress.setMax(100);
                media.donutProgress.setProgress(bytesdownloaded);

                if (cancelled) {
                    media.initialProgress.setVisibility(View.GONE);
                    media.donutProgress.setVisibility(View.GONE);
                    media.cancelDownloadButton.setVisibility(View.GONE);
                    media.downloadButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Cached runs never registered, so only uncached ones are unregistered and get chat sync
         * status 3. cancelled is set before the current item, if any, is passed to
         * DownloadManager.submit, so later progress callbacks show the download button.
         */
        @Override
        public void cancelDownload()
        {
            if (!cached) {
                AppContext.removeRegistration(message.messageUid);
                new MessageSender(context).setChatSyncStatus(messageId, 3);
                message.downloadStatus = 3;
            }

            cancelled = true;
            if(item != null) DownloadManager.submit(item, AppSettings.awsConfigured);
        }
    }

    /**
     * Queues a single full audio file (type 3) with DownloadManager and has no preview stage. It
     * uses the same receiver hooks as ImageDownloadTask, but showLoading always registers the task
     * and onFinished always unregisters both the receivers and the task.
     */
    public class AudioQueuedDownload implements ActionHandler
    {
        public int errorCode;
        DownloadItem item;
        public String idText = "";
        public boolean autoStart = true;
        public int totalBytes = 0;
        public String url = "";
        public boolean cancelled = false;

        BroadcastReceiver startedReceiver = new AudioDownloadStartedReceiver(this);
        BroadcastReceiver progressReceiver = new AudioDownloadProgressReceiver(this);
        BroadcastReceiver successReceiver = new AudioDownloadSuccessReceiver(this);
        BroadcastReceiver failedReceiver = new AudioDownloadFailedReceiver(this);

        public long channelId;
        public long messageId;
        public ChatMessage message;
        public AudioPlayerView audioPlayer;
        public String extension;

        public AudioQueuedDownload(boolean aAutoStart, AudioPlayerView aAudioPlayer, ChatMessage aMessage)
        {
            channelId = aMessage.chatId;
            messageId = aMessage.id;
            autoStart = aAutoStart;
            url = aMessage.mediaUrl;
            message = aMessage;
            audioPlayer = aAudioPlayer;
            // Takes the extension from the last dot of url, so url must contain one.
            extension = url.substring(url.lastIndexOf("."));
            idText = Long.toString(messageId);
        }

        private void registerReceivers() {
            AppContext.instance.registerReceiverLocal(startedReceiver, new IntentFilter("DownloadManager.Action.Started"), true);
            AppContext.instance.registerReceiverLocal(progressReceiver, new IntentFilter("DownloadManager.Action.Progress"), true);
            AppContext.instance.registerReceiverLocal(successReceiver, new IntentFilter("DownloadManager.Action.Success"), true);
            AppContext.instance.registerReceiverLocal(failedReceiver, new IntentFilter("DownloadManager.Action.Failed"), true);
        }

        private void unregisterReceivers()
        {
            AppContext.instance.unregisterReceiverLocal(startedReceiver, true);
            AppContext.instance.unregisterReceiverLocal(progressReceiver, true);
            AppContext.instance.unregisterReceiverLocal(successReceiver, true);
            AppContext.instance.unregisterReceiverLocal(failedReceiver, true);
        }

        protected void onFinished(Boolean result) {
            try {
                unregisterReceivers();
                AppContext.removeRegistration(message.messageUid);

                if (result) {
                    message.fileName = messageId + extension;
                    message.downloadStatus = 2;

                    String filePath = context.getFilesDir() + "/LK/Chat/" + channelId + "/" + messageId + extension;
                    if (audioPlayer != null) {
                        audioPlayer.filePath = filePath;
                        audioPlayer.progressDonut.setVisibility(View.GONE);
                        audioPlayer.cancelDownloadButton.setVisibility(View.GONE);
                        audioPlayer.initialProgress.setVisibility(View.GONE);
                        audioPlayer.downloadButton.setVisibility(View.GONE);
                        audioPlayer.playButton.setVisibility(View.VISIBLE);
                        audioPlayer.infoButton.setTextColor(Color.parseColor("#FF99CC00"));
                    }
                } else {
                    message.downloadStatus = 3;

                    if (audioPlayer != null) {
                        audioPlayer.progressDonut.setVisibility(View.GONE);
                        audioPlayer.cancelDownloadButton.setVisibility(View.GONE);
                        audioPlayer.initialProgress.setVisibility(View.GONE);
                        audioPlayer.downloadButton.setVisibility(View.VISIBLE);
                        audioPlayer.playButton.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {

                MessageSender appSend = new MessageSender(AppContext.instance);
                appSend.logEvent(ex.toString(), 3);
            }
        }

        public boolean startDownload()
        {
            item = new DownloadItem();

            item.id = messageId;
            item.type = 3;
            item.status = 0;
            item.folder = "" + channelId;
            item.size = 0L;
            item.downloaded = 0L;
            item.url = url;

            item.computeFilePath();

            DownloadManager.start(item, true, AppSettings.awsConfigured);

            return true;
        }

        /**
         * Registers under messageUid with type 3, the same key onFinished and cancelDownload
         * remove.
         */
        protected void showLoading()
        {
            message.downloadStatus = 1;
            AppContext.addRegistration(new KeyValue(message.messageUid, 3, AudioQueuedDownload.this));
            if (audioPlayer != null)
                audioPlayer.initialProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Applies the same empty-url and network checks as ImageDownloadTask.begin, then queues
         * the full file directly.
         */
        public boolean begin()
        {

            if("".equals(url)) {
                errorCode = 2;
                return false;
            }

            if(!connection.isNetworkConnected())
            {
                errorCode = 1;
                return false;
            }

            registerReceivers();
            return startDownload();
        }

        /**
         * Hides the play button while the donut shows progress[0] as a percentage of totalBytes.
         * Once cancelled is set, the row returns to the download button.
         */
        protected void onProgress(Integer... progress)
        {
            if (audioPlayer != null) {
                audioPlayer.initialProgress.setVisibility(View.GONE);
                audioPlayer.downloadButton.setVisibility(View.GONE);
                audioPlayer.progressDonut.setVisibility(View.VISIBLE);
                audioPlayer.cancelDownloadButton.setVisibility(View.VISIBLE);
                audioPlayer.playButton.setVisibility(View.GONE);

                int bytesdownloaded = (int) (( progress[0] * 100L) / totalBytes);

                audioPlayer.progressDonut.setMax(100);
                audioPlayer.progressDonut.setProgress(bytesdownloaded);

                if (cancelled) {
                    audioPlayer.initialProgress.setVisibility(View.GONE);
                    audioPlayer.progressDonut.setVisibility(View.GONE);
                    audioPlayer.cancelDownloadButton.setVisibility(View.GONE);
                    audioPlayer.downloadButton.setVisibility(View.VISIBLE);
                    audioPlayer.playButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Audio runs have no cached mode, so this always unregisters and marks chat sync status 3
         * before resubmitting the current item.
         */
        @Override
        public void cancelDownload()
        {
            AppContext.removeRegistration(message.messageUid);
            new MessageSender(context).setChatSyncStatus(messageId, 3);
            message.downloadStatus = 3;
            cancelled = true;
            if(item != null) DownloadManager.submit(item, AppSettings.awsConfigured);
        }
    }

    /**
     * Queued PDF download with the same lifecycle as AudioQueuedDownload. It additionally stores
     * the download record with status 0 and sync status 1 when loading starts, and stores the
     * record again with status 2 on success.
     */
    public class PdfQueuedDownload implements ActionHandler
    {
        public int errorCode;
        DownloadItem item;
        public String idText = "";
        public boolean autoStart = true;
        public int totalBytes = 0;
        public String url = "";
        public boolean cancelled = false;

        BroadcastReceiver startedReceiver = new PdfDownloadStartedReceiver(this);
        BroadcastReceiver progressReceiver = new PdfDownloadProgressReceiver(this);
        BroadcastReceiver successReceiver = new PdfDownloadSuccessReceiver(this);
        BroadcastReceiver failedReceiver = new PdfDownloadFailedReceiver(this);

        public long channelId;
        public long messageId;
        public ChatMessage message;
        public PdfAttachmentView attachment;
        public String extension;

        public PdfQueuedDownload(boolean aAutoStart, PdfAttachmentView aAttachment, ChatMessage aMessage)
        {
            channelId = aMessage.chatId;
            messageId = aMessage.id;
            autoStart = aAutoStart;
            url = aMessage.mediaUrl;
            message = aMessage;
            attachment = aAttachment;
            // Takes the extension from the last dot of url, so url must contain one.
            extension = url.substring(url.lastIndexOf("."));
            idText = Long.toString(messageId);
        }

        private void registerReceivers() {
            AppContext.instance.registerReceiverLocal(startedReceiver, new IntentFilter("DownloadManager.Action.Started"), true);
            AppContext.instance.registerReceiverLocal(progressReceiver, new IntentFilter("DownloadManager.Action.Progress"), true);
            AppContext.instance.registerReceiverLocal(successReceiver, new IntentFilter("DownloadManager.Action.Success"), true);
            AppContext.instance.registerReceiverLocal(failedReceiver, new IntentFilter("DownloadManager.Action.Failed"), true);
        }

        private void unregisterReceivers()
        {
            AppContext.instance.unregisterReceiverLocal(startedReceiver, true);
            AppContext.instance.unregisterReceiverLocal(progressReceiver, true);
            AppContext.instance.unregisterReceiverLocal(successReceiver, true);
            AppContext.instance.unregisterReceiverLocal(failedReceiver, true);
        }

        protected void onFinished(Boolean result) {
            try {
                unregisterReceivers();
                AppContext.removeRegistration(message.messageUid);

                if (result) {
                    message.fileName = messageId + extension;
                    message.downloadStatus = 2;
                    // saved here too: the started broadcast's showLoading may run after the thread saved 2
                    new MessageSender(context).saveChatDownload(messageId + extension, messageId, 2);

                    String filePath = context.getFilesDir() + "/LK/Chat/" + channelId + "/" + messageId + extension;
                    if (attachment != null) {
                        // The attachment's fileHash field receives the local file path.
                        attachment.fileHash = filePath;
                        attachment.progressDonut.setVisibility(View.GONE);
                        attachment.cancelDownloadButton.setVisibility(View.GONE);
                        attachment.loadingBar.setVisibility(View.GONE);
                        attachment.downloadButton.setVisibility(View.GONE);
                        attachment.pdfIcon.setTextColor(Color.parseColor("#FFCC5E56"));
                    }
                } else {
                    // On failure the download button is shown again and the PDF icon turns gray.
                    message.downloadStatus = 3;

                    if (attachment != null) {
                        attachment.progressDonut.setVisibility(View.GONE);
                        attachment.cancelDownloadButton.setVisibility(View.GONE);
                        attachment.loadingBar.setVisibility(View.GONE);
                        attachment.downloadButton.setVisibility(View.VISIBLE);
                        attachment.pdfIcon.setTextColor(Color.GRAY);
                    }
                }
            } catch (Exception ex) {

                MessageSender appSend = new MessageSender(AppContext.instance);
                appSend.logEvent(ex.toString(), 3);
            }
        }

        public boolean startDownload()
        {
            item = new DownloadItem();

            item.id = messageId;
            item.type = 3;
            item.status = 0;
            item.folder = "" + channelId;
            item.size = 0L;
            item.downloaded = 0L;
            item.url = url;

            item.computeFilePath();

            DownloadManager.start(item, true, AppSettings.awsConfigured);

            return true;
        }

        /**
         * Records the download and sync status 1 before registering this task under messageUid
         * with type 3, so the stored state reads as in progress while the item is queued.
         */
        protected void showLoading()
        {
            message.downloadStatus = 1;
            new MessageSender(context).saveChatDownload(messageId + extension, messageId, 0);
            new MessageSender(context).setChatSyncStatus(messageId, 1);
            AppContext.addRegistration(new KeyValue(message.messageUid, 3, PdfQueuedDownload.this));
            if (attachment != null)
                attachment.loadingBar.setVisibility(View.VISIBLE);
        }

        /**
         * Applies the same empty-url and network checks as the other queued tasks, then registers
         * receivers and queues the single item.
         */
        public boolean begin()
        {

            if("".equals(url)) {
                errorCode = 2;
                return false;
            }

            if(!connection.isNetworkConnected())
            {
                errorCode = 1;
                return false;
            }

            registerReceivers();
            return startDownload();
        }

        /**
         * Shows progress[0] as a percentage of totalBytes on the donut. Once cancelled is set, the
         * row falls back to the download button.
         */
        protected void onProgress(Integer... progress)
        {
            if (attachment != null) {
                attachment.loadingBar.setVisibility(View.GONE);
                attachment.downloadButton.setVisibility(View.GONE);
                attachment.progressDonut.setVisibility(View.VISIBLE);
                attachment.cancelDownloadButton.setVisibility(View.VISIBLE);

                int bytesdownloaded = (int) (( progress[0] * 100L) / totalBytes);

                attachment.progressDonut.setMax(100);
                attachment.progressDonut.setProgress(bytesdownloaded);

                if (cancelled) {
                    attachment.loadingBar.setVisibility(View.GONE);
                    attachment.progressDonut.setVisibility(View.GONE);
                    attachment.cancelDownloadButton.setVisibility(View.GONE);
                    attachment.downloadButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Marks chat sync status 3 and sets cancelled before resubmitting the current item to
         * DownloadManager.
         */
        @Override
        public void cancelDownload()
        {
            AppContext.removeRegistration(message.messageUid);
            new MessageSender(context).setChatSyncStatus(messageId, 3);
            message.downloadStatus = 3;
            cancelled = true;
            if(item != null) DownloadManager.submit(item, AppSettings.awsConfigured);
        }
    }

    /**
     * Streams a PDF into LK/<channelId>/<fileId>temp.pdf using the same resume-and-rename scheme
     * as VideoDownloadTask, then renames it to <fileId>.pdf. Unlike the video task, it always
     * registers with type 4 and records sync status, and silent only stops progress publishing.
     * resultCode values match errorCode there: 1 offline, 2 empty url, 3 no content length, 5 an
     * exception while streaming.
     */
    public class PdfDownloadTask extends AsyncTask<Void, Integer, Boolean> implements ActionHandler
    {
        public String url = "";
        public int totalBytes = 0;
        /**
         * Set only in onPostExecute, so it stays false when the task ends through cancellation.
         */
        public boolean finished=false;
        public boolean silent = true;
        public int resultCode;
        public boolean cancelled = false;
        public LKDonutProgress progressDonut;
        public IconTextView iconView;
        public IconTextView statusIcon;
        public IconTextView errorIcon;
        public PdfAttachmentView attachment;
        public ProgressBar progressBar;
        public long channelId;
        public long fileId;

        public PdfDownloadTask(String aFileUrl, long aChannelId, long aFileId, boolean aSilent, LKDonutProgress aProgress, IconTextView aIconView, ProgressBar aProgressBar, IconTextView aErrorIcon, IconTextView aStatusIcon, PdfAttachmentView aAttachment)
        {
            channelId = aChannelId;
            fileId = aFileId;
            statusIcon = aStatusIcon;
            silent = aSilent;
            progressDonut = aProgress;
            attachment = aAttachment;
            url = aFileUrl;
            iconView = aIconView;
            errorIcon = aErrorIcon;
            progressBar = aProgressBar;
        }

        /**
         * Widget updates are keyed on progressDonut alone, so a caller that passes a donut must
         * also pass progressBar and errorIcon.
         */
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);
            if (progressDonut != null) {
                progressBar.setVisibility(View.GONE);
                progressDonut.setVisibility(View.VISIBLE);
                int bytesdownloaded = (int) (( progress[0] * 100L) / totalBytes);
                progressDonut.setMax(100);
                progressDonut.setProgress(bytesdownloaded);
                if(cancelled) {
                    progressBar.setVisibility(View.GONE);
                    progressDonut.setVisibility(View.GONE);
                    errorIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Registers under the fileId string with type 4 before the background work starts, and
         * marks the file with sync status 1.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new MessageSender(context).setSyncStatus(fileId, 1);
            AppContext.addRegistration(new KeyValue(Long.toString(fileId), 4, PdfDownloadTask.this));
            if (progressDonut != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            if("".equals(url)) {
                resultCode = 2;
                return false;
            }

            if(!connection.isNetworkConnected())
            {
                resultCode = 1;
                return false;
            }

            return downloadFile();
        }

        /**
         * Follows the same steps as VideoDownloadTask.downloadVideo with a fixed .pdf name. For
         * example, a 2048-byte temp file sends bytes=2048- and the stream appends. Progress is
         * published only when silent is false.
         */
        public Boolean downloadFile()
        {
            try
            {
                URL _url = new URL(url);

                if (isCancelled()) return false;

                URLConnection connection = _url.openConnection();

                if (isCancelled()) return false;

                int bytesRead = 0;
                int bytesWritten = 0;

                if (isCancelled()) return false;

                String parentPath = context.getFilesDir() + "/LK";
                File parent = new File(parentPath);
                if (!parent.exists())
                    parent.mkdir();

                String subPath = context.getFilesDir() + "/LK/" + channelId;
                File subDir = new File(subPath);
                if (!subDir.exists())
                    subDir.mkdir();

                String outPath =  context.getFilesDir() + "/LK/" + channelId + "/" + fileId + "temp.pdf";
                File resumePath = new File(outPath);

                int range = 0;

                // resume a partial download from the bytes already on disk
                if(resumePath.exists()){
                    range = (int)resumePath.length();
                    // The request asks for bytes from the temp file's length onward, and the
                    // output stream appends in that case.
                    connection.setRequestProperty("Range", "bytes=" + resumePath.length() + "-");
                } else
                    connection.setRequestProperty("Range", "bytes=" + 0 + "-");

                if (isCancelled()) return false;

                connection.connect();

                if (isCancelled()) return false;

                // A missing length fails the task with code 3 before the temp file is opened.
                totalBytes = connection.getContentLength();

                if(totalBytes == -1)
                {
                    resultCode = 3;
                    return false;
                }

                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

                FileOutputStream fos;
                if(range == 0)
                    fos = new FileOutputStream(outPath);
                else
                    fos = new FileOutputStream(outPath, true);

                BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);

                byte[] data = new byte[1024];
                int x = 0;

                while ((x = in.read(data, 0, 1024)) >= 0)
                {
                    if (isCancelled()) return false;
                    bytesWritten += x;

                    bout.write(data, 0, x);

                    bytesRead = range + bytesWritten;

                    if(!silent)
                        publishProgress(bytesRead);
                    // The streams are closed so the partial temp file survives for a later resume,
                    // and cancel(true) skips onPostExecute.
                    if(cancelled)
                    {
                        fos.flush();
                        bout.flush();
                        in.close();
                        fos.close();
                        bout.close();
                        cancel(true);
                        return false;
                    }
                }

                fos.flush();
                bout.flush();
                in.close();
                fos.close();
                bout.close();

                String readPathFinal = context.getFilesDir() + "/LK/" + channelId + "/" + fileId + ".pdf";
                String outPathFinal = context.getFilesDir() + "/LK/" + channelId + "/" + fileId + "temp.pdf";

                File readFinalPath = new File(readPathFinal);
                File outFinalPath = new File(outPathFinal);

                // An existing final PDF is deleted first because File.renameTo can fail when the
                // target exists.
                if (readFinalPath.exists())
                    readFinalPath.delete();

                outFinalPath.renameTo(readFinalPath);

                return true;
            }
            catch(Exception ex)
            {
                resultCode = 5;
                return false;
            }
        }

        /**
         * Unregisters the task, marks sync status 3, then sets cancelled so the copy loop stops at
         * its next chunk.
         */
        @Override
        public void cancelDownload()
        {
            AppContext.removeRegistration(Long.toString(fileId));
            new MessageSender(context).setSyncStatus(fileId, 3);
            super.cancel(true);
            cancel(true);
            cancelled = true;
        }

        /**
         * On success the record is stored as <fileId>.pdf and the sync status becomes 2; on
         * failure it becomes 3. With widgets, the progress views are hidden, and on success
         * statusIcon becomes clickable and the attachment's context is notified through
         * ActionCallback. errorIcon is shown whenever a failure code was set.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            AppContext.removeRegistration(Long.toString(fileId));
            finished = true;

            if(result)
            {
                new MessageSender(context).saveDownload(fileId + ".pdf", fileId, 0);
                new MessageSender(context).setSyncStatus(fileId, 2);
            } else {
                new MessageSender(context).setSyncStatus(fileId, 3);
            }

            if(progressDonut != null) {
                progressDonut.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                if(result) {
                    statusIcon.setTextColor(Color.parseColor("#FFCC5E56"));
                    statusIcon.setClickable(true);
                    ((ActionCallback) attachment.context).onResult("ANY.MEDIA_DOWNLOADED", null);
                }
            }

            if(resultCode > 0 && errorIcon != null)
            {
                    errorIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Streams audio to LK/<channelId>/<messageId><ext> using the same resume-and-rename scheme as
     * the other AsyncTasks. The constructor's file id is stored as messageId, which is used for
     * the registry key (type 3), the sync status and the file name.
     */
    public class AudioDownloadTask extends AsyncTask<Void, Integer, Boolean>  implements ActionHandler
    {
        public String url = "";
        public String fileIdText = "";
        public int totalBytes = 0;
        public boolean cancelled = false;
        public int resultCode;
        public boolean autoStart = true;
        public LKDonutProgress progressDonut;
        public ProgressBar progressBar;
        public IconTextView iconA;
        public IconTextView iconB;
        public long channelId;
        public long messageId;
        public String extension;
        public AudioPlayerView audioPlayer;
        public Button downloadButton;
        public boolean paused=false;

        public AudioDownloadTask(String aFileUrl, long aChannelId, long aFileId, boolean aAutoStart, Button aDownloadButton, LKDonutProgress aProgress, IconTextView aIconA, ProgressBar aProgressBar, IconTextView aIconB, AudioPlayerView aAudioPlayer)
        {
            channelId = aChannelId;
            messageId = aFileId;
            autoStart = aAutoStart;
            progressDonut = aProgress;
            url = aFileUrl;
            iconA = aIconA;
            iconB = aIconB;
            progressBar = aProgressBar;
            downloadButton = aDownloadButton;
            audioPlayer = aAudioPlayer;
            // Takes the extension from the last dot of url, so url must contain one.
            extension = url.substring(url.lastIndexOf("."));
            fileIdText = Long.toString(messageId);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            if("".equals(url)) {
                resultCode = 2;
                return false;
            }

            if(!connection.isNetworkConnected())
            {
                resultCode = 1;
                return false;
            }

            return download();
        }

        /**
         * Follows the same steps as downloadVideo, with progress published only when a donut was
         * given. For example, a temp file of 1024 bytes resumes with bytes=1024- and the first
         * chunk reports 2048.
         */
        public boolean download()
        {
            try
            {
                URL _url = new URL(url);

                if (isCancelled()) return false;

                URLConnection connection = _url.openConnection();

                if (isCancelled()) return false;

                int bytesRead = 0;
                int bytesWritten = 0;

                if (isCancelled()) return false;

                String parentPath = context.getFilesDir() + "/LK";
                File parent = new File(parentPath);
                if (!parent.exists())
                    parent.mkdir();

                String subPath = context.getFilesDir() + "/LK/" + channelId;
                File subDir = new File(subPath);
                if (!subDir.exists())
                    subDir.mkdir();

                String outPath =  context.getFilesDir() + "/LK/" + channelId + "/" + fileIdText + "temp" + extension;
                File resumePath = new File(outPath);

                int range = 0;

                // resume a partial download from the bytes already on disk
                if(resumePath.exists()){
                    range = (int)resumePath.length();
                    // The Range start and the append mode both come from the temp file's current
                    // length.
                    connection.setRequestProperty("Range", "bytes=" + resumePath.length() + "-");
                } else
                    connection.setRequestProperty("Range", "bytes=" + 0 + "-");

                if (isCancelled()) return false;

                connection.connect();

                if (isCancelled()) return false;

                totalBytes = connection.getContentLength();

                // Without a length the task fails with code 3, since progress needs a total.
                if(totalBytes == -1)
                {
                    resultCode = 3;
                    return false;
                }

                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

                FileOutputStream fos;
                if(range == 0)
                    fos = new FileOutputStream(outPath);
                else
                    fos = new FileOutputStream(outPath, true);

                BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);

                byte[] data = new byte[1024];
                int x = 0;

                while ((x = in.read(data, 0, 1024)) >= 0)
                {
                    if (isCancelled()) return false;
                    bytesWritten += x;

                    bout.write(data, 0, x);

                    bytesRead = range + bytesWritten;

                    if(progressDonut != null)
                        publishProgress(bytesRead);
                    // The streams are closed so the partial temp file can be resumed, and
                    // cancel(true) skips onPostExecute.
                    if(cancelled)
                    {
                        fos.flush();
                        bout.flush();
                        in.close();
                        fos.close();
                        bout.close();
                        cancel(true);
                        return false;
                    }
                }

                fos.flush();
                bout.flush();
                in.close();
                fos.close();
                bout.close();

                String readPathFinal = context.getFilesDir() + "/LK/" + channelId + "/" + fileIdText + extension;
                String outPathFinal = context.getFilesDir() + "/LK/" + channelId + "/" + fileIdText + "temp" + extension;

                File readFinalPath = new File(readPathFinal);
                File outFinalPath = new File(outPathFinal);

                // The old final file is removed first because File.renameTo can fail when the
                // target exists.
                if (readFinalPath.exists())
                    readFinalPath.delete();

                outFinalPath.renameTo(readFinalPath);

                return true;
            }
            catch(Exception ex)
            {
                resultCode = 5;
                return false;
            }
        }

        /**
         * Registers with type 3 under the messageId string and marks sync status 1 before
         * doInBackground runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new MessageSender(context).setSyncStatus(messageId, 1);
            AppContext.addRegistration(new KeyValue(Long.toString(messageId), 3, AudioDownloadTask.this));
            if (progressDonut != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Stores the record and sync status 2 on success, or 3 on failure, and hands the local
         * path to the player when there is one.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            AppContext.removeRegistration(Long.toString(messageId));
            if(result)
            {
                new MessageSender(context).saveDownload(Long.toString(messageId) + extension, messageId, 0);
                new MessageSender(context).setSyncStatus(messageId, 2);

                if(audioPlayer != null)
                {
                    String filePath = context.getFilesDir() + "/LK/" + channelId + "/" + fileIdText + extension;
                    audioPlayer.filePath = filePath;
                }
            } else {
                new MessageSender(context).setSyncStatus(messageId, 3);
            }

            // A failure code with iconB shows iconB in place of the progress views. With no code
            // and with widgets, the row shows downloadButton, tints the player's info button and
            // notifies the player's context. That branch requires audioPlayer to be non-null
            // whenever progressDonut is.
            if(resultCode > 0)
            {
                if(iconB != null) {
                    progressDonut.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    iconA.setVisibility(View.GONE);
                    iconB.setVisibility(View.VISIBLE);
                }
            } else if(progressDonut != null) {
                progressDonut.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                iconA.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                audioPlayer.infoButton.setTextColor(Color.parseColor("#FF99CC00"));

                ((ActionCallback) audioPlayer.context).onResult("ANY.MEDIA_DOWNLOADED", null);
            }
        }

        /**
         * Uses the same long percentage arithmetic as the other tasks; for example, 300,000 of
         * 1,200,000 bytes gives 25.
         */
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);

            if (progressDonut != null) {
                progressBar.setVisibility(View.GONE);
                progressDonut.setVisibility(View.VISIBLE);
                int bytesdownloaded = (int) (( progress[0] * 100L) / totalBytes);
                progressDonut.setMax(100);
                progressDonut.setProgress(bytesdownloaded);
                if(cancelled) {
                    progressBar.setVisibility(View.GONE);
                    progressDonut.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Unregisters the task, marks sync status 3, and sets cancelled so the copy loop stops and
         * keeps the temp file.
         */
        @Override
        public void cancelDownload()
        {
            AppContext.removeRegistration(Long.toString(messageId));
            new MessageSender(context).setSyncStatus(messageId, 3);
            super.cancel(true);
            cancel(true);
            cancelled = true;
        }
    }

    /**
     * Calls begin immediately. If begin fails, the task is still returned, with errorCode set and
     * nothing queued.
     */
    public AudioQueuedDownload startAudioTask(boolean aAutoStart, AudioPlayerView aAudioPlayer, ChatMessage aMessage)
    {
        AudioQueuedDownload task = new AudioQueuedDownload(aAutoStart, aAudioPlayer, aMessage);
        task.begin();
        return task;
    }

    /**
     * Calls begin immediately, which queues the preview item first. If begin fails, the task comes
     * back with errorCode set and no receivers registered.
     */
    public ImageDownloadTask startImageTask(int aMode, boolean aCached, boolean aAutoStart, MediaItemView aMediaItem, ChatMessage aMessage)
    {
        ImageDownloadTask task = new ImageDownloadTask(aMode, aCached, aAutoStart, aMediaItem, aMessage);
        task.begin();
        return task;
    }

    /**
     * Calls begin immediately; a failed begin leaves errorCode set and nothing queued.
     */
    public PdfQueuedDownload startPdfTask(boolean aAutoStart, PdfAttachmentView aPdfAttachment, ChatMessage aMessage)
    {
        PdfQueuedDownload task = new PdfQueuedDownload(aAutoStart, aPdfAttachment, aMessage);
        task.begin();
        return task;
    }

    /**
     * Runs the PDF task on the thread pool on Honeycomb and later, otherwise with execute, and
     * returns it for cancellation.
     */
    public PdfDownloadTask startPdfDownload(String fileUrl, long channelId, long fileId, boolean silent, LKDonutProgress progress,
                                            IconTextView iconTextView, ProgressBar progressBar, IconTextView errorIcon, IconTextView statusIcon, PdfAttachmentView pdfAttachment)
    {
        PdfDownloadTask task = new PdfDownloadTask(fileUrl, channelId, fileId, silent, progress, iconTextView, progressBar, errorIcon, statusIcon, pdfAttachment);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
        return task;
    }

    /**
     * Returns at once for a null or empty fileHash. mediaType chooses which player container in
     * view to reveal: image_player for 1, audio_player for 3, video_player for 2 and pdf_player
     * for 4; any other type does nothing. The matching view object is built and bound only when
     * mediaStatus is 2. For audio, a non-null fragState passes its seekto and isplaying ints to
     * applyState instead of calling setupView.
     */
    public void showPlayer(Activity activity, View view, int mediaType, int mediaStatus, String fileHash,long serverMessageId, long serverKastId, String filePath, int downloadStatus, int itemId, long kastId, Bundle fragState, boolean autoPlay) {
        if(fileHash==null||fileHash.isEmpty())
            return;
        if (mediaType == 1) {
            view.findViewById(R.id.image_player).setVisibility(View.VISIBLE);
            if (mediaStatus == 2)
                new MediaItemView(activity, view, mediaType, mediaStatus, fileHash,serverMessageId, serverKastId, filePath, downloadStatus, itemId).bindSelection(autoPlay);
        } else if (mediaType == 3) {
            view.findViewById(R.id.audio_player).setVisibility(View.VISIBLE);
            if (mediaStatus == 2) {
                if(fragState==null) {
                    AudioPlayerView audioPlayerView = new AudioPlayerView(activity, view, mediaType, mediaStatus, fileHash, serverMessageId, serverKastId, filePath, itemId, kastId);
                    audioPlayerView.setupView();
                }
                else {
                    AudioPlayerView audioPlayerView = new AudioPlayerView(activity, view, mediaType, mediaStatus, fileHash, serverMessageId, serverKastId, filePath, itemId, kastId);
                    audioPlayerView.applyState(false, fragState.getInt("seekto"), fragState.getInt("isplaying"));
                }
            }
        } else if (mediaType == 2) {
            view.findViewById(R.id.video_player).setVisibility(View.VISIBLE);
            if (mediaStatus == 2) {
                VideoViewHolder videoPlayer = new VideoViewHolder(activity, view, mediaType, mediaStatus, fileHash, serverMessageId, serverKastId, filePath, itemId, kastId);
                videoPlayer.refreshDownloadState();
            }
        } else if (mediaType == 4) {
            view.findViewById(R.id.pdf_player).setVisibility(View.VISIBLE);
            if (mediaStatus == 2) {
                PdfAttachmentView pdfView = new PdfAttachmentView(activity, view, mediaType, mediaStatus, fileHash, serverMessageId, serverKastId, filePath, itemId);
                pdfView.updateState();
            }
        }
    }

    /**
     * Resolves LK/<folder>/<filename> under the files directory. It returns false when the file is
     * missing or the request throws, and true once Glide has been given the file; Glide loads it
     * asynchronously after that. Memory and disk caching are both turned off, so a file rewritten
     * under the same name, such as a rebuilt pv thumbnail, is read fresh. transform true adds
     * CircleTransform.
     */
    public boolean loadLocalImage(ImageView imageView, String folder, String filename, boolean transform)
    {
        try
        {
            final String storedPath = context.getFilesDir() + "/LK/" + folder + "/" + filename;
            File localImagePath = new File(storedPath);
            if(localImagePath.exists())
            {
                if(!transform) {
                    DrawableRequestBuilder loader = Glide.with(context).fromFile();
                    loader.skipMemoryCache(true);
                    loader.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                    loader.load(localImagePath);
                    loader.into(imageView);
                }
                else {

                    DrawableRequestBuilder loader = Glide.with(context).fromFile();
                    loader.skipMemoryCache(true);
                    loader.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                    loader.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(context)});
                    loader.load(localImagePath);
                    loader.into(imageView);
                }
                return true;
            }
        }
        catch (Exception ex)
        {

        }

        return false;
    }

    /**
     * Same as loadLocalImage without the transform, plus a listener that receives Glide's result
     * for the File model.
     */
    public boolean loadCachedImageWithListener(ImageView imageView, String folder, String filename, com.bumptech.glide.request.RequestListener<File, com.bumptech.glide.load.resource.drawable.GlideDrawable> listener)
    {
        try
        {
            final String storedPath = context.getFilesDir() + "/LK/" + folder + "/" + filename;
            File localImagePath = new File(storedPath);
            if(localImagePath.exists())
            {
                DrawableRequestBuilder loader = Glide.with(context).fromFile();
                loader.skipMemoryCache(true);
                loader.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                loader.load(localImagePath);
                loader.listener(listener);
                loader.into(imageView);
                return true;
            }
        }
        catch (Exception ex)
        {

        }

        return false;
    }

    /**
     * Takes a full path instead of a folder and file name; otherwise it matches
     * loadCachedImageWithListener.
     */
    public boolean loadImageFileWithListener(ImageView imageView, String path, com.bumptech.glide.request.RequestListener<File, com.bumptech.glide.load.resource.drawable.GlideDrawable> listener)
    {
        try
        {
            File localImagePath = new File(path);
            if(localImagePath.exists())
            {
                DrawableRequestBuilder loader = Glide.with(context).fromFile();
                loader.skipMemoryCache(true);
                loader.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                loader.load(localImagePath);
                loader.listener(listener);
                loader.into(imageView);
                return true;
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }

        return false;
    }

    /**
     * Full-path variant with no listener and no transform. It returns false when the file is
     * missing.
     */
    public boolean loadImageFile(ImageView imageView, String path)
    {
        try
        {
            File localImagePath = new File(path);
            if(localImagePath.exists())
            {
                DrawableRequestBuilder loader = Glide.with(context).fromFile();
                loader.skipMemoryCache(true);
                loader.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                loader.load(localImagePath);
                loader.into(imageView);
                return true;
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }

        return false;
    }

    /**
     * Full-path counterpart of loadLocalImage. All options are set before into, so adding the
     * transform ahead of the cache settings gives the same result.
     */
    public boolean loadImageFromPath(ImageView imageView, String path, boolean transform)
    {
        try
        {
            File localImagePath = new File(path);
            if(localImagePath.exists())
            {
                if(transform) {
                    DrawableRequestBuilder loader = Glide.with(context).fromFile();
                    loader.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(context)});
                    loader.skipMemoryCache(true);
                    loader.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                    loader.load(localImagePath);
                    loader.into(imageView);
                }
                else {
                    DrawableRequestBuilder loader = Glide.with(context).fromFile();
                    loader.skipMemoryCache(true);
                    loader.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                    loader.load(localImagePath);
                    loader.into(imageView);
                }
                return true;
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }

        return false;
    }

    /**
     * Maps a byte size to a JPEG quality. Sizes of 500 KB (500,000 bytes) or less keep 100. Above
     * that, quality is 100 minus (kb-500)*100/kb; for example, 2,000,000 bytes gives 1500*100/2000
     * = 75, so 25, and 1,000,000 bytes gives 50. Because kb-500 is less than kb, the subtracted
     * part is at most 99, so quality never drops below 1.
     */
    public int compressionPercent(long contentSize)
    {
        int controlter = 500;
        long kbsize = contentSize / 1000;
        return (kbsize > controlter) ?  100 - (int)((kbsize - controlter) * 100 / kbsize) : 100;
    }

    /**
     * Decodes the picked image, corrects its EXIF rotation, scales it against the screen and
     * writes a JPEG under LK/imageprocesser named by the current millisecond time. It returns the
     * file's Uri, or null on any exception. The scale is the smaller of screenWidth/imageHeight
     * and screenHeight/imageWidth. For example, a 1080x1920 screen and a 4000x3000 bitmap give
     * 0.36 and 0.48, so 0.36 and a 1440x1080 result. The scale can exceed 1, which enlarges small
     * images.
     */
    public Uri processImageForUpload(Uri contentUri, boolean compress)
    {
        String name = System.currentTimeMillis() + ".jpeg";
        try
        {
            String parentPath = context.getFilesDir() + "/LK";
            File parent = new File(parentPath);
            if (!parent.exists())
                parent.mkdir();

            String subPath = context.getFilesDir() + "/LK/imageprocesser";
            File subDir = new File(subPath);
            if (!subDir.exists())
                subDir.mkdir();

            String outPath =  context.getFilesDir() + "/LK/imageprocesser" + "/" + name;
            File resumePath = new File(outPath);
            // The name comes from the clock, so this deletion only matters when two calls land in
            // the same millisecond.
            if(resumePath.exists()) resumePath.delete();

            InputStream imageStream = context.getContentResolver().openInputStream(contentUri);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            Bitmap bmp = BitmapFactory.decodeStream(imageStream);
            bmp = rotateBitmap(contentUri, bmp);

            int sizeFactor = 100;

            float scale;
            float rScale = metrics.widthPixels / (float)bmp.getHeight();
            float lScale = metrics.heightPixels / (float)bmp.getWidth();
            scale = (rScale > lScale) ? lScale : rScale;

            // Quality is taken from the size of the file at the Uri's path. When that path is not
            // a real file, File.length returns 0, so kb is 0 and quality stays 100.
            if(compress)
                sizeFactor = compressionPercent((new File(contentUri.getPath())).length());

            // filter false scales without bilinear filtering.
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * scale), (int)(bmp.getHeight() * scale), false);

            File newFile = new File(subDir, name);
            FileOutputStream out = new FileOutputStream(newFile);
            boolean compressed = scaled.compress(Bitmap.CompressFormat.JPEG, sizeFactor, out);

            if(compressed){
                out.flush();
                out.close();
            }

            // Both bitmaps are recycled once the JPEG is written, so their pixel memory is
            // released without waiting for garbage collection.
            scaled.recycle();
            bmp.recycle();

            return Uri.fromFile(newFile);
        }
        catch (Exception ex)
        {

        }

        return null;
    }

    /**
     * ExifRotator receives the Uri's path component and treats it as a file path.
     */
    public Bitmap rotateBitmap(Uri contentUri, Bitmap bitmap)
    {
        return ExifRotator.correctOrientation(contentUri.getPath(), bitmap);
    }

    public Bitmap rotateBitmapFromPath(String filePath, Bitmap bitmap)
    {
        return ExifRotator.correctOrientation(filePath, bitmap);
    }

    /**
     * Writes a MINI_KIND frame of the local video as LK/<channelId>/<fileId>pv.png, deleting any
     * older preview first. It returns false when the video is missing or when closing the output
     * throws. VideoDownloadTask and its row both read this same path.
     */
    public boolean createVideoPreview(String readPath, long fileId, long channelId)
    {
        File read = new File(readPath);
        String writePath = context.getFilesDir() + "/LK/" + channelId + "/" + fileId + "pv" + ".png";
        if(read.exists()){
            File write = new File(writePath);
            if(write.exists())write.delete();

            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(read.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(writePath);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                // a failed thumbnail still counts as handled
            } finally {
                try{
                    if (out != null)
                    {
                        out.close();
                        // The frame is recycled only after the stream closes, so compress has
                        // finished with its pixels.
                        if(bmp != null) bmp.recycle();
                    }
                } catch(IOException ex){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * JPEG counterpart for queued chat videos. It writes LK/Chat/<channelId>/pv<fileId>.jpeg, the
     * path ImageDownloadTask loads as the row preview. It does not delete the old file first, but
     * FileOutputStream truncates it anyway. It returns false only when the video is missing or
     * closing fails.
     */
    public boolean createVideoThumbnail(String readPath, long fileId, long channelId)
    {
        File read = new File(readPath);
        String writePath = context.getFilesDir() + "/LK/Chat/" + channelId + "/" + "pv" + fileId + ".jpeg";
        if(read.exists()){
            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(read.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(writePath);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                // a failed thumbnail still counts as handled
            } finally {
                try{
                    if (out != null)
                    {
                        out.close();
                        if(bmp != null) bmp.recycle();
                    }
                } catch(IOException ex){
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
