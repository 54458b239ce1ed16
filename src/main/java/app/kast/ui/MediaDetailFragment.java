/*
 * Shows one media item full screen. onCreate reads the serialized item and a web-store flag from
 * the arguments, onCreateView inflates the layout and finds the views, and bindItem then loads the
 * image with Glide and fills in the caption, url and formatted time. Local files are loaded with
 * no memory or disk caching and report back through this class's RequestListener methods, where a
 * successful load attaches pinch zoom to the image view. bindItem reads item directly, so the
 * fragment must be created with arguments holding "LM.DATA".
 */
package app.kast.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.feed.MediaItem2;

import java.io.File;

public class MediaDetailFragment extends Fragment implements com.bumptech.glide.request.RequestListener<File,com.bumptech.glide.load.resource.drawable.GlideDrawable> {

    MediaItem2 item=null;
    ImageView imageView;
    TextView titleView;
    TextView subtitleView;
    TextView dateView;
    /**
     * True makes bindItem do a plain Glide load of filePath with default caching and no listener,
     * so no zoom is attached in that case.
     */
    boolean isWebStore=false;
    View rootView;

    void bindItem(){
        if(isWebStore){
            Glide.with(this)
                    .load(item.filePath)
                    .into(imageView);
        }
        else {
            // For local files, both caches are skipped, so each display decodes the file again
            // rather than reusing a cached copy. Registering this fragment as the listener lets
            // onResourceReady attach the zoom.
            com.bumptech.glide.DrawableRequestBuilder req = Glide.with(this).fromFile();
            req.skipMemoryCache(true);
            req.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            req.load(new File(item.filePath));
            req.listener(this);
            req.into(imageView);
        }
        titleView.setText(item.caption);
        // The subtitle shows the item's url field.
        subtitleView.setText(item.url);
        // The date text comes from the item's thumbnailUrl field, formatted by coreManager; when
        // that field is null, the date view keeps its layout text.
        String timeStamp = item.thumbnailUrl;
        if(timeStamp!=null)
            dateView.setText(AppContext.instance.coreManager.formatLocalTime(timeStamp));
    }

    public MediaDetailFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = (MediaItem2)getArguments().getSerializable("LM.DATA");
            isWebStore = getArguments().getBoolean("iswebstore", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.full_screen_img, container, false);
        // All four views must be found before bindItem runs at the end of this method.
        imageView = (ImageView)rootView.findViewById(R.id.imgView);
        titleView = (TextView)rootView.findViewById(R.id.titile);
        subtitleView = (TextView)rootView.findViewById(R.id.subTitile);
        dateView = (TextView)rootView.findViewById(R.id.date);

        bindItem();
        return rootView;
    }


    @Override
    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable model, File resource, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        try{
            // Zoom is attached only once the image is ready, with scale limited to 1x to 10x;
            // update refreshes the attacher for the drawable now in the view.
            uk.co.senab.photoview.PhotoViewAttacher attacher = new uk.co.senab.photoview.PhotoViewAttacher(imageView);
            attacher.setMinimumScale((float) 1.0);
            attacher.setMaximumScale((float) 10.0);
            attacher.update();
            rootView.invalidate();
        }catch (Exception e){
            Log.e("IMAGE",e.toString());
        }
        // Returning false lets Glide set the resource on the target as usual.
        return false;
    }

    @Override
    public boolean onException(Exception e, File model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
        // Returning false leaves failed loads to Glide's default handling.
        return false;
    }
}
