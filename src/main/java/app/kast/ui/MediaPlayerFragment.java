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

import b.a.a.i_2;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.io.File;

/**
 * Shows a local image file with pinch zoom, and acts as the load listener of the image request it
 * starts.
 */
public class MediaPlayerFragment extends android.support.v4.app.m implements b.a.a.h.d_2<File, b.a.a.d.d.b.b_2>,MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener
{
    String filePath;
    ImageView imageView;
    TextView dateView;
    String receivedDate;
    View rootView;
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
        // The request reads straight from the file with caching off, so a replaced file at the
        // same path is shown fresh.
        b.a.a.d_2 imageRequest = i_2.a(this).a();
        imageRequest.a_10(true);
        imageRequest.a_9(b.a.a.d.b.b_2.NONE);
        imageRequest.a_13(new File(filePath));
        imageRequest.a_8(this);
        imageRequest.a(imageView);
        // The date label is left untouched when no received date was passed.
        if (receivedDate != null) {
            String convertedDate = AppContext.instance.coreManager.formatDate(receivedDate);
            dateView.setText(convertedDate);
        }


    }



    @Override
    public void onCompletion(MediaPlayer mp) {

        videoView.stopPlayback();

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A player prepared while the fragment is paused must not start playing in the background.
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
        // This read sits outside the null check, so creating the fragment without arguments throws
        // here.
        receivedDate = getArguments().getString("receiveddate");
    }

    @Override
    public boolean a(b.a.a.d.d.b.b_2 resource, File model, b.a.a.h.b.j<b.a.a.d.d.b.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
        try {
            f.a.a.a.f_2 imageViewAttacher = new f.a.a.a.f_2(imageView);
            imageViewAttacher.b(1.0f);
            imageViewAttacher.a(10f);
            imageViewAttacher.l();
            rootView.invalidate();

        } catch (Exception ex) {
            Log.e("IMAGE", ex.toString());
        }
        return false;
    }

    @Override
    public boolean a(Exception e, File model, b.a.a.h.b.j<b.a.a.d.d.b.b_2> target, boolean isFirstResource) {
        return false;
    }


}
