/*
 * Shows one video in its own window and restores playback from a state bundle. On first start the
 * bundle is the intent's "intentparam"; after recreation it is the "videostate" bundle written by
 * onSaveInstanceState. A VideoViewHolder drives the player views. The static
 * VideoViewHolder.mediaPlayer and lastInstance are read when saving state and released on back
 * press and on destroy. The window is marked secure when screenshots are disabled in the settings.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.views.VideoViewHolder;

public class VideoFullWindowActivity extends BaseActivity {
	
	public Typeface iconTypeface;
	/**
	 * Carries filepathname, seekto, isplaying, channelid, kastid and optionally isotherapp; it is
	 * read in onCreate and copied forward in onSaveInstanceState.
	 */
	public Bundle videoState;
	DataStore app = AppContext.instance.coreManager;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_full_window_view);
        
        Intent i = getIntent();
       	if (savedInstanceState != null) {

       		//restore state on recreation
       		videoState = savedInstanceState.getBundle("videostate");
       		
       	}
   	    else {
   	    	videoState = i.getBundleExtra("intentparam");
   	    }

        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        VideoViewHolder videoholder;
        findViewById(R.id.video_player).setVisibility(View.VISIBLE);
        
	    
       // A zero or missing isotherapp resumes playback at seekto with the saved playing flag; any
       // other value only sets up the views. The saved bundle never stores isotherapp, so a
       // recreated activity always takes the resume path.
       if(videoState.getInt("isotherapp", 0) == 0) {
       		videoholder = new VideoViewHolder(this, findViewById(R.id.video_player),videoState.getString("filepathname"), 0);
       		videoholder.showVideo(videoState.getInt("seekto"), videoState.getInt("isplaying"), videoState.getLong("channelid"), videoState.getLong("kastid"));
       }
       else {
       		videoholder = new VideoViewHolder(this, findViewById(R.id.video_player),videoState.getString("filepathname"), 0);
       		videoholder.setupViews();	
       }
       
       IconTextView viewetf = (IconTextView)findViewById(R.id.vp_expander);
       // Iconify markup that makes the expander show the Font Awesome compress icon.
       viewetf.setText("{fa-compress}");
       
       if(AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
		// FLAG_SECURE keeps the window out of screenshots; the version check limits it to
		// Honeycomb and later.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
    
  }
    
  @Override
	public void onBackPressed() {

		super.onBackPressed();

		// The check is made on the static player, but the release goes through the shared
		// lastInstance holder.
		if(VideoViewHolder.mediaPlayer != null)
			VideoViewHolder.lastInstance.releasePlayer();

	}
  
   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
	   getMenuInflater().inflate(R.menu.menu_video_full_window_view, menu);
        return true;
    }
   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


@Override
protected void onSaveInstanceState(Bundle savedInstanceState) {
	  Bundle b = new Bundle();
	  // With a live player, the current position is saved and isplaying is written only while it
	  // plays; a paused player leaves the key out, and it reads back as 0. Without a player, the
	  // position kept by lastInstance is used.
	  if(VideoViewHolder.mediaPlayer != null) {
		  b.putInt("seekto", VideoViewHolder.mediaPlayer.getCurrentPosition());
		  if(VideoViewHolder.mediaPlayer.isPlaying()) {
			  b.putInt("isplaying", 1);
		  }
		 
	  }
	  else {
		  b.putInt("seekto", VideoViewHolder.lastInstance.position);
		  b.putInt("isplaying", 0);
	  }
	  
	 
	  // The identity fields are copied from the current state, so a later recreation still finds
	  // them.
	  b.putString("filepathname", videoState.getString("filepathname"));
	  b.putLong("kastid", videoState.getLong("kastid"));
	  b.putLong("channelid", videoState.getLong("channelid"));
	  savedInstanceState.putBundle("videostate", b);
	  
	  super.onSaveInstanceState(savedInstanceState);
}

  
 @Override
 public void onDestroy()
  {
	  
	  super.onDestroy();
	  
	  // The release is repeated here, so a player that is still held is also freed when the
	  // activity ends without a back press.
	  if(VideoViewHolder.mediaPlayer != null)
		  VideoViewHolder.lastInstance.releasePlayer();
    
    }
 

}
