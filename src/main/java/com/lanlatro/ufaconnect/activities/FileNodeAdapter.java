/*
 * Builds the row view for each TreeNode from its NodeData. createNodeView inflates the parent
 * layout or a caller-given layout, applies padding and looks up the row's child views into fields.
 * It then fills the icons, thumbnail, item count, subtitle and label, with the branch chosen by
 * layoutResId, then viewMode, then itemType. Images go through Glide, either from local paths
 * under the app files dir, from fileName as given, or from an S3 presigned URL. A thumbnail
 * without a stored name also queues a DownloadManager item. The view fields hold the views of the
 * latest createNodeView call, and onExpandedChanged writes into them later.
 */
package com.lanlatro.ufaconnect.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.DownloadItem;
import app.download.DownloadManager;
import app.media.S3Transfer;
import app.feed.TreeNode;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

import java.io.File;

/**
 * TreeView node adapter. Change arrow icon corresponding to node's status.
 */
public class
        FileNodeAdapter extends TreeNode.NodeHolder<FileNodeAdapter.NodeData> {

    /**
     * Plain per-row record, filled by its constructor and read by createNodeView; its fields are
     * public, so callers may change them after construction.
     */
    public static class NodeData {
        public int titleResId;
        public String label;
        public long fileId;
        public long folderId;
        public long itemCount;
        public int viewMode;
        public String fileName;
        public long createdTime;
        public long modifiedTime;
        public int itemType;
        public String subtitle;
        public boolean showSubtitle;

        public boolean hasThumbnail;
        public String thumbnailName;

        public int badgeFlag;
        public String rootPath;

        public int sortOrder;
        /**
         * The boxed Long, Integer and Boolean arguments are unboxed into primitive fields, so
         * passing null for any of them throws NullPointerException; filePath is stored as
         * rootPath.
         */
        public NodeData(int titleResId, String label, long fileId, long folderId, long itemCount, int viewMode, String fileName,
                        Long createdTime, Long modifiedTime,
                        Integer itemType, String subtitle, Boolean showSubtitle,
                        Boolean hasThumbnail, String thumbnailName, Integer badgeFlag, String filePath,
                        int sortOrder) {
            this.titleResId = titleResId;
            this.label = label;
            this.fileId = fileId;
            this.folderId = folderId;
            this.itemCount = itemCount;
            this.viewMode = viewMode;
            this.fileName = fileName;
            this.createdTime = createdTime;
            this.modifiedTime = modifiedTime;
            this.itemType = itemType;
            this.subtitle = subtitle;
            this.showSubtitle = showSubtitle;
            this.hasThumbnail = hasThumbnail;
            this.thumbnailName = thumbnailName;
            this.badgeFlag=badgeFlag;
            this.rootPath = filePath;
            this.sortOrder = sortOrder;
        }
    }

    /**
     * Each view field below is reassigned on every createNodeView call, so it refers to the most
     * recently built row.
     */
    TextView nameView;
    ImageView folderIcon;
    ImageView fileIcon;
    IconTextView defaultFolderIcon;
    IconTextView defaultFileIcon;
    TextView label;
    IconTextView readStatusIcon;
    /**
     * Only gates the arrow text set in onExpandedChanged.
     */
    boolean expandable;
    /**
     * Zero selects R.layout.parent and the branch using defaultFolderIcon and folderIcon; any
     * other value is inflated as the row layout and uses fileIcon and defaultFileIcon.
     */
    int layoutResId; // Default value: 0
    /**
     * Zero is replaced on the first createNodeView call by the treeview_left_padding dimension and
     * kept in the field afterwards.
     */
    int leftPadding; // Default value: 0
    public Context context;
    TextView itemCountView;

    public FileNodeAdapter(Context context, boolean expandable, int layoutResId, int leftPadding) {
        super(context);
        this.expandable = expandable;
        this.layoutResId = layoutResId;
        this.leftPadding = leftPadding;
        this.context = context;
    }

    /**
     * Takes a dimension resource id, reads its pixel size with getDimension and divides it by the
     * display density, truncating the result; 24 px at density 2.0 gives 12, and 25 px at density
     * 3.0 gives 8.
     */
    private int pxToDp(int px) {
        return (int) (context.getResources().getDimension(px) / context.getResources().getDisplayMetrics().density);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View createNodeView(TreeNode node, NodeData value) {
        View view;
        if (layoutResId == 0) {
            // With a null root, the layout_width and layout_height of the XML root are not turned
            // into layout params here.
            view = LayoutInflater.from(context).inflate(R.layout.parent, null, false);
        } else {
            view = LayoutInflater.from(context).inflate(layoutResId, null, false);
        }
        if (leftPadding == 0) {
            // Assigns the field, so the computed left padding is reused for later rows built by
            // this adapter.
            leftPadding = pxToDp(R.dimen.treeview_left_padding);
        }
        // Top, right and bottom padding are recomputed on every call from their dimension
        // resources.
        view.setPadding(leftPadding, pxToDp(R.dimen.treeview_top_padding), pxToDp(R.dimen.treeview_right_padding),
                pxToDp(R.dimen.treeview_bottom_padding));

        // The font is loaded from assets on every createNodeView call.
        Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        // R.id.image gets the icon font and is also nameView, where titleResId and the arrow
        // strings are written.
        TextView tv = (TextView) view.findViewById(R.id.image);
        tv.setTypeface(myFont);
        nameView = (TextView) view.findViewById(R.id.image);
        defaultFolderIcon = (IconTextView) view.findViewById(R.id.defaultFolderIcon);
        folderIcon = (ImageView) view.findViewById(R.id.folderIcon);
        label = (TextView) view.findViewById(R.id.text);
        itemCountView = (TextView) view.findViewById(R.id.itemCount);
        fileIcon = (ImageView) view.findViewById(R.id.Icon);
        defaultFileIcon = (IconTextView) view.findViewById(R.id.defaultIcon);
        // readStatusIcon is only ever hidden, and only in the custom-layout branch.
        readStatusIcon=(IconTextView) view.findViewById(R.id.cab_msg_read_status);


        // The segoeuibold font is applied to the label only for two config_appcode values; other
        // codes keep the layout's font.
        if (context.getString(R.string.config_appcode).equals("USTR") || context.getString(R.string.config_appcode).equals("USTE")) {
            Typeface customFont = android.support.v4.content.res.ResourcesCompat.getFont(context, R.font.segoeuibold);
            label.setTypeface(customFont);
        }

        if (layoutResId == 0) {
            // viewMode 0 draws the row as a folder with a thumbnail and an item count; any other
            // value picks an icon by itemType and clears the count.
            if (value.viewMode == 0) {
                if (value.hasThumbnail) {
                    // A non-empty thumbnailName is loaded from the local CFICON folder; a null or
                    // empty one uses fileName as the Glide source and also queues a download.
                    if (value.thumbnailName != null && !value.thumbnailName.equals("")) {
                        defaultFolderIcon.setVisibility(View.GONE);
                        folderIcon.setVisibility(View.VISIBLE);
                        // For folderId 7 and thumbnailName a.png the path is <files
                        // dir>/LK/CFICON/7/a.png.
                        String key = AppContext.instance.getFilesDir() + "/LK/CFICON/" + value.folderId + "/" + value.thumbnailName;
                        DrawableRequestBuilder imgReq;

                        imgReq = Glide.with(context).load(key);

                        // Disk and memory caching are both off, so each bind reads the image
                        // source again rather than a cached copy.
                        imgReq.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                        imgReq.skipMemoryCache(true);
                        imgReq.into(folderIcon);
                    } else {
                        folderIcon.setVisibility(View.VISIBLE);
                        defaultFolderIcon.setVisibility(View.GONE);
                        String imgkey = value.fileName;
                        DrawableRequestBuilder iReq;

                        iReq = Glide.with(context).load(imgkey);


                        iReq.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                        iReq.skipMemoryCache(true);
                        iReq.into(folderIcon);

                        // Download the folder icon

                        DownloadItem cfDI = new DownloadItem();

                        // The download item reuses fileId as id and fileName as url, and gives
                        // folderId both as the folder string and as size.
                        cfDI.id = value.fileId;
                        cfDI.type = 16;
                        cfDI.status = 0;
                        cfDI.folder = value.folderId + "";
                        cfDI.size = value.folderId;
                        cfDI.downloaded = 0;
                        cfDI.url = value.fileName;
                        // computeFilePath runs once id, folder and url are set;
                        // DownloadManager.start then receives the item together with
                        // AppSettings.awsConfigured.
                        cfDI.computeFilePath();

                        DownloadManager.start(cfDI, false, AppSettings.awsConfigured);
                    }
                } else {
                    // Without a thumbnail, the folder_icn glyph is shown in place of the image
                    // view.
                    folderIcon.setVisibility(View.GONE);
                    defaultFolderIcon.setVisibility(View.VISIBLE);
                    defaultFolderIcon.setText(R.string.folder_icn);
                }

                // For itemCount 3 the text is 3 Items; the suffix is fixed, so a count of 1 gives
                // 1 Items.
                itemCountView.setText(String.valueOf(value.itemCount)+" Items");

            } else {

                // Both paths sit under <files dir>/LK/<folderId>/: imgkey ends in fileName and
                // pvkey in fileId plus pv.png, so folderId 7 and fileId 42 give .../LK/7/42pv.png.
                String imgkey = context.getFilesDir() + "/LK/" + value.folderId + "/" + value.fileName;
                String pvkey = context.getFilesDir() + "/LK/" + value.folderId + "/" + value.fileId + "pv.png";

                itemCountView.setText("");
                // itemType selects the glyph: 3 is audio_file_icn, 2 is video_file_icn, 5 is
                // youtube_icon and 4 is pdf_file_icn in red; 1 loads an image and any other value
                // shows empty_file_icn.
                switch (value.itemType) {
                    case 3:
                        defaultFolderIcon.setText(R.string.audio_file_icn);
                        defaultFolderIcon.setVisibility(View.VISIBLE);
                        folderIcon.setVisibility(View.GONE);
                        break;

                    case 2:
                        defaultFolderIcon.setVisibility(View.VISIBLE);
                        defaultFolderIcon.setText(R.string.video_file_icn);
                        folderIcon.setVisibility(View.GONE);
                        break;

                    case 5:
                        defaultFolderIcon.setText(R.string.youtube_icon);
                        defaultFolderIcon.setVisibility(View.VISIBLE);
                        folderIcon.setVisibility(View.GONE);
                        break;

                    case 4:
                        defaultFolderIcon.setText(R.string.pdf_file_icn);
                        defaultFolderIcon.setTextColor(Color.parseColor("#b71c1c"));
                        defaultFolderIcon.setVisibility(View.VISIBLE);
                        folderIcon.setVisibility(View.GONE);
                        break;

                    case 1:
                        // fileName must not be null here. When it is empty, largeImg first targets
                        // folderIcon with pvkey, then that view is hidden and the empty_file_icn
                        // glyph is shown instead.
                        if (value.fileName.isEmpty()) {
                            largeImg(folderIcon, pvkey, value.fileName + "pv");
                            defaultFolderIcon.setVisibility(View.VISIBLE);
                            defaultFolderIcon.setText(R.string.empty_file_icn);
                            folderIcon.setVisibility(View.GONE);
                        }
                        else {
                            folderIcon.setVisibility(View.VISIBLE);

                            // awsBucketType 1 turns fileName into an S3 presigned URL through
                            // S3Transfer; any other value loads fileName as given.
                            if (AppContext.instance.coreManager.awsBucketType == 1) {
                                S3Transfer s3Transfer=new S3Transfer(context);
                                String img = s3Transfer.getPresignedUrl(value.fileName);
                                DrawableRequestBuilder iReq;

                                    iReq = Glide.with(context).load(img);


                                iReq.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                                iReq.skipMemoryCache(true);
                                iReq.into(folderIcon);
                            } else {
                                String imgk = value.fileName;
                                DrawableRequestBuilder iReq;

                                    iReq = Glide.with(context).load(imgk);

                                iReq.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                                iReq.skipMemoryCache(true);
                                iReq.into(folderIcon);
                            }
                            defaultFolderIcon.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        defaultFolderIcon.setText(R.string.empty_file_icn);
                        defaultFolderIcon.setVisibility(View.VISIBLE);
                        folderIcon.setVisibility(View.GONE);
                        break;

                }
            }

            // An itemCount above zero writes the titleResId string into nameView; zero or less
            // hides nameView.
            if(value.itemCount>0)
                nameView.setText(value.titleResId);
            else
                nameView.setVisibility(View.GONE);


        } else {
            // Same paths as in the R.layout.parent branch, built from this row's folderId and
            // fileId.
            String imgkey = context.getFilesDir() + "/LK/" + value.folderId + "/" + value.fileName;
            String pvkey = context.getFilesDir() + "/LK/" + value.folderId + "/" + value.fileId + "pv.png";
            if (value.viewMode == 0) {
                // Folder rows always hide the read-status icon.
                readStatusIcon.setVisibility(View.GONE);
                if (value.hasThumbnail) {
                    if (value.thumbnailName != null && !value.thumbnailName.equals("")) {
                        defaultFileIcon.setVisibility(View.GONE);
                        fileIcon.setVisibility(View.VISIBLE);
                        String key = AppContext.instance.getFilesDir() + "/LK/CFICON/" + value.folderId + "/" + value.thumbnailName;
                            // Unlike the R.layout.parent branch, the Glide loads in this branch
                            // keep the default caching.
                            Glide.with(context).load(key).into(fileIcon);
                    } else {
                        fileIcon.setVisibility(View.VISIBLE);
                        defaultFileIcon.setVisibility(View.GONE);
                        String thumbKey = value.fileName;
                            Glide.with(context).load(thumbKey).into(fileIcon);

                        // Download the folder icon

                        DownloadItem cfDI = new DownloadItem();

                        cfDI.id = value.fileId;
                        cfDI.type = 16;
                        cfDI.status = 0;
                        cfDI.folder = value.folderId + "";
                        cfDI.size = value.folderId;
                        cfDI.downloaded = 0;
                        cfDI.url = value.fileName;
                        cfDI.computeFilePath();

                        DownloadManager.start(cfDI, false, AppSettings.awsConfigured);
                    }
                } else {
                    fileIcon.setVisibility(View.GONE);
                    defaultFileIcon.setVisibility(View.VISIBLE);
                    defaultFileIcon.setText(R.string.folder_icn);
                }

                itemCountView.setText(String.valueOf(value.itemCount)+" Items");

            } else {

                // badgeFlag 1 hides the read-status icon; any other value leaves it as the layout
                // declares.
                if(value.badgeFlag==1) {
                    readStatusIcon.setVisibility(View.GONE);
                }

                switch (value.itemType) {
                    case 3:
                        defaultFileIcon.setText(R.string.audio_file_icn);
                        defaultFileIcon.setVisibility(View.VISIBLE);
                        fileIcon.setVisibility(View.GONE);
                        break;

                    case 2:

                        // With an empty fileName, the row tries pvkey through largeImg and then
                        // shows the video_file_icn glyph with the image view hidden.
                        if (value.fileName.isEmpty()) {
                            largeImg(fileIcon, pvkey, value.fileName + "pv");
                            defaultFileIcon.setVisibility(View.VISIBLE);
                            defaultFileIcon.setText(R.string.video_file_icn);
                            fileIcon.setVisibility(View.GONE);

                        }else{
                            // largeImg starts with imgkey, then the Glide load of fileName into
                            // the same fileIcon replaces that request.
                            largeImg(fileIcon, imgkey, value.fileName + "pv");
                            fileIcon.setVisibility(View.VISIBLE);
                            String imgk = value.fileName;
                            Glide.with(context).load(imgk).into(fileIcon);
                            defaultFileIcon.setVisibility(View.GONE);

                        }

                        break;

                    case 5:
                        defaultFileIcon.setText(R.string.youtube_icon);
                        defaultFileIcon.setVisibility(View.VISIBLE);
                        fileIcon.setVisibility(View.GONE);
                        break;

                    case 4:
                        defaultFileIcon.setText(R.string.pdf_file_icn);
                        defaultFileIcon.setTextColor(Color.parseColor("#b71c1c"));
                        defaultFileIcon.setVisibility(View.VISIBLE);
                        fileIcon.setVisibility(View.GONE);
                        break;

                    case 1:
                        if (value.fileName.isEmpty()) {
                            largeImg(fileIcon, pvkey, value.fileName + "pv");
                            defaultFileIcon.setVisibility(View.VISIBLE);
                            defaultFileIcon.setText(R.string.empty_file_icn);
                            fileIcon.setVisibility(View.GONE);
                        }
                        else {
                            fileIcon.setVisibility(View.VISIBLE);

                            // Same S3 choice as above: awsBucketType 1 loads a presigned URL, and
                            // any other value loads fileName directly.
                            if (AppContext.instance.coreManager.awsBucketType == 1) {
                                S3Transfer s3Transfer=new S3Transfer(context);
                                String img = s3Transfer.getPresignedUrl(value.fileName);
                                Glide.with(context).load(img).into(fileIcon);
                            } else {
                                String imgk = value.fileName;
                                Glide.with(context).load(imgk).into(fileIcon);
                            }
                            defaultFileIcon.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        defaultFileIcon.setText(R.string.empty_file_icn);
                        defaultFileIcon.setVisibility(View.VISIBLE);
                        fileIcon.setVisibility(View.GONE);
                        break;

                }
                // Rows that are not folders never show an item count.
                itemCountView.setText("");
            }

            if(value.itemCount>0)
            nameView.setText(value.titleResId);
            else
            nameView.setVisibility(View.GONE);
        }

        // subtitle must be non-null. The path view is shown with the subtitle only when the
        // subtitle is non-empty and showSubtitle is true; otherwise it keeps the visibility from
        // the layout.
        if (!value.subtitle.equals("")) {
            if (value.showSubtitle) {
                view.findViewById(R.id.path).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.path)).setText(value.subtitle);
            }
        }

        // The label is set on every branch, after the font choice above.
        label.setText(value.label);
        return view;
    }

    /**
     * Loads the image at path with caching off when that file exists; otherwise it hands errimg to
     * loadImage as the Glide source. Callers pass fileName plus pv, so an empty fileName gives the
     * string pv.
     */
    void largeImg(ImageView iv,String path,String errimg){

        File file = new File(path);
        if (!file.exists()) {
            loadImage(errimg, iv);
            return;
        }

        // fromFile sets up the request for a File model, matching the load(new File(path)) below.
        DrawableRequestBuilder imgReq = Glide.with(context).fromFile();
        imgReq.skipMemoryCache(true);
        imgReq.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
        imgReq.load(new File(path));
        imgReq.into(iv);
    }

    /**
     * Loads fileName as the Glide model into iv with default caching, unlike largeImg.
     */
    void loadImage(String fileName, ImageView iv) {

        String imgkey = fileName;
        DrawableRequestBuilder iReq;

        iReq = Glide.with(context).load(imgkey);

        iReq.into(iv);
    }

    /**
     * Only expandable nodes show the arrow. This relies on nameView being set by an earlier
     * createNodeView call.
     */
    @Override
    public void onExpandedChanged(boolean expanded) {
        // Rows that cannot expand keep whatever text createNodeView put in nameView.
        if (expandable) {
            nameView.setText(expanded ? R.string.arrow_down : R.string.arrow_right);
        }
    }
}
