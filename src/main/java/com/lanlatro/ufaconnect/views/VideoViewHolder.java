/*
 * Drives one inline video entry. It finds and styles the thumbnail, download and playback views,
 * shows download progress or a size-labelled download button, sizes the video surface to the
 * clip's aspect ratio, and plays the local file. All instances share one static MediaPlayer:
 * activeInstance names its owner and mediaParentView the row whose controls it drives. Starting
 * playback in one entry therefore first releases the player and resets the previous row's
 * controls. Playback begins only after showVideo registers the surface callback and surfaceCreated
 * calls playVideo, and preparation then finishes asynchronously in MediaPreparedListener.
 */
package com.lanlatro.ufaconnect.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.VideoFullWindowActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.MediaHelper;

import java.io.File;

public class VideoViewHolder implements AudioManager.OnAudioFocusChangeListener,
        SurfaceHolder.Callback{

    /**
     * Shared by every instance and null while nothing is loaded. Within this class it is created
     * only in initPlayer and nulled only in releasePlayer.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Path handed to the current player; it is emptied on release.
     */
    public static String playingPath;
    /**
     * Row view holding the controls of the current player; resetPlaybackViews restores it when
     * another entry takes over.
     */
    public static View mediaParentView;
    public AsyncTask task;
    /**
     * Most recently constructed holder, set at the end of both constructors.
     */
    public static VideoViewHolder lastInstance;
    /**
     * Holder whose playVideo created the current player; it is cleared on release.
     */
    public static VideoViewHolder activeInstance;
    public Context mainApp;
    public SurfaceHolder surfaceHolder;
    public AudioManager mAudioManager;
    public View rootView;
    public int width;
    public boolean landscape = true;
    public int height;
    public DataStore network = AppContext.instance.coreManager;
    public boolean isFullWindow = false;
    public boolean isPlaying = false;
    /**
     * Same object as this. showVideo registers it on the surface holder so that surfaceCreated
     * starts playback.
     */
    public VideoViewHolder surfaceCallback = this;
    public boolean prepared = false;
    /**
     * Set when focus is lost, so the next focus gain restores playback at position.
     */
    public boolean playOnFocus = false;
    /**
     * Path of the local video file. With the second constructor it stays empty when resource2 is
     * empty, and refreshDownloadState reads that as not yet downloaded.
     */
    public String f = "";
    long timeStamp;
    /**
     * Download progress poller posted by startDownloadProgress.
     */
    Runnable r = new DownloadProgressUpdater(this);
    Runnable progressRunnable;
    Handler hr;
    String FileExtension;
    /**
     * Known duration in milliseconds, or 0 when unknown.
     */
    public long durationMs = 0;
    public int activity;
    /**
     * refreshDownloadState does anything only when this is 2.
     */
    public int downMode;
    public String fileurl;
    public long channelid;
    public long remoteId;
    /**
     * Size in bytes as read by getDownloadFileSize; 0 means unknown.
     */
    public int filesize;

    //views from thumbnail view holder
    Bitmap b;
    public ImageView imgThump;
    public View thumpImageBg;
    public View loadBtnRingThump;
    public IconTextView loadBtnThump;
    public View downloadCenterContainer;
    public IconTextView download;
    public Button cancelDownload;
    public ProgressBar circularProgress;
    public LKDonutProgress downProgress;

    //views from video view holder
    public View mediaControlContainer;
    public SeekBar seekBar;
    public TextView currentDuration;
    public Button play;
    public Button pause;
    public SurfaceView videoView;
    public TextView totalDuration;
    public IconTextView vpExpander;
    public IconTextView vpCollapser;
    public View expandCollapse;
    public Typeface iconfont;
    Handler handler = new Handler();
    boolean isReady = false;

    /**
     * Takes resource directly as the local video path and count as the byte size; the remote
     * fields keep their defaults.
     */
    public VideoViewHolder(Context context, View itemView, String resource, int count) {
        mainApp = context;
        rootView = itemView;
        filesize = count;
        f = resource;
        thumpImageBg = this.rootView.findViewById(R.id.vp_thumpimagebg);
        imgThump = (ImageView) this.rootView.findViewById(R.id.vp_thumpimage);
        loadBtnRingThump = rootView.findViewById(R.id.vp_loadbtnring_thump);
        loadBtnThump = (IconTextView)rootView.findViewById(R.id.vp_loadbtn_thump);
        downloadCenterContainer = rootView.findViewById(R.id.vp_downloadcenterctr);
        download = (IconTextView)rootView.findViewById(R.id.vp_download);
        cancelDownload = (Button) rootView.findViewById(R.id.vp_canceldownload);
        circularProgress = (ProgressBar)rootView.findViewById(R.id.vp_initialpbar);
        downProgress = (LKDonutProgress)rootView.findViewById(R.id.vp_donut_progress);
        videoView = (SurfaceView) this.rootView.findViewById(R.id.vp_videoview);
        mediaControlContainer = this.rootView.findViewById(R.id.vp_mediacontrol);
        seekBar = (SeekBar)rootView.findViewById(R.id.vp_seekbar);
        currentDuration = (TextView)rootView.findViewById(R.id.vp_playingduration);
        totalDuration = (TextView)rootView.findViewById(R.id.vp_totalduration);

        play = (Button)rootView.findViewById(R.id.vp_play);
        pause = (Button)rootView.findViewById(R.id.vp_pause);
        vpExpander = (IconTextView)rootView.findViewById(R.id.vp_expander);
        vpCollapser = (IconTextView)rootView.findViewById(R.id.vp_collapaser);
        expandCollapse = rootView.findViewById(R.id.vp_expandcollapase);

        // The icon font is applied to each control whose text is drawn as an icon glyph.
        iconfont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        loadBtnThump.setTypeface(iconfont);
        download.setTypeface(iconfont);
        cancelDownload.setTypeface(iconfont);
        play.setTypeface(iconfont);
        pause.setTypeface(iconfont);
        vpExpander.setTypeface(iconfont);
        vpCollapser.setTypeface(iconfont);

        lastInstance = this;
    }
    public VideoViewHolder(Context context, View itemView, int act, int mode,
                           String resource, long dir, long remoteid, String resource2,
                           int filesize, long dur){
        mainApp = context;
        rootView = itemView;
        activity = act;
        downMode = mode;
        fileurl = resource;
        channelid = dir;
        remoteId = remoteid;
        durationMs = dur;
        this.filesize = filesize;
        // An empty resource2 leaves f empty, marking the video as not on the device. Otherwise f
        // becomes the files dir + /LK/ + channel + / + resource2.
        if(!resource2.isEmpty()) {
            f = context.getFilesDir() + "/LK/" + dir + "/" + resource2;
        }
        thumpImageBg = this.rootView.findViewById(R.id.vp_thumpimagebg);
        imgThump = (ImageView) this.rootView.findViewById(R.id.vp_thumpimage);
        loadBtnRingThump = rootView.findViewById(R.id.vp_loadbtnring_thump);
        loadBtnThump = (IconTextView)rootView.findViewById(R.id.vp_loadbtn_thump);
        downloadCenterContainer = rootView.findViewById(R.id.vp_downloadcenterctr);
        download = (IconTextView)rootView.findViewById(R.id.vp_download);
        cancelDownload = (Button) rootView.findViewById(R.id.vp_canceldownload);
        circularProgress = (ProgressBar)rootView.findViewById(R.id.vp_initialpbar);
        downProgress = (LKDonutProgress)rootView.findViewById(R.id.vp_donut_progress);
        videoView = (SurfaceView) this.rootView.findViewById(R.id.vp_videoview);
        mediaControlContainer = this.rootView.findViewById(R.id.vp_mediacontrol);
        seekBar = (SeekBar)rootView.findViewById(R.id.vp_seekbar);
        currentDuration = (TextView)rootView.findViewById(R.id.vp_playingduration);
        totalDuration = (TextView)rootView.findViewById(R.id.vp_totalduration);

        play = (Button)rootView.findViewById(R.id.vp_play);
        pause = (Button)rootView.findViewById(R.id.vp_pause);
        vpExpander = (IconTextView)rootView.findViewById(R.id.vp_expander);
        vpCollapser = (IconTextView)rootView.findViewById(R.id.vp_collapaser);
        expandCollapse = rootView.findViewById(R.id.vp_expandcollapase);

        iconfont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        loadBtnThump.setTypeface(iconfont);
        download.setTypeface(iconfont);
        cancelDownload.setTypeface(iconfont);
        play.setTypeface(iconfont);
        pause.setTypeface(iconfont);
        vpExpander.setTypeface(iconfont);
        vpCollapser.setTypeface(iconfont);
        // A stored duration is shown at once; for example, 95,000 ms shows as 1:35.
        if(dur != 0) {
            totalDuration.setText(formatTime((int)dur));
        }

        lastInstance = this;
    }
    /**
     * Static, so it resets whichever row last owned the player rather than this holder's views. It
     * does nothing when no row is attached.
     */
    public static void resetPlaybackViews(){
        if(mediaParentView != null){
            mediaParentView.findViewById(R.id.vp_play).setVisibility(View.VISIBLE);
            mediaParentView.findViewById(R.id.vp_pause).setVisibility(View.INVISIBLE);
            mediaParentView.findViewById(R.id.vp_videoview).setVisibility(View.GONE);
            mediaParentView.findViewById(R.id.vp_thumpimage).setVisibility(View.VISIBLE);
            mediaParentView.findViewById(R.id.vp_thumpimagebg).setVisibility(View.VISIBLE);
            mediaParentView.findViewById(R.id.vp_loadbtn_thump).setVisibility(View.VISIBLE);
            mediaParentView.findViewById(R.id.vp_loadbtnring_thump).setVisibility(View.VISIBLE);
            SeekBar sb = (SeekBar)mediaParentView.findViewById(R.id.vp_seekbar);
            sb.setProgress(0);
            mediaParentView.findViewById(R.id.vp_seekbar).setEnabled(false);
        }
    }
    /**
     * A non-empty local preview file is decoded, and it also supplies the dimensions used for
     * sizing. Otherwise, when online, Glide loads fileurl with pv appended into the thumbnail,
     * without updating width or height.
     */
    public void loadThumpNail(String f) {
        File f_l = new File(f);
        if (f_l.exists() && f_l.length() != 0) {
            b = BitmapFactory.decodeFile(f);
            if (b != null){
                imgThump.setImageBitmap(b);
                height = b.getHeight();
                width = b.getWidth();
                landscape = width >= height;
                // Only the dimensions are kept; the field's bitmap reference is dropped once it is
                // displayed.
                b = null;
                resizeVideoViews();
            }
        }else {
            if(network.isNetworkConnected()){
               Glide.with(mainApp).load(fileurl + "pv").into(imgThump);
            }
        }

    }

    /**
     * Uses integer division throughout: 5,242,880 bytes gives 5120 Kb and then 5 Mb, and 2,000
     * bytes gives 1 Kb. Sizes from 1 to 1024 bytes, and negative sizes, read 1 Kb; 0 reads
     * unknown.
     */
    public String getDownloadFileSize() {
        String size = "unknown";
        if(filesize > 1024){
            int kb = filesize/1024;
            if(kb >= 1024)
                size = kb/1024 + " Mb";
            else
                size = kb + " Kb";
        }else if(filesize == 0){
            size = "unknown";
        }else{
            size = "1 Kb";
        }
        return size;
    }

    /**
     * Creates fresh listeners on each call, so calling again replaces the previous ones on the
     * same views.
     */
    public void setOnClickListeners() {

        download.setOnClickListener(new ResendClickListener(this));
        cancelDownload.setOnClickListener(new CancelTaskClickListener(this));
        loadBtnThump.setOnClickListener(new VideoOpenClickListener(this));
        play.setOnClickListener(new PlayButtonClickListener(this));
        pause.setOnClickListener(new PauseButtonClickListener(this));
        videoView.setOnClickListener(new SlideToggleClickListener(this));
        seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
        expandCollapse.setOnClickListener(new MediaControlClickListener(this));
    }

    /**
     * Setup for an entry whose f points at a local file: thumbnail frames fix the orientation and
     * the load overlay shows. mAudioManager is fetched here so that a later releasePlayer can give
     * up audio focus.
     */
    public void setupViews(){

        setOnClickListeners();
        loadVideoThumbnail(f);
        imgThump.setVisibility(View.VISIBLE);
        thumpImageBg.setVisibility(View.VISIBLE);
        loadBtnThump.setVisibility(View.VISIBLE);
        loadBtnRingThump.setVisibility(View.VISIBLE);
        seekBar.setEnabled(false);

        mAudioManager = (AudioManager) mainApp.getSystemService(Context.AUDIO_SERVICE);

    }


    /**
     * Both branches show the remoteId + pv.png preview from the channel folder.
     */
    public void refreshDownloadState(){
        if (downMode == 2) {
            setOnClickListeners();
            // A non-empty f means the video is on the device, so the load overlay is shown instead
            // of the download controls.
            if(!f.isEmpty()) {
                imgThump.setVisibility(View.VISIBLE);
                thumpImageBg.setVisibility(View.VISIBLE);
                loadBtnThump.setVisibility(View.VISIBLE);
                loadBtnRingThump.setVisibility(View.VISIBLE);
                seekBar.setEnabled(false);

                new MediaHelper(mainApp);
                loadThumpNail(mainApp.getFilesDir() + "/LK/" + channelid + "/" + remoteId + "pv.png");
            }else {
                new MediaHelper(mainApp);
                imgThump.setVisibility(View.VISIBLE);
                thumpImageBg.setVisibility(View.VISIBLE);
                loadThumpNail(mainApp.getFilesDir() + "/LK/" + channelid + "/" + remoteId + "pv.png");
                int downloadState = new MessageSender(mainApp).getDownloadState(remoteId);
                // Progress is shown only when the state is 1 and a registration exists for this
                // remoteId. Otherwise the download button offers the file with its size.
                boolean task = downloadState == 1 && AppContext.containsRegistration(Long.toString(remoteId));
                if (task) {
                    startDownloadProgress();
                } else {
                    download.setVisibility(View.VISIBLE);
                    download.setText("{fa-download} " + getDownloadFileSize());
                    seekBar.setEnabled(false);
                }
            }
            mAudioManager = (AudioManager) mainApp.getSystemService(Context.AUDIO_SERVICE);
        }
    }
    /**
     * Scales the surface, thumbnail and its background to the largest size that keeps
     * width:height. It needs width and height from a loaded thumbnail.
     */
    public void resizeVideoViews() {

        DisplayMetrics display = mainApp.getResources().getDisplayMetrics();
        int visibleHeight = display.heightPixels;
        final int screensize = mainApp.getResources().getConfiguration().orientation;
        if (screensize == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape orientation, 160 px are held back from the usable height.
            visibleHeight = visibleHeight - 160;
        }
        int maxWidth = display.widthPixels;
        int maxHeight = visibleHeight;

        if(landscape){
            float ratioWidth = (float)maxWidth / width;
            float ratioHeight = (float)maxHeight / height;
            float scaleFactor;
            // Taking the smaller ratio makes both sides fit. On a 1080x1920 screen, a 1280x720
            // clip gets min(0.84375, 2.667) = 0.84375, giving 1080x607.
            if(ratioHeight > ratioWidth){
                scaleFactor = ratioWidth;
            }else {
                scaleFactor = ratioHeight;
            }
            videoView.getLayoutParams().width = (int)( width * scaleFactor);
            videoView.getLayoutParams().height = (int)( height * scaleFactor);
            imgThump.getLayoutParams().width = (int)( width * scaleFactor);
            thumpImageBg.getLayoutParams().width = (int)( width * scaleFactor);
            imgThump.getLayoutParams().height = (int)( height * scaleFactor);
            thumpImageBg.getLayoutParams().height = (int)( height * scaleFactor);
        }else{

            // portrait videos use at most a third of the visible height
            float ratioWidth = (float)maxWidth / width;
            // Example: 1920 / 3 = 640 px of allowed height, so a 720x1280 clip on a 1080-wide
            // screen gets min(1.5, 0.5) = 0.5, giving 360x640.
            float ratioHeight = (float)maxHeight / 3.0F / height;
            float scaleFactor;
            if(ratioHeight > ratioWidth){
                scaleFactor = ratioWidth;
            }else {
                scaleFactor = ratioHeight;
            }

            videoView.getLayoutParams().height = (int)( height * scaleFactor);
            videoView.getLayoutParams().width = (int)( width * scaleFactor);
            imgThump.getLayoutParams().width = (int)( width * scaleFactor);
            thumpImageBg.getLayoutParams().width = (int)( width * scaleFactor);
            imgThump.getLayoutParams().height = (int)( height * scaleFactor);
            thumpImageBg.getLayoutParams().height = (int)( height * scaleFactor);
        }
    }
    /**
     * Switches to the donut progress view and posts the poller r on a new Handler. Handler() binds
     * to the calling thread's Looper, so this must run on a looper thread such as the UI thread.
     */
    public void startDownloadProgress(){
        download.setVisibility(View.GONE);
        seekBar.setEnabled(false);
        circularProgress.setVisibility(View.GONE);
        downProgress.setVisibility(View.VISIBLE);
        cancelDownload.setVisibility(View.VISIBLE);
        downProgress.setMax(100);
        hr = new Handler();
        hr.post(r);

        // extension of the remote file, dot included
        int findex = 1;
        // Scans backwards from the last character; for clip.mp4 the first dot found gives .mp4. If
        // there is no dot, FileExtension keeps its previous value.
        while (findex <= fileurl.length()){
            String text = Character.toString(fileurl.charAt(fileurl.length() - findex));
            if(text.equals(".")){
                FileExtension = fileurl.substring(fileurl.length()-findex);
                break;
            }
            findex++;
        }
    }
    /**
     * Posts HideAfterDelayRunnable once after one second, handing it the Handler it was posted on.
     */
    public void scheduleDelayedTask(){
        final Handler h =new Handler();
        h.postDelayed(new HideAfterDelayRunnable(this, h), 1000);
    }

    public void createProgressTask(){
        progressRunnable = new MediaRefreshRunnable(this);
    }

    /**
     * Moves the seek bar and elapsed time to the player's position. It reposts progressRunnable
     * every 50 ms while playing, so the loop stops by itself on pause. createProgressTask must run
     * first. Any exception, such as from a player already released and nulled, ends the loop
     * quietly.
     */
    public void updatePlayProgress() {
        try{
            if(seekBar != null) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                currentDuration.setText(formatTime(mediaPlayer.getCurrentPosition()));
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(progressRunnable, 50);
                }
            }
        }catch (Exception ex){
        }
    }
    public int position = 0;
    public String previousPath;
    @Override
    public void onAudioFocusChange(int focusChange) {
        // On a loss, the player is released and the position and path are saved. On the next gain,
        // if no player exists, a new one is started on previousPath. Otherwise the existing player
        // is seeked to position, started and paused, so it rests on that frame without playing.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if(mediaPlayer == null) {
                    if (playOnFocus)
                        playVideo(previousPath, rootView); // Resume playback
                }else if(playOnFocus){
                    mediaPlayer.seekTo(position);
                    mediaPlayer.start();
                    mediaPlayer.pause();
                    updatePlayProgress();
                    playOnFocus = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                position = mediaPlayer.getCurrentPosition();
                previousPath = f;
                releasePlayer();
                resetPlaybackViews();
                playOnFocus = true;
                break;
        }
    }

    /**
     * Playback can begin only once the surface exists, because initPlayer hands surfaceHolder to
     * the player.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder1) {
        playVideo(f, rootView);
    }



    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
    /**
     * Builds a thumbnail and its dimensions from the local video's frames. It returns false if the
     * file is missing or any step throws, for example when getHeight is called on a null
     * thumbnail.
     */
    public boolean loadVideoThumbnail(String fileThump) {
        File f_l = new File(fileThump);
        try {
            if (f_l.exists())
            {
                b = ThumbnailUtils.createVideoThumbnail(f_l.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                height = b.getHeight();
                width = b.getWidth();
                landscape = width >= height;
                imgThump.setImageBitmap(b);

            }else return false;
        }catch (Exception ex){
            ex.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Prepares the full-window view: poz seeds position and playState 1 means playing. The
     * thumbnail is loaded only to learn width and height and is then hidden. Registering the
     * surface callback here is what later starts playback through surfaceCreated.
     */
    public void showVideo(int poz, int playState, long dir, long remoteid){
        remoteId = remoteid;
        channelid = dir;
        position = poz;
        setOnClickListeners();
        isFullWindow = true;
        isPlaying = playState == 1;
        // remoteId 0 means a local-only file, so the dimensions come from its frames; otherwise
        // they come from the downloaded preview image.
        if(remoteId == 0)
            loadVideoThumbnail(f);
        else
            loadThumpNail(mainApp.getFilesDir() + "/LK/"+ channelid+"/" + remoteId + "pv.png");
        imgThump.setVisibility(View.GONE);
        thumpImageBg.setVisibility(View.GONE);
        loadBtnThump.setVisibility(View.GONE);
        loadBtnRingThump.setVisibility(View.GONE);
        mAudioManager = (AudioManager) mainApp.getSystemService(Context.AUDIO_SERVICE);
        final int screenMode = mainApp.getResources().getConfiguration().orientation;
        // A portrait screen with a landscape clip fits through resizeVideoViews. A landscape
        // screen with a portrait clip fits the full display. Any other combination fills the
        // parent.
        if(screenMode == Configuration.ORIENTATION_PORTRAIT && landscape){
            resizeVideoViews();
        }else if(screenMode == Configuration.ORIENTATION_LANDSCAPE && !landscape){
                DisplayMetrics display = mainApp.getResources().getDisplayMetrics();
                int maxWidth = display.widthPixels;
                int maxHeight = display.heightPixels;

                float ratioWidth = (float)maxWidth / width;
                float ratioHeight = (float)maxHeight / height;
                float scaleFactor;
                if(ratioHeight > ratioWidth){
                    scaleFactor = ratioWidth;
                }else {
                    scaleFactor = ratioHeight;
                }
                videoView.getLayoutParams().height = (int) (height * scaleFactor);
                videoView.getLayoutParams().width = (int) (width * scaleFactor);
                imgThump.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                thumpImageBg.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

                imgThump.getLayoutParams().height = (int) maxHeight;
                thumpImageBg.getLayoutParams().height = (int) maxHeight;
            }
            else {
            videoView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            videoView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        }
        ((android.support.v7.app.AppCompatActivity)mainApp).getWindow().setFormat(PixelFormat.UNKNOWN);
        //Displays a video file.
        surfaceHolder = videoView.getHolder();
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.setSizeFromLayout();
        surfaceHolder.addCallback(surfaceCallback);//SurfaceHolder.Callback
        videoView.setVisibility(View.VISIBLE);
        seekBar.setEnabled(true);
        if(isPlaying){
            play.setVisibility(View.INVISIBLE);
            pause.setVisibility(View.VISIBLE);
        }else{
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * attachView must run before the new player is created, since it releases the previous shared
     * player. setDisplay relies on surfaceHolder having been set by showVideo.
     */
    public void initPlayer(View rootView){

        attachView(rootView);
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setScreenOnWhilePlaying(true);

    }
    /**
     * In full window, this frees the player and finishes the activity, so mainApp must be an
     * Activity. Otherwise it packs the file, seek position, play state, orientation and size into
     * a Bundle under intentparam and opens VideoFullWindowActivity.
     */
    public void toggleFullWindow(){
        if(isFullWindow){
            isFullWindow = false;
            if(mediaPlayer != null)
                activeInstance.releasePlayer();
            ((Activity)mainApp).finish();
        }else{
            Bundle b = new Bundle();
            b.putInt("isotherapp",0);
            b.putString("filepathname",f);
            b.putInt("seekto",seekBar.getProgress());
            // Play state and seek position are read before releasePlayer nulls the shared player,
            // so this branch needs a live player.
            if(mediaPlayer.isPlaying()){
                b.putInt("isplaying",1);
            }else{
                b.putInt("isplaying",0);
            }
            if(landscape){
                b.putInt("islandscape",1);
            }else{
                b.putInt("islandscape",0);
            }
            b.putInt("vHieght",height);
            b.putInt("vWidth",width);
            Intent sendVideo = new Intent(mainApp, VideoFullWindowActivity.class);
            sendVideo.putExtra("intentparam",b);
            releasePlayer();
            resetPlaybackViews();
            mainApp.startActivity(sendVideo);

        }
    }


    /**
     * Hands the shared player over to view: the current owner is released and the previous row is
     * reset before view becomes mediaParentView. If anything throws, the exception is swallowed
     * and mediaParentView keeps its old value.
     */
    public void attachView(View view) {
        try {
            if (mediaPlayer != null) {
                (activeInstance != null ? activeInstance : this).releasePlayer();
                if (mediaParentView != null)
                    resetPlaybackViews();
            }
            mediaParentView = view;
        }catch (Exception ex){
            ex.getMessage();
        }
    }
    /**
     * Does nothing without a player. surfaceHolder must already be set, as showVideo does, because
     * the callback is removed without a check.
     */
    public void releasePlayer() {
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            if(mAudioManager != null)
                mAudioManager.abandonAudioFocus(this);
            surfaceHolder.removeCallback(this);
            try {
                // stop throws IllegalStateException in states such as still preparing; release
                // still runs after it.
                mediaPlayer.stop();
            } catch (IllegalStateException ex) { }
            mediaPlayer.release();
            mediaPlayer = null;
            playingPath = "";
            activeInstance = null;
        }
    }

    /**
     * setDataSource must come before prepareAsync, and MediaPreparedListener takes over once the
     * player is ready. Returns true once preparation has been requested, and false if any step
     * throws, for example a bad path.
     */
    public boolean playVideo(String path, View rootview){
        boolean b = false;
        try {
            playingPath = path;
            initPlayer(rootview);
            activeInstance = this;
            mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this));
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            mediaPlayer.setWakeMode(mainApp, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
            mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
            b = true;
        }catch (Exception ex){
            ex.getMessage();
        }
        return b;
    }
    /**
     * Uses integer arithmetic: 5,000 ms gives 00:05 and 75,000 gives 1:15. From one hour up it
     * shows hours and minutes only, so 3,725,000 gives 1:02.
     */
    public String formatTime(int durationMs){
        String result = "";
        int s = durationMs/1000;
        if(s > 59){
            int m = s/60;
            if(m > 59){
                int h = m/60;
                m = m%60;
                String min = m > 9 ? m + "" : "0" + m;
                result = h + ":" +  min;
            }else {
                s = s % 60;
                String sec = s > 9 ? s + "" : "0" + s;
                result = m + ":" +  sec;
            }
        }else {
            String sec = s > 9 ? s + "" : "0" + s;
            result = "00:" +  sec;
        }
        return result;
    }

}
