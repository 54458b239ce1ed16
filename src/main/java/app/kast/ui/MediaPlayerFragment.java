/*
 * Fragment that shows a local image file with zoom, together with its received date, and holds
 * video playback callbacks. onCreate reads the file path and date from the arguments. onCreateView
 * then inflates the layout and loads the image through Glide. Once the image is ready, a
 * pinch-zoom attacher is put on the image view.
 */
package app.kast.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.io.File;

public class MediaPlayerFragment extends android.support.v4.app.Fragment implements com.bumptech.glide.request.RequestListener<File, com.bumptech.glide.load.resource.drawable.GlideDrawable>,MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener
{
    String filePath;
    ImageView imageView;
    TextView dateView;
    String receivedDate;
    View rootView;
    /**
     * When true, a prepared video is not started.
     */
    boolean paused = false;
    VideoView videoView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_player, container, false);

        imageView = rootView.findViewById(R.id.mp_imageview);
        dateView = rootView.findViewById(R.id.mp_date);
        loadImage();


        return rootView;
    }

    void loadImage() {
        com.bumptech.glide.DrawableRequestBuilder imageRequest = Glide.with(this).fromFile();
        // Memory and disk caching are both turned off, so the file is read fresh on each load.
        imageRequest.skipMemoryCache(true);
        imageRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
        imageRequest.load(new File(filePath));
        imageRequest.listener(this);
        imageRequest.into(imageView);
        // The date label is left unchanged when no received date was passed.
        if (receivedDate != null) {
            String convertedDate = AppContext.instance.coreManager.formatLocalTime(receivedDate);
            dateView.setText(convertedDate);
        }


    }



    @Override
    public void onCompletion(MediaPlayer mp) {

        videoView.stopPlayback();

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A paused fragment leaves the video prepared but does not start it.
        if (paused)
            return;

        videoView.start();

    }





    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString("LM.DATA");
        }
        // The date argument key is read separately from the file path key, LM.DATA.
        receivedDate = getArguments().getString("receiveddate");
    }

    @Override
    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, File model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        try {
            // Zoom runs from 1x to 10x. Any failure while attaching is logged, and the image stays
            // shown without zoom.
            uk.co.senab.photoview.PhotoViewAttacher imageViewAttacher = new uk.co.senab.photoview.PhotoViewAttacher(imageView);
            imageViewAttacher.setMinimumScale(1.0f);
            imageViewAttacher.setMaximumScale(10f);
            imageViewAttacher.update();
            rootView.invalidate();

        } catch (Exception ex) {
            Log.e("IMAGE", ex.toString());
        }
        // Returning false lets Glide still place the image into the view.
        return false;
    }

    @Override
    public boolean onException(Exception e, File model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
        // Returning false leaves the failure to Glide's normal handling.
        return false;
    }


}
