/*
 * Binds one media thumbnail row. It looks up the image, favorite, download, upload, crop and
 * progress views inside a root view, loads the thumbnail, and shows the controls that fit a chat
 * message, a comment or a channel item. Each bind method first hides the controls, then picks the
 * visible ones from the stored upload or download status. When that status is 1 it asks
 * MessageSender for the live value and hands further display to runnables posted on a Handler.
 * Listeners and runnables receive this object and read or change its public fields, so those
 * fields are state shared among them. Cropping uses the Crop library or a system crop intent, and
 * results go back to the hosting Activity.
 */
package com.lanlatro.ufaconnect.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.events.ActionHandler;
import app.feed.ChatMessage;
import app.feed.Comment;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import com.joanzapata.iconify.widget.IconTextView;
import com.soundcloud.android.crop.Crop;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.CircleTransform;
import com.lanlatro.ufaconnect.utils.MediaHelper;

import java.io.File;

public class MediaItemView {
    public View rootView;
    public Comment mediaItem;
    public ChatMessage message;
    public ImageView messageImage;
    public ImageView favoriteImage;
    public IconTextView downloadButton;
    public IconTextView cancelDownloadButton;
    public IconTextView uploadButton;
    public IconTextView cancelUploadButton;
    public View thumbBackground;
    public LKDonutProgress donutProgress;
    public ProgressBar initialProgress;
    public IconTextView cropButton;
    public int urlContent;
    public String url;
    public long channelId;
    public long kastId;

    public String mediaPath;
    /**
     * Only urlType 2 is handled by bindSelection; any other value leaves the view unchanged there.
     */
    public int urlType;
    /**
     * When isPV is 1, bindSelection checks the download state even if a thumbnail loaded, and the
     * private open listener also clicks the download button.
     */
    public int isPV;
    /**
     * Each show, reset or watch method creates a new Handler and stores it here, replacing the
     * previous one.
     */
    Handler progressHandler;
    Handler actionHandler;
    public ActionHandler downloadState;
    public Typeface iconFont;
    /**
     * The size in bytes that formatSize reads. bindChatMessage overwrites it from the message.
     */
    public int fileSize;
    public DataStore settings = AppContext.instance.coreManager;
    /**
     * Set by the thumbnail loaders. While it is false, the favorite icon is left alone, and
     * bindSelection goes on to decide the download control.
     */
    public boolean imageLoaded = false;
    public String caption;
    /**
     * When true, cropping uses a content URI from the app's FileProvider instead of a file URI,
     * and the caption passed to the setters is kept.
     */
    public boolean useFileProvider = false;
    public Context context;
    /**
     * Alias of this, handed to every listener and runnable so each acts on this same item.
     */
    public MediaItemView itemSelf = this;
    public boolean cropSquare = false;
    public boolean favVisible = false;
    public boolean linkEnabled = false;
    public boolean pvSent = false;
    /**
     * Set by bindSelection. While it is true the download and cancel-download buttons stay hidden,
     * and the flag is passed to loadLocalImage.
     */
    public boolean isSending = false;


    /**
     * These runnables are built once per item and posted on demand. showDownloading posts the
     * first, resetDownloadState the second, showUploading the third, beginDownloadWatch the fourth
     * and beginUploadWatch the fifth.
     */
    Runnable downloadProgressRunnable = new DownloadStateRunnable(this);
    Runnable downloadIdleRunnable = new ChatImageStatusUpdater(this);
    Runnable uploadProgressRunnable = new VideoStatusUpdater(this);
    Runnable downloadStartRunnable = new ChatImageRetryTask(this);
    Runnable uploadStartRunnable = new DelayedCheckTask(this);



    /**
     * A short constructor that sets only the context, root view and path, so url, ids and sizes
     * keep their defaults. The root view must contain every id looked up below, or the following
     * setTypeface calls fail on a null view.
     */
    public MediaItemView(Context context, View rootView, String mediaPath) {
        this.context = context;
        this.rootView = rootView;
        this.mediaPath = mediaPath;
        this.messageImage = (ImageView) rootView.findViewById(R.id.ip_Msgimage);
        this.favoriteImage = (ImageView) rootView.findViewById(R.id.ip_imgfv);
        this.downloadButton = (IconTextView) rootView.findViewById(R.id.ip_download);
        this.cancelDownloadButton = (IconTextView) rootView.findViewById(R.id.ip_canceldownload);
        this.uploadButton = (IconTextView) rootView.findViewById(R.id.ip_upload);
        this.cancelUploadButton = (IconTextView) rootView.findViewById(R.id.ip_cancelupload);
        // The icon font is loaded from assets on every construction and applied to all four icon
        // buttons here and to the crop button below.
        this.iconFont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        this.downloadButton.setTypeface(this.iconFont);
        this.cancelDownloadButton.setTypeface(this.iconFont);
        this.uploadButton.setTypeface(this.iconFont);
        this.cancelUploadButton.setTypeface(this.iconFont);
        this.donutProgress = (LKDonutProgress) rootView.findViewById(R.id.ip_donut_progress);
        this.initialProgress = (ProgressBar) rootView.findViewById(R.id.ip_initialpbar);
        this.cropButton = (IconTextView) rootView.findViewById(R.id.ip_imgcroper);
        this.cropButton.setTypeface(this.iconFont);
        this.thumbBackground = rootView.findViewById(R.id.vp_thumpimagebg);
    }

    /**
     * Full constructor used for channel items before bindSelection. Its view lookups are identical
     * to those of the short constructor.
     */
    public MediaItemView(Context context, View rootView, int urlContent, final int urlType, String url, long channelId, long kastId, String mediaPath, int isPV, int fileSize) {
        this.context = context;
        this.rootView = rootView;
        this.urlContent = urlContent;
        this.urlType = urlType;
        this.url = url;
        this.channelId = channelId;
        this.kastId = kastId;
        this.mediaPath = mediaPath;
        this.isPV = isPV;
        this.fileSize = fileSize;
        this.messageImage = (ImageView) rootView.findViewById(R.id.ip_Msgimage);
        this.favoriteImage = (ImageView) rootView.findViewById(R.id.ip_imgfv);
        this.downloadButton = (IconTextView) rootView.findViewById(R.id.ip_download);
        this.cancelDownloadButton = (IconTextView) rootView.findViewById(R.id.ip_canceldownload);
        this.uploadButton = (IconTextView) rootView.findViewById(R.id.ip_upload);
        this.cancelUploadButton = (IconTextView) rootView.findViewById(R.id.ip_cancelupload);
        this.iconFont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        this.downloadButton.setTypeface(this.iconFont);
        this.cancelDownloadButton.setTypeface(this.iconFont);
        this.uploadButton.setTypeface(this.iconFont);
        this.cancelUploadButton.setTypeface(this.iconFont);
        this.donutProgress = (LKDonutProgress) rootView.findViewById(R.id.ip_donut_progress);
        this.initialProgress = (ProgressBar) rootView.findViewById(R.id.ip_initialpbar);
        this.cropButton = (IconTextView) rootView.findViewById(R.id.ip_imgcroper);
        this.cropButton.setTypeface(this.iconFont);
        this.thumbBackground = rootView.findViewById(R.id.vp_thumpimagebg);
    }

    /**
     * Loads the image before recording the path. The caption is kept only for media backed by the
     * FileProvider and is otherwise cleared to an empty string.
     */
    public void setMediaPath(String path, boolean fileProvider, String caption) {
        this.mediaPath = path;
        new MediaHelper(this.context).loadImageFile(messageImage, path);
        this.useFileProvider = fileProvider;
        if (fileProvider) {
            this.caption = caption;
        } else {
            this.caption = "";
        }
    }

    /**
     * Same as setMediaPath except that loading goes through loadImageFromPath with isLocal, and
     * the path is recorded after the load.
     */
    public void setMediaPathAndLoad(String path, boolean fileProvider, String caption, boolean isLocal) {
        new MediaHelper(this.context).loadImageFromPath(messageImage, path, isLocal);
        this.mediaPath = path;
        this.useFileProvider = fileProvider;
        if (fileProvider) {
            this.caption = caption;
        } else {
            this.caption = "";
        }
    }

    /**
     * An empty path skips the load, so imageLoaded keeps whatever value it already had. Once it is
     * true, the favorite icon gets the open listener, and it is made visible only when favVisible
     * is set.
     */
    public void loadThumbnail() {
        if (!this.mediaPath.isEmpty()) {
            this.imageLoaded = new MediaHelper(this.context).loadImageFile(this.messageImage, this.mediaPath);
        }
        if (!this.imageLoaded) {
            return;
        }
        if (this.favVisible) {
            this.favoriteImage.setVisibility(View.VISIBLE);
        }
        this.favoriteImage.setOnClickListener(new MediaItemOpenListener(itemSelf));
    }

    /**
     * Variant of loadThumbnail that loads through loadImageFromPath with isLocal and gives the
     * favorite icon a play listener instead of an open listener.
     */
    public void loadThumbnailWithFlag(boolean isLocal) {
        if (!this.mediaPath.isEmpty()) {
            this.imageLoaded = new MediaHelper(this.context).loadImageFromPath(this.messageImage, this.mediaPath, isLocal);
        }
        if (!this.imageLoaded) {
            return;
        }
        if (this.favVisible) {
            this.favoriteImage.setVisibility(View.VISIBLE);
        }
        this.favoriteImage.setOnClickListener(new MediaItemPlayListener(itemSelf));
    }

    /**
     * The hidden state uses INVISIBLE, so the icon keeps its space in the layout.
     */
    public void setFavoriteVisible(boolean visible) {
        this.favVisible = visible;
        if (this.favVisible) {
            this.favoriteImage.setVisibility(View.VISIBLE);
        } else {
            this.favoriteImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A new click listener is attached each time the button is shown. Hiding uses GONE and leaves
     * the existing listener in place.
     */
    public void setCropVisible(boolean visible) {
        if (visible) {
            this.cropButton.setVisibility(View.VISIBLE);
            this.cropButton.setOnClickListener(new MediaItemClickListener(itemSelf));
            return;
        }
        this.cropButton.setVisibility(View.GONE);
    }

    /**
     * On SDK 10 and later the Crop library path runs. Otherwise a system crop intent is sent with
     * request code 4, which the hosting Activity's result handling must expect. Exceptions on
     * either path are caught, and no crop starts.
     */
    public void startCrop() {
        if (Build.VERSION.SDK_INT >= 10) {
            try {
                this.cropWithLibrary();
            } catch (Exception e) {
            }
        } else {
            try {
                Uri photoURI;
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // A FileProvider URI needs read permission granted along with the intent; the
                // plain file URI branch adds no flags.
                if (useFileProvider) {
                    photoURI = FileProvider.getUriForFile(context, "com.lanlatro.ufaconnect.fileprovider", new File(this.mediaPath));
                    cropIntent.setDataAndType(photoURI, "image/*");
                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    this.context.grantUriPermission("com.android.camera.action.CROP", photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    photoURI = Uri.fromFile(new File(this.mediaPath));
                    cropIntent.setDataAndType(photoURI, "image/*");
                }
                cropIntent.putExtra("crop", "true");
                // aspectX and aspectY of 1 request a square crop. The scale and return-data extras
                // ask the cropper to scale the image and return the bitmap in the result.
                if (this.cropSquare) {
                    cropIntent.putExtra("aspectX", 1);
                    cropIntent.putExtra("aspectY", 1);
                }
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("return-data", true);
                ((Activity) this.context).startActivityForResult(cropIntent, 4);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Creates LK and then LK/imageprocesser under internal storage, in that order, because mkdir
     * makes only one level. The crop target is a new jpeg in that folder, named by the current
     * time in milliseconds.
     */
    public void cropWithLibrary() {
        File myDir = new File(this.context.getFilesDir() + "/LK");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        File myIDir = new File(this.context.getFilesDir() + "/LK/imageprocesser");
        if (!myIDir.exists()) {
            myIDir.mkdir();
        }
        Uri croppedImage = Uri.fromFile(new File(this.context.getFilesDir() + "/LK/imageprocesser", (Long.toString(System.currentTimeMillis())) + ".jpeg"));
        // Both branches first run the source through processImageForUpload and crop the processed
        // URI; they differ only in whether the input is a FileProvider URI or a file URI.
        // Crop.start reports back to an Activity, so the context must be one.
        if (this.useFileProvider) {
            Uri photoURI = FileProvider.getUriForFile(context, "com.lanlatro.ufaconnect.fileprovider", new File(this.mediaPath));
            Uri processingImage = new MediaHelper(this.context).processImageForUpload(photoURI, false);
            if (this.cropSquare) {
                Crop crop = Crop.of(processingImage, croppedImage);
                crop.asSquare();
                crop.start((Activity) context);
            } else {
                Crop.of(processingImage, croppedImage).start((Activity) context);
            }
        } else {
            Uri processingImage = Uri.fromFile(new File(this.mediaPath));
            Uri ratioImage = new MediaHelper(this.context).processImageForUpload(processingImage, false);
            if (this.cropSquare) {
                Crop crop = Crop.of(ratioImage, croppedImage);
                crop.asSquare();
                crop.start((Activity) context);
            } else {
                Crop.of(ratioImage, croppedImage).start((Activity) context);
            }
        }
    }

    /**
     * Resets every control, then shows upload controls for outgoing media (fromMe 1) or download
     * controls for incoming media, according to the stored status.
     */
    public void bindChatMessage(ChatMessage cmessage) {
        message = cmessage;
        // Every control is hidden and the image cleared first, so nothing from an earlier bind
        // stays visible.
        this.downloadButton.setVisibility(View.GONE);
        this.cancelDownloadButton.setVisibility(View.GONE);
        this.uploadButton.setVisibility(View.GONE);
        this.thumbBackground.setVisibility(View.GONE);
        this.cancelUploadButton.setVisibility(View.GONE);
        this.donutProgress.setVisibility(View.GONE);
        this.initialProgress.setVisibility(View.GONE);
        this.fileSize = cmessage.fileSize;
        this.messageImage.setImageDrawable(null);
        // Both labels come from the message's fileSize, which was just copied: 3145728 bytes shows
        // "3 Mb".
        this.downloadButton.setText("{fa-download} " + this.formatSize());
        this.uploadButton.setText("{fa-upload} " + this.formatSize());
        MediaHelper mediaHelper = new MediaHelper(this.context);
        // mediaType 2 also shows the thumbnail background behind the image.
        if (cmessage.mediaType == 2) {

            this.thumbBackground.setVisibility(View.VISIBLE);
        }
        if (cmessage.fromMe == 1) {
            // Types 1 and 5 show the stored file itself; other types show the "pv" preview jpeg
            // named by id.
            if (cmessage.mediaType == 1 || cmessage.mediaType == 5) {
                mediaHelper.loadLocalImage(this.messageImage, "Chat/" + Long.toString(cmessage.chatId), cmessage.fileName, isSending);
            } else {
                mediaHelper.loadLocalImage(this.messageImage, "Chat/" + Long.toString(cmessage.chatId), "pv" + cmessage.id + ".jpeg", isSending);
            }

            // Status 0 shows the upload button and starts the upload watch. Status 1 rechecks the
            // database, status 2 hides every upload control, and status 3 shows the upload button
            // without watching. Any other value leaves the controls hidden.
            switch (cmessage.uploadStatus) {
                case 0:
                    this.uploadButton.setVisibility(View.VISIBLE);
                    this.cancelUploadButton.setVisibility(View.GONE);
                    this.donutProgress.setVisibility(View.GONE);
                    this.initialProgress.setVisibility(View.GONE);
                    this.beginUploadWatch();
                    break;
                case 1:
                    MessageSender mediaDb = new MessageSender(this.context);
                    int status = mediaDb.getUploadStatus(cmessage.id);
                    // If the database still reports 1 and AppContext holds a registration for this
                    // message uid, polling takes over. With 1 but no registration, the cancel
                    // button and donut are shown without polling. Any other stored value leaves
                    // the controls hidden.
                    if (status == 1 && AppContext.containsRegistration(this.itemSelf.message.messageUid)) {
                        this.showUploading();
                    } else if (status == 1) {
                        this.uploadButton.setVisibility(View.GONE);
                        this.cancelUploadButton.setVisibility(View.VISIBLE);
                        this.donutProgress.setVisibility(View.VISIBLE);
                        this.initialProgress.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    this.uploadButton.setVisibility(View.GONE);
                    this.cancelUploadButton.setVisibility(View.GONE);
                    this.donutProgress.setVisibility(View.GONE);
                    this.initialProgress.setVisibility(View.GONE);
                    break;
                case 3:
                    this.uploadButton.setVisibility(View.VISIBLE);
                    this.donutProgress.setVisibility(View.GONE);
                    this.initialProgress.setVisibility(View.GONE);
                    this.cancelUploadButton.setVisibility(View.GONE);
                    break;
            }

            // Both upload listeners are attached on every bind, replacing the ones from an earlier
            // bind.
            this.uploadButton.setOnClickListener(new TitleClickListener(itemSelf, cmessage, mediaHelper));

            this.cancelUploadButton.setOnClickListener(new CancelRequestClickListener(itemSelf));
        } else {
            // The preview jpeg is loaded when the message has one, and pvSent records that it was
            // shown.
            if (cmessage.hasPreview == 1) {
                mediaHelper.loadLocalImage(this.messageImage, "Chat/" + Long.toString(cmessage.chatId), "pv" + cmessage.id + ".jpeg", isSending);
                this.pvSent = true;
            }
            // Status 0 shows download and starts the watch, 1 rechecks the database, 2 shows the
            // finished file, and 3 shows download without watching.
            switch (cmessage.downloadStatus) {
                case 0:
                    if(!isSending)
                        this.downloadButton.setVisibility(View.VISIBLE);
                    this.cancelDownloadButton.setVisibility(View.GONE);
                    this.donutProgress.setVisibility(View.GONE);
                    this.initialProgress.setVisibility(View.GONE);
                    this.beginDownloadWatch();
                    break;
                case 1:
                    MessageSender mediaDb = new MessageSender(this.context);
                    int status = mediaDb.getDownloadStatus(cmessage.id);

                    // Here a stored status of 0 or 1 both count as in progress, unlike the upload
                    // branch, which requires exactly 1.
                    if (status <= 1 && AppContext.containsRegistration(this.itemSelf.message.messageUid)) {
                        this.resetDownloadState();
                    } else if (status <= 1) {
                        this.downloadButton.setVisibility(View.GONE);
                        if(!isSending)
                            this.cancelDownloadButton.setVisibility(View.VISIBLE);
                        this.donutProgress.setVisibility(View.VISIBLE);
                        this.initialProgress.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // A finished download loads the full file for types 1 and 5, as the outgoing
                    // branch does, and the preview jpeg for other types.
                    if (cmessage.mediaType == 1 || cmessage.mediaType == 5) {
                        mediaHelper.loadLocalImage(this.messageImage, "Chat/" + Long.toString(cmessage.chatId), cmessage.fileName, isSending);
                    } else {
                        mediaHelper.loadLocalImage(this.messageImage, "Chat/" + Long.toString(cmessage.chatId), "pv" + cmessage.id + ".jpeg", isSending);
                    }

                    this.downloadButton.setVisibility(View.GONE);
                    this.cancelDownloadButton.setVisibility(View.GONE);
                    this.donutProgress.setVisibility(View.GONE);
                    this.initialProgress.setVisibility(View.GONE);
                    break;
                case 3:
                    if(!isSending)
                        this.downloadButton.setVisibility(View.VISIBLE);
                    this.cancelDownloadButton.setVisibility(View.GONE);
                    this.donutProgress.setVisibility(View.GONE);
                    this.initialProgress.setVisibility(View.GONE);
                    break;
            }

            // Download listeners are replaced on every bind, the same way as the upload listeners.
            this.downloadButton.setOnClickListener(new ReloadClickListener(itemSelf, cmessage));

            this.cancelDownloadButton.setOnClickListener(new CloseClickListener(itemSelf));
        }
        // The open and long-press listeners are set for both incoming and outgoing messages.
        this.messageImage.setOnClickListener(new MediaOpenClickListener(itemSelf, cmessage));
        this.messageImage.setOnLongClickListener(new NoOpLongClickListener(itemSelf));
    }

    /**
     * Comment variant. It resets the controls, then loads the comment content with Glide: type 1
     * loads the content directly, type 2 loads it with "pv" appended and shows the thumbnail
     * background, and other types load nothing.
     */
    public void bindMediaItem(Comment item) {
        mediaItem = item;
        this.downloadButton.setVisibility(View.GONE);
        this.uploadButton.setVisibility(View.GONE);
        this.thumbBackground.setVisibility(View.GONE);
        this.cancelUploadButton.setVisibility(View.GONE);
        this.donutProgress.setVisibility(View.GONE);
        this.initialProgress.setVisibility(View.GONE);
        this.messageImage.setImageBitmap(null);

        new MediaHelper(this.context);

        if (item.commentType == 2) {
            this.thumbBackground.setVisibility(View.VISIBLE);
        }

        if (item.commentType == 1) {
            Glide.with(this.context).load(item.content).into(this.messageImage);
        } else if (item.commentType == 2) {
            Glide.with(this.context).load(item.content + "pv").into(this.messageImage);
        }

        this.messageImage.setOnClickListener(new MediaOpenClickListener2(itemSelf, item));
        this.messageImage.setOnLongClickListener(new NoOpLongClickListener2(itemSelf));

    }

    /**
     * Stores isSending, then acts only for urlType 2. It first tries the local file in the
     * channel's folder, then falls back to the url with "pv" appended through Glide,
     * circle-cropped while sending. Finally it wires the listeners and decides the download
     * control.
     */
    public void bindSelection(boolean isSending) {
        this.isSending = isSending;
        if (this.urlType == 2) {
            this.linkEnabled = true;
            // favVisible is forced false, so this method never shows the favorite icon.
            // linkEnabled is forced true, so the image always gets the private open listener.
            this.favVisible = false;
            if (!this.mediaPath.isEmpty()) {
                MediaHelper mh = new MediaHelper(this.context);
                this.imageLoaded = mh.loadLocalImage(this.messageImage, Long.toString(this.channelId), this.mediaPath, isSending);
            }
            // The remote preview loads only when url is non-empty, nothing loaded locally and the
            // data store reports a network connection.
            if (!this.url.isEmpty() && !this.imageLoaded && this.settings.isNetworkConnected()) {
                if(isSending) {
                    DrawableRequestBuilder imageRequest = Glide.with(context).load(this.url + "pv");
                    imageRequest.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(context)});
                    imageRequest.into(messageImage);
                } else {
                    Glide.with(context).load(this.url + "pv").into(this.messageImage);
                }
            }
            this.downloadButton.setOnClickListener(new SendRequestClickListener(itemSelf));

            this.cancelDownloadButton.setOnClickListener(new CancelDownloadClickListener(itemSelf));

            if (this.favVisible) {
                this.favoriteImage.setVisibility(View.VISIBLE);
            }
            this.favoriteImage.setOnClickListener(new OpenMediaClickListener(itemSelf));
            if (this.linkEnabled) {
                this.messageImage.setOnClickListener(new OpenPrivateMediaClickListener(itemSelf));
            }
            // Download state is checked for previews or when no local file loaded. The
            // registration is looked up by the kast id as text, so kast 77 is looked up as "77".
            if (this.isPV == 1 || !this.imageLoaded) {
                MessageSender mediaDb = new MessageSender(this.context);
                int status = mediaDb.getKastDownloadStatus(this.kastId);
                if (status == 1 && AppContext.containsRegistration(Long.toString(this.kastId))) {
                    this.showDownloading();
                } else {
                    if(!isSending)
                        this.downloadButton.setVisibility(View.VISIBLE);
                    this.downloadButton.setText("{fa-download} " + this.formatSize());
                }
            }


        }
    }

    /**
     * Hides every upload control, including the donut, sets the donut's maximum to 100 and posts
     * the upload runnable on a new Handler. A no-argument Handler needs a Looper on the calling
     * thread, such as the UI thread.
     */
    public void showUploading() {
        this.uploadButton.setVisibility(View.GONE);
        this.initialProgress.setVisibility(View.GONE);
        this.donutProgress.setVisibility(View.GONE);
        this.cancelUploadButton.setVisibility(View.GONE);
        this.donutProgress.setMax(100);
        this.progressHandler = new Handler();
        this.progressHandler.post(uploadProgressRunnable);
    }

    /**
     * Unlike showUploading, the donut is shown at once, and the cancel button is shown unless the
     * item is sending.
     */
    public void showDownloading() {
        this.downloadButton.setVisibility(View.GONE);
        this.initialProgress.setVisibility(View.GONE);
        this.donutProgress.setVisibility(View.VISIBLE);
        if(!this.isSending)
            this.cancelDownloadButton.setVisibility(View.VISIBLE);
        this.donutProgress.setMax(100);
        this.progressHandler = new Handler();
        this.progressHandler.post(downloadProgressRunnable);
    }


    /**
     * Uses whole units with integer division. Up to 1024 bytes, including zero or less, reads "1
     * Kb". 1536 bytes gives 1 Kb. 5242880 bytes gives 5120 Kb, which is at least 1024, so 5120 /
     * 1024 = 5 Mb.
     */
    public String formatSize() {
        String size = "1 Kb";
        if (this.fileSize > 1024) {
            int kb = this.fileSize / 1024;
            if (kb < 1024) {
                size = kb + " Kb";
            } else {
                size = kb / 1024 + " Mb";
            }
        }
        return size;
    }

    /**
     * Posts the start runnable at once on a new Handler bound to the calling thread's Looper.
     */
    public void beginDownloadWatch() {
        this.actionHandler = new Handler();
        this.actionHandler.post(downloadStartRunnable);
    }

    public void beginUploadWatch() {
        this.actionHandler = new Handler();
        this.actionHandler.post(uploadStartRunnable);
    }

    /**
     * Hides every download control, sets the donut's maximum to 100 and posts the idle runnable.
     * bindChatMessage calls this when a registered download is still in progress.
     */
    public void resetDownloadState() {
        this.downloadButton.setVisibility(View.GONE);
        this.initialProgress.setVisibility(View.GONE);
        this.donutProgress.setVisibility(View.GONE);
        this.cancelDownloadButton.setVisibility(View.GONE);
        this.donutProgress.setMax(100);
        this.progressHandler = new Handler();
        this.progressHandler.post(downloadIdleRunnable);
    }
}
