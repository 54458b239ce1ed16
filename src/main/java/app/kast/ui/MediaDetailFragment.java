package app.kast.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import b.a.a.i_2;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.feed.MediaItem2;

import java.io.File;

public class MediaDetailFragment extends Fragment implements b.a.a.h.d_2<File,b.a.a.d.d.b.b_2> {

    MediaItem2 item=null;
    ImageView imageView;
    TextView titleView;
    TextView subtitleView;
    TextView dateView;
    boolean isWebStore=false;
    View rootView;

    /**
     * Web store items are loaded by path directly; local files go through a request with this
     * fragment as listener, so the zoom attacher is added once the image loads.
     */
    void bindItem(){
        if(isWebStore){
            i_2.a(this)
                    .a(item.path)
                    .a(imageView);
        }
        else {
            b.a.a.d_2 req = i_2.a(this).a();
            // These calls set cache options on the local file request; the arguments true and NONE
            // are passed as shown.
            req.a_10(true);
            req.a_9(b.a.a.d.b.b_2.NONE);
            req.a_13(new File(item.path));
            req.a_8(this);
            req.a(imageView);
        }
        titleView.setText(item.caption);
        subtitleView.setText(item.url);
        // The displayed date is read from thumbnailUrl; a null leaves the date view unchanged.
        String timeStamp = item.thumbnailUrl;
        if(timeStamp!=null)
            dateView.setText(AppContext.instance.coreManager.formatDate(timeStamp));
    }

    public MediaDetailFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // item stays null without arguments, and bindItem would then fail, so this fragment
            // needs an "LM.DATA" argument.
            item = (MediaItem2)getArguments().getSerializable("LM.DATA");
            isWebStore = getArguments().getBoolean("iswebstore", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.full_screen_img, container, false);
        imageView = (ImageView)rootView.findViewById(R.id.imgView);
        titleView = (TextView)rootView.findViewById(R.id.titile);
        subtitleView = (TextView)rootView.findViewById(R.id.subTitile);
        dateView = (TextView)rootView.findViewById(R.id.date);

        bindItem();
        return rootView;
    }


    @Override
    public boolean a(b.a.a.d.d.b.b_2 model, File resource, b.a.a.h.b.j<b.a.a.d.d.b.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
        try{
            f.a.a.a.f_2 attacher = new f.a.a.a.f_2(imageView);
            attacher.b((float) 1.0);
            attacher.a((float) 10.0);
            attacher.l();
            rootView.invalidate();
        }catch (Exception e){
            Log.e("IMAGE",e.toString());
        }
        // Returning false lets the loader still set the image on the target itself.
        return false;
    }

    @Override
    public boolean a(Exception e, File model, b.a.a.h.b.j<b.a.a.d.d.b.b_2> target, boolean isFirstResource) {
        // Load failures are not handled here; false leaves default error handling in place.
        return false;
    }
}
