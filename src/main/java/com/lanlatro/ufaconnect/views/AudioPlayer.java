/*
 * Shows an inline audio player for one media item and plays its file through one MediaPlayer held
 * in static fields, so only one item plays at a time across all instances. Setup runs in order:
 * the constructor inflates the layout, bindViews finds the child controls, initControls attaches
 * the click and seek listeners and fetches the AudioManager, and createProgressUpdater runs before
 * progress polling starts. playFile goes through attachView, which releases any earlier player and
 * resets the controls of the previously attached view. It then starts async preparation with
 * prepared, completion and error listeners. updateProgress repaints the seek bar and time while
 * playing, and audio focus changes pause or resume playback.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.feed.MediaItem2;

import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class AudioPlayer extends RelativeLayout implements AudioManager.OnAudioFocusChangeListener {

    public DataStore settings = AppContext.instance.coreManager;
    public Context context;
    /**
     * Set only by a transient focus loss that paused playback; a focus gain resumes only while
     * this is true, and a lasting loss clears it.
     */
    public boolean resumeOnFocus = false;
    public AudioManager audioManager;
    public boolean pendingFlag = false;
    /**
     * When true, the next focus gain with no player loaded starts playing item's file and then
     * clears this flag.
     */
    public boolean pendingLoad = false;
    public AudioPlayer self = this;

    public View rootView;
    /**
     * The item whose filePath is played when a pending load starts on focus gain.
     */
    public MediaItem2 item;
    // THESE CONTROLS ARE UNIQUE STATICS  - THERE CAN BE ONLY ONE
    public static MediaPlayer mediaPlayer;
    /**
     * Path last handed to the shared player; releasePlayer sets it to an empty string.
     */
    public static String currentPath;
    /**
     * The view whose controls the static show and reset methods change; attachView moves it to the
     * view passed to the newest playFile call.
     */
    public static View currentView;
    /**
     * The instance that last called playFile; releasePlayer sets it back to null.
     */
    public static AudioPlayer activePlayer;

    /**
     * The instance that last ran bindViews.
     */
    public static AudioPlayer attachedPlayer;

    IconTextView infoIcon;
    TextView infoText;
    TextView seekText;
    public SeekBar seekBar;
    public IconButton playButton;
    IconButton pauseButton;
    Visualizer fxVisualizer;
    LKAudioVisualizer waveVisualizer;

    /**
     * Posted every 50 ms while playing; it stays null until createProgressUpdater runs.
     */
    Runnable progressUpdater;

    public AudioPlayer(Context context) {
        super(context);
        initView();
    }

    /**
     * Returns the shared view to its idle look but keeps the seek position, so a paused item still
     * shows where it stopped.
     */
    public static void showStoppedControls() {
        if (currentView == null)
            return;
        currentView.findViewById(R.id.playBtn).setVisibility(VISIBLE);
        currentView.findViewById(R.id.pauseBtn).setVisibility(INVISIBLE);
        currentView.findViewById(R.id.visualizer).setVisibility(INVISIBLE);
        currentView.findViewById(R.id.infoIcn).setVisibility(VISIBLE);
    }

    /**
     * Does what showStoppedControls does and also zeroes and disables the seek bar and hides the
     * time text; it runs when the player is released or replaced.
     */
    public static void resetStoppedControls() {
        if (currentView == null)
            return;
        currentView.findViewById(R.id.playBtn).setVisibility(VISIBLE);
        currentView.findViewById(R.id.pauseBtn).setVisibility(INVISIBLE);
        currentView.findViewById(R.id.visualizer).setVisibility(INVISIBLE);
        currentView.findViewById(R.id.infoIcn).setVisibility(VISIBLE);
        ((SeekBar) currentView.findViewById(R.id.seekBar)).setProgress(0);
        currentView.findViewById(R.id.seekText).setVisibility(View.INVISIBLE);
        currentView.findViewById(R.id.seekBar).setEnabled(false);
    }

    private void initView() {
        context = getContext();
        RelativeLayout.inflate(getContext(), R.layout.audio_player_view_layout, this);
    }

    /**
     * Uses the shared player's audio session id, so mediaPlayer must exist first. It takes the
     * largest capture size and captures at half the maximum rate, with waveform on and FFT off. A
     * failure is only logged, and playback goes on without the visualizer.
     */
    final void setupVisualizer() {
        try {
            fxVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            fxVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            fxVisualizer.setDataCaptureListener(new VisualizerDataListener(self), Visualizer.getMaxCaptureRate() / 2, true, false);
        } catch (Exception e) {
            e.getMessage();
            Log.v("AUDIO", "" + e);
        }
    }

    public void bindListeners() {
        playButton.setOnClickListener(new PlayClickListener2(this));
        pauseButton.setOnClickListener(new PauseClickListener2(this));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
    }

    /**
     * bindViews must run before this, because it uses the buttons and seek bar that bindViews
     * finds; the seek bar starts disabled.
     */
    public void initControls() {
        bindListeners();
        playButton.setVisibility(VISIBLE);
        seekBar.setEnabled(false);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void createProgressUpdater() {
        progressUpdater = new PlayerStartTask(this);
    }

    Handler handler = new Handler();
    int retryCount = 0;

    /**
     * Copies the player position, in milliseconds, into the seek bar and time text, so the seek
     * bar's range must use milliseconds too. While playing it shows the visualizer, time and pause
     * button and reposts progressUpdater after 50 ms. Once playback stops, nothing reposts and the
     * polling ends. Any exception is only logged.
     */
    public void updateProgress() {
        try {
            if (seekBar != null && mediaPlayer != null) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                seekText.setText(formatTime(mediaPlayer.getCurrentPosition()));
                if (mediaPlayer.isPlaying()) {
                    if (waveVisualizer.getVisibility() != VISIBLE) {
                        waveVisualizer.setVisibility(VISIBLE);
                        infoIcon.setVisibility(View.INVISIBLE);
                    }
                    if (seekText.getVisibility() != VISIBLE) {
                        seekText.setVisibility(VISIBLE);
                    }
                    if (seekText.getVisibility() != VISIBLE) {
                        seekText.setVisibility(VISIBLE);
                    }
                    if (pauseButton.getVisibility() != VISIBLE) {
                        playButton.setVisibility(View.INVISIBLE);
                        pauseButton.setVisibility(VISIBLE);
                    }
                    handler.postDelayed(progressUpdater, 50);
                }
            }
        } catch (Exception e) {
            Log.v("AUDIO", "" + e);
        }

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Other focus changes, such as a transient loss that allows ducking, match no case and do
        // nothing.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // With no player loaded, a gain only starts a deferred load; this relies on
                // bindViews having set item and rootView.
                if (mediaPlayer == null) {

                    // see if we want to play pending load
                    if (this.pendingLoad == true) {
                        playFile(item.filePath, rootView);
                        seekBar.setEnabled(true);
                        pendingLoad = false;
                    }
                }
                // resume playback
                else if (mediaPlayer.isPlaying() == false && resumeOnFocus == true) {
                    // Resuming restarts the progress chain, which stopped reposting when the
                    // player paused.
                    mediaPlayer.start();
                    updateProgress();
                    waveVisualizer.setVisibility(VISIBLE);
                    infoIcon.setVisibility(View.INVISIBLE);
                    infoText.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(INVISIBLE);
                    pauseButton.setVisibility(VISIBLE);
                    resumeOnFocus = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // pause for the lasting loss and do not resume on its own
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    showStoppedControls();
                }
                // Cleared even when nothing was playing, so an earlier transient pause is not
                // resumed after a lasting loss.
                resumeOnFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // pause for the short loss and resume once focus comes back
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    showStoppedControls();
                    resumeOnFocus = true;
                }
                break;
        }
    }

    /**
     * Attaching the view first releases any existing shared player, so only one MediaPlayer exists
     * at a time.
     */
    public void setFreshAudioPlayer(View view){
        attachView(view);
        mediaPlayer = new MediaPlayer();
    }

    public void bindViews(MediaItem2 item){
        this.rootView = this;
        this.item = item;
        this.playButton = (IconButton) this.findViewById(R.id.playBtn);
        this.pauseButton = (IconButton) this.findViewById(R.id.pauseBtn);
        this.infoIcon = (IconTextView) this.findViewById(R.id.infoIcn);
        this.waveVisualizer = (LKAudioVisualizer) this.findViewById(R.id.visualizer);
        this.seekBar = (SeekBar) this.findViewById(R.id.seekBar);
        this.infoText = (TextView) this.findViewById(R.id.infoText);
        this.seekText = (TextView) this.findViewById(R.id.seekText);

        // The static field is assigned through the instance, so every AudioPlayer shares it.
        this.attachedPlayer = this;

    }

    public AudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AudioPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * resetStoppedControls works on currentView, so it must run before currentView is replaced;
     * that way it resets the old item's controls, not the new one's. If releasing throws, the
     * exception is swallowed and the assignment below is skipped, leaving the old view attached.
     */
    public void attachView(View view){
        try {
            if(mediaPlayer != null) {
                releasePlayer();
                if(currentView != null){
                    resetStoppedControls();
                }
            }
            this.currentView = view;
        } catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Returns true once async preparation has started, not once sound plays; what happens when
     * preparation finishes is up to AudioPlayerPreparedListener. An exception such as a bad path
     * from setDataSource returns false, while the fresh player and new currentView stay in place.
     */
    public boolean playFile(String filepath, View view) {
        try {

            setFreshAudioPlayer(view);
            currentPath = filepath;  // set current active filepath
            activePlayer = this;

            mediaPlayer.setDataSource(filepath);
            mediaPlayer.setOnPreparedListener(new AudioPlayerPreparedListener(self));
            // A partial wake lock keeps the CPU running during playback with the screen off; the
            // app needs the WAKE_LOCK permission for this.
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnCompletionListener(new AudioCompletionListener(self));
            mediaPlayer.setOnErrorListener(new AudioErrorListener(self));
            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception ex) {
            ex.getMessage();
        }
        return false;
    }

    // Formats a position in ms as m:ss, or as h:mm from one hour on
    public String formatTime(int time) {
        // Examples: 45000 ms gives "00:45"; 125000 ms is 2 min 5 s and gives "2:05"; 3725000 ms is
        // 62 min and gives "1:02" as hours and minutes, with the seconds dropped. Anything under
        // one second gives "00:00".
        String timer = "";
        int newTime = time / 1000;
        if (newTime > 59) {
            int minutes = newTime / 60;
            if (minutes > 59) {
                int hourTemp = minutes / 60;
                int min = minutes % 60;
                if (min > 9)
                    timer = hourTemp + ":" + min;
                else
                    timer = hourTemp + ":" + "0" + min;
            } else {
                int sec = newTime % 60;
                if (sec > 9)
                    timer = minutes + ":" + sec;
                else
                    timer = minutes + ":" + "0" + sec;
            }
        } else {
            timer = "00" + ":";
            if (newTime > 9)
                timer = timer + newTime;
            else
                timer = timer + "0" + newTime;
        }
        return timer;
    }


    /**
     * Does nothing when no player exists. stop is wrapped because MediaPlayer throws
     * IllegalStateException when stop is called in a state that does not allow it. The listeners
     * are cleared before reset and release so that no late callback reaches this view.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                resetStoppedControls();
            }
            if (audioManager != null)
                audioManager.abandonAudioFocus(this);

            // Releases this instance's visualizer and the active player's as well, since the
            // instance releasing the shared player may not be the one that set the visualizer up.
            // Any error here, including a null activePlayer, is ignored so the player itself still
            // gets released.
            try{
                if (fxVisualizer != null) {
                    fxVisualizer.setEnabled(false);
                    fxVisualizer.release();
                    fxVisualizer = null;
                }
                if (activePlayer.fxVisualizer != null) {
                    activePlayer.fxVisualizer.setEnabled(false);
                    activePlayer.fxVisualizer.release();
                    activePlayer.fxVisualizer = null;
                }
            }
            catch (Exception ex){ }
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ex) { }
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentPath = "";
            activePlayer = null;
        }
    }

    /**
     * Callback that passes a chosen media item to whatever object is stored in listener.
     */
    public interface AudioSourceListener {
        void onSourceSelected(MediaItem2 sourceItem);
    }

    public AudioSourceListener listener;
}
