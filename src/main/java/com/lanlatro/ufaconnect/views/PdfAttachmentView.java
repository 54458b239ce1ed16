/*
 * Holds the views of one PDF attachment row and drives its upload and download controls. bind
 * reads a ChatMessage and uses fromMe and the transfer status to choose which buttons and progress
 * views are visible, and it wires listener objects that receive this instance. updateState does
 * the same for the fileId-based row built by the first constructor. Polling, start and cancel work
 * is posted as Runnables on Handlers created by the show methods and startUpload. Opening a file
 * resolves a path under the app files directory and refuses names that escape the chat folder.
 */
package com.lanlatro.ufaconnect.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.feed.ChatMessage;
import app.events.ActionHandler;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.MediaHelper;

import java.io.File;
import java.io.IOException;
import com.lanlatro.ufaconnect.core.DataStore;

public class PdfAttachmentView {
    public int index;
    public Context context;
    public View itemView;
    public LKDonutProgress progressDonut;
    public ProgressBar loadingBar;
    /**
     * Only the value 2 makes updateState do anything; the second constructor leaves it at 0.
     */
    public int status;
    public long fileId;
    public String fileName;
    public long chatId;
    /**
     * This decides whether the PDF icon is clickable; updateState and markAvailable set it.
     */
    public boolean downloaded = false;
    public IconTextView pdfIcon;
    public TextView fileNameView;
    public IconTextView chatIcon;
    public IconTextView downloadButton;
    public IconTextView cancelDownloadButton;
    public IconTextView uploadButton;
    public IconTextView cancelUploadButton;
    public Typeface iconTypeface;
    public int fileSize;
    public String fileHash;
    /**
     * It is read from the AppContext singleton when the object is built, so AppContext.instance
     * must exist before any row is created.
     */
    public DataStore toaster = AppContext.instance.coreManager;
    /**
     * This is an alias of this; bind reads chatAttachment through it when checking registrations.
     */
    public PdfAttachmentView self=this;
    /**
     * Only bind sets this, and chatFilePath dereferences it, so openFile needs bind to have run
     * first.
     */
    public ChatMessage chatAttachment;
    public ActionHandler attachmentInfo;
    public PdfAttachmentView holder=this;
    /**
     * Each show method replaces this with a new Handler. A Handler binds to the calling thread's
     * Looper, so those methods must run on a thread that has one, normally the UI thread.
     */
    Handler handler;
    Handler uploadHandler;


    /**
     * Each task receives this view. showDownloading posts downloadPollTask, showUploading posts
     * uploadPollTask, startUpload posts uploadStartTask and showDownloadCancel posts
     * uploadCancelTask.
     */
    Runnable downloadPollTask = new PdfStatusUpdateTask(this);
    Runnable uploadPollTask = new ProgressUpdateRunnable(this);
    Runnable uploadStartTask = new DownloadStartRunnable(this);
    Runnable uploadCancelTask = new FileStatusRunnable (this);


    /**
     * Builds a row for the file-based flow used by updateState. It stores the file identity and
     * size, finds the child views and applies the icon font to all six icon views.
     */
    public PdfAttachmentView(Context context, View itemView, int index, int status, String fileName, long chatId,
                             long fileId, String fileHash, int fileSize)
    {
        this.context=context;
        this.itemView=itemView;
        this.index=index;
        this.status=status;
        this.fileName=fileName;
        this.chatId=chatId;
        this.fileId=fileId;
        this.fileHash=fileHash;
        this.fileSize=fileSize;

        pdfIcon=(IconTextView)itemView.findViewById(R.id.pp_pdficon);
        fileNameView=(TextView)itemView.findViewById(R.id.pp_fileName);
        chatIcon=(IconTextView)itemView.findViewById(R.id.pp_pdfchaticon);
        downloadButton=(IconTextView)itemView.findViewById(R.id.pp_download);
        cancelDownloadButton=(IconTextView)itemView.findViewById(R.id.pp_canceldownload);
        uploadButton=(IconTextView)itemView.findViewById(R.id.pp_upload);
        cancelUploadButton=(IconTextView)itemView.findViewById(R.id.pp_cancelupload);
        // createFromAsset throws if the font asset cannot be loaded, which fails the whole
        // constructor.
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        downloadButton.setTypeface(iconTypeface);
        pdfIcon.setTypeface(iconTypeface);
        uploadButton.setTypeface(iconTypeface);
        cancelUploadButton.setTypeface(iconTypeface);
        chatIcon.setTypeface(iconTypeface);
        cancelDownloadButton.setTypeface(iconTypeface);
        progressDonut = (LKDonutProgress) itemView.findViewById(R.id.pp_donut_progress);
        loadingBar=(ProgressBar)itemView.findViewById(R.id.pp_initialpbar);
    }

    /**
     * Builds a row for the chat flow. Only context, view and hash are set, so index, status,
     * fileId and fileSize stay at their defaults until bind copies the size from the message.
     */
    public PdfAttachmentView(Context context, View itemView, String fileHash)
    {
        this.context=context;
        this.itemView=itemView;
        this.fileHash=fileHash;
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        pdfIcon=(IconTextView)itemView.findViewById(R.id.pp_pdficon);
        chatIcon=(IconTextView)itemView.findViewById(R.id.pp_pdfchaticon);
        fileNameView=(TextView)itemView.findViewById(R.id.pp_fileName);
        downloadButton=(IconTextView)itemView.findViewById(R.id.pp_download);
        cancelDownloadButton=(IconTextView)itemView.findViewById(R.id.pp_canceldownload);
        uploadButton=(IconTextView)itemView.findViewById(R.id.pp_upload);
        cancelUploadButton=(IconTextView)itemView.findViewById(R.id.pp_cancelupload);
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        downloadButton.setTypeface(iconTypeface);
        pdfIcon.setTypeface(iconTypeface);
        uploadButton.setTypeface(iconTypeface);
        cancelUploadButton.setTypeface(iconTypeface);
        chatIcon.setTypeface(iconTypeface);
        cancelDownloadButton.setTypeface(iconTypeface);
        progressDonut = (LKDonutProgress) itemView.findViewById(R.id.pp_donut_progress);
        loadingBar=(ProgressBar)itemView.findViewById(R.id.pp_initialpbar);
    }
    /**
     * Passes the resolved chat file path to the app-level reader. When chatFilePath refuses the
     * path, it returns silently with no message.
     */
    final void openFile() {
        String filePath=chatFilePath();
        if (filePath == null) {
            return;
        }
        AppContext.instance.openReader(this.context,filePath);
    }

    /**
     * Builds filesDir/LK/Chat/<chatId>/<fileName> and canonicalises both the folder and the file.
     * If the file's canonical path does not start with the folder path, the name escapes the
     * folder and null is returned; for example, "../x.pdf" resolves to .../LK/Chat/x.pdf and is
     * refused. An IOException also gives null.
     */
    private String chatFilePath() {
        String baseDir = this.context.getFilesDir() + "/LK/Chat/" + this.chatAttachment.chatId;
        String filePath = baseDir + "/" + this.chatAttachment.fileName;
        try {
            // Adding the separator stops a sibling folder that shares the prefix passing the
            // check; for example, chat 12 would otherwise accept a path under chat 123.
            String basePath = new File(baseDir).getCanonicalPath() + File.separator;
            if (!new File(filePath).getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return filePath;
    }
    /**
     * Hides the upload button, cancel button, spinner and donut, sets the donut range to 0..100
     * and posts uploadPollTask on a new Handler.
     */
    public void showUploading()
    {
        uploadButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        progressDonut.setVisibility(View.GONE);
        cancelUploadButton.setVisibility(View.GONE);
        progressDonut.setMax(100);
        handler=new Handler();
        handler.post(uploadPollTask);

    }
    /**
     * Shows the cancel button and a 0..100 donut and hides the download button and spinner. It
     * then posts downloadPollTask on a fresh Handler, so polling starts on a later pass of the
     * calling thread's loop.
     */
    public void showDownloading()
    {
        cancelDownloadButton.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        progressDonut.setVisibility(View.VISIBLE);
        progressDonut.setMax(100);
        handler=new Handler();
        handler.post(downloadPollTask);
    }
    /**
     * Posts uploadStartTask instead of running it, so bind returns before the upload starts. It
     * uses uploadHandler and leaves handler free for the polling tasks.
     */
    public void startUpload() {
        uploadHandler=new Handler();
        uploadHandler.post(uploadStartTask);
    }

    /**
     * Integer division rounds down at each step. Any size of 1024 bytes or less, including 0,
     * shows "1 Kb"; 5000 bytes gives 4 Kb; 3,000,000 bytes gives 2929 Kb, which is at least 1024,
     * so it shows 2 Mb.
     */
    public String formatSize()
    {
        String fsize;
        if(this.fileSize>1024)
        {
            int ksize=this.fileSize/1024;
            if(ksize<1024)
                fsize=ksize+" Kb";
            else
                fsize=ksize/1024+" Mb";
        }
        else
            fsize="1 Kb";
        return fsize;
    }
    /**
     * Acts only when status is 2, and fileHash must not be null. A non-empty hash checks for
     * filesDir/LK/<chatId>/<fileId>.pdf and sets downloaded from whether it exists; an empty hash
     * keeps the previous value. The icon is clickable only when downloaded. If it is not
     * downloaded, a stored download status of 1 plus a registration for the fileId resumes the
     * progress display; anything else shows the download button with the size.
     */
    public void updateState()
    {
        if (this.status == 2) {
            if(!this.fileHash.isEmpty()) {
                new MediaHelper(this.context);
                String dest_file_path=this.context.getFilesDir() + "/LK/" + this.chatId + "/" + this.fileId + ".pdf";
                File f=new File(dest_file_path);
                if(f.exists()) {
                    this.downloaded=true;
                    pdfIcon.setTextColor(Color.parseColor("#FFCC5E56"));
                }
                else
                    this.downloaded = false;
            }
            pdfIcon.setOnClickListener(new PdfShareClickListener(this));

            if (this.downloaded)
                pdfIcon.setClickable(true);
            else
                pdfIcon.setClickable(false);
            downloadButton.setOnClickListener(new DownloadClickListener(this));
            cancelDownloadButton.setOnClickListener(new CancelClickListener3(this));
            if (!this.downloaded) {
                MessageSender ls=new MessageSender(this.context);
                int download_status=ls.getFileDownloadStatus(this.fileId);
                if ((download_status == 1) && (AppContext.containsRegistration(Long.toString(this.fileId)))) {
                    this.showDownloading();
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setText("{fa-download} "+formatSize());
                }
            }
        }

    }
    /**
     * Switches the row to the downloaded state. It replaces the icon's listener with
     * PdfOpenClickListener, overriding any listener set by updateState.
     */
    public void markAvailable()
    {
        pdfIcon.setTextColor(Color.parseColor("#FFCC5E56"));
        this.downloaded=true;
        pdfIcon.setClickable(true);
        pdfIcon.setOnClickListener(new PdfOpenClickListener(this));
    }
    /**
     * Opens the chat file in a PDF viewer through the app's FileProvider authority and grants read
     * access to the content URI. A refused path, a missing viewer or any other failure ends in a
     * toast rather than an exception.
     */
    public void openPdfIntent()
    {
        try {
            String filePath = chatFilePath();
            if (filePath == null) {
                this.toaster.showToast(this.context.getString(R.string.toast_pdfnoopen),Toast.LENGTH_LONG);
                return;
            }
            new File(filePath);
            // getUriForFile throws IllegalArgumentException for files outside the provider's
            // configured paths; the generic catch turns that into the "cannot open" toast.
            Uri fileUri = FileProvider.getUriForFile(this.context, "com.lanlatro.ufaconnect.fileprovider",
                    new File(filePath));
            Intent openPDFIntent = new Intent(Intent.ACTION_VIEW);
            openPDFIntent.setDataAndType(
                    fileUri, "application/pdf");
            openPDFIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.context.startActivity(openPDFIntent);
        }
        catch(ActivityNotFoundException ex) {
            this.toaster.showToast(this.context.getString(R.string.toast_pdfunable), Toast.LENGTH_LONG);
        }
        catch(Exception ex)
        {
            this.toaster.showToast(this.context.getString(R.string.toast_pdfnoopen),Toast.LENGTH_LONG);
        }
    }
    /**
     * Hides every download control and both progress views, then posts uploadCancelTask. bind
     * calls this for a registered download with a stored status of 1 or below.
     */
    public void showDownloadCancel()
    {
        downloadButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        progressDonut.setVisibility(View.GONE);
        cancelDownloadButton.setVisibility(View.GONE);
        progressDonut.setMax(100);
        handler=new Handler();
        handler.post(uploadCancelTask);
    }
    /**
     * Hides every control, shows the chat icon and the message text, then chooses controls from
     * the message. For sent files (fromMe 1), uploadStatus 0 shows the upload button and starts
     * the upload, 1 shows progress, 2 hides everything and 3 shows the button again. Received
     * files map downloadStatus the same way onto the download controls. An unknown status leaves
     * every control hidden, but the listeners are still attached.
     */
    public void bind(ChatMessage attachment)
    {
        chatIcon.setVisibility(View.VISIBLE);
        fileNameView.setVisibility(View.VISIBLE);
        fileNameView.setText(attachment.text);
        pdfIcon.setVisibility(View.GONE);
        this.chatAttachment = attachment;
        downloadButton.setVisibility(View.GONE);
        cancelDownloadButton.setVisibility(View.GONE);
        uploadButton.setVisibility(View.GONE);
        cancelUploadButton.setVisibility(View.GONE);
        progressDonut.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);

        // The size must be copied before formatSize runs, so a reused row shows this message's
        // size and not the previous one.
        this.fileSize=this.chatAttachment.fileSize;
        downloadButton.setText("{fa-download} "+formatSize());
        uploadButton.setText("{fa-upload} "+formatSize());
        MediaHelper mh=new MediaHelper(this.context);
        // fromMe == 1 means this device sent the file, so upload controls apply. Anything else
        // uses the download controls.
        if(attachment.fromMe==1) {
            chatIcon.setTextColor(Color.parseColor("#FFCC5E56"));
            switch (attachment.uploadStatus) {
                case 0:
                    //pending
                    uploadButton.setVisibility(View.VISIBLE);
                    progressDonut.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    cancelUploadButton.setVisibility(View.GONE);
                    this.startUpload();
                    break;
                case 1:
                    //uploading
                    MessageSender ls = new MessageSender(this.context);
                    int upload_status = ls.getUploadStatus(attachment.id);
                    // With a registration for the message uid, the display is handed to
                    // uploadPollTask. A status of 1 without a registration only shows the cancel
                    // button and the donut. Any other status leaves the controls hidden.
                    if ((upload_status == 1) && (AppContext.containsRegistration(this.self.chatAttachment.messageUid))) {
                        this.showUploading();
                    } else if (upload_status == 1) {
                        uploadButton.setVisibility(View.GONE);
                        cancelUploadButton.setVisibility(View.VISIBLE);
                        progressDonut.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    //success
                    uploadButton.setVisibility(View.GONE);
                    cancelUploadButton.setVisibility(View.GONE);
                    progressDonut.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    break;
                case 3:
                    //failed
                    uploadButton.setVisibility(View.VISIBLE);
                    progressDonut.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    cancelUploadButton.setVisibility(View.GONE);
                    break;
            }
            // Retry and cancel listeners are attached whatever the status, because visibility
            // alone decides which one the user can reach.
            uploadButton.setOnClickListener(new RetryClickListener(this, mh, attachment));
            cancelUploadButton.setOnClickListener(new CancelRequestClickListener2(this));
        }
        else {
            switch (attachment.downloadStatus) {
                case 0:
                    //pending
                    downloadButton.setVisibility(View.VISIBLE);
                    cancelDownloadButton.setVisibility(View.GONE);
                    progressDonut.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    chatIcon.setTextColor(Color.GRAY);
                    break;
                case 1:
                    //downloading
                    MessageSender ls = new MessageSender(this.context);
                    int download_status = ls.getDownloadStatus(attachment.id);
                    // Unlike the upload branch, any stored status of 1 or below counts as
                    // downloading. With a registration, showDownloadCancel takes over; without
                    // one, the cancel button and donut are shown directly.
                    if ((download_status <= 1) && (AppContext.containsRegistration(this.self.chatAttachment.messageUid))) {
                        this.showDownloadCancel();
                    } else if (download_status <= 1) {
                        downloadButton.setVisibility(View.GONE);
                        cancelDownloadButton.setVisibility(View.VISIBLE);
                        progressDonut.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                    }
                    chatIcon.setTextColor(Color.GRAY);
                    break;
                case 2:
                    //success
                    chatIcon.setTextColor(Color.parseColor("#FFCC5E56"));
                    downloadButton.setVisibility(View.GONE);
                    cancelDownloadButton.setVisibility(View.GONE);
                    progressDonut.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    break;
                case 3:
                    //failed
                    chatIcon.setTextColor(Color.GRAY);
                    downloadButton.setVisibility(View.VISIBLE);
                    cancelDownloadButton.setVisibility(View.GONE);
                    progressDonut.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    break;
            }
            downloadButton.setOnClickListener(new ShowDetailClickListener(this, attachment));
            cancelDownloadButton.setOnClickListener(new CancelDownloadClickListener2(this));
        }
        // Taps anywhere on the row go to PdfActionClickListener along with the bound message.
        itemView.setOnClickListener(new PdfActionClickListener(this, attachment));
        itemView.setOnLongClickListener(new NoOpLongClickListener3(this));
    }


}
