/*
 * Drives one audio-message row (play and pause buttons, seek bar, visualizer, and transfer buttons
 * with a donut progress) and plays its file through a single MediaPlayer kept in a static field,
 * so one player serves every row. A row is set up through applyState or bindItemState, which
 * attach listeners and choose which controls are visible from the file or message transfer state.
 * Playback runs startPlayback, then preparePlayer, then attachView, which releases any earlier
 * player and resets the previous row before taking over currentView. While playing, updateProgress
 * moves the seek bar and posts progressTask every 50 ms, and onAudioFocusChange pauses, stops or
 * resumes as focus moves. The static mediaPlayer, currentPath, activePlayer and currentView are
 * shared by all instances, and releasePlayer clears the first three together.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.feed.ChatMessage;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.MediaHelper;

/**
 * Acts as its own audio-focus listener, and releasePlayer abandons focus with this same instance.
 */
public class AudioPlayerView implements AudioManager.OnAudioFocusChangeListener {

  /**
   * Shared by every instance: preparePlayer sets a fresh player and releasePlayer releases it and
   * sets it back to null.
   */
  public static MediaPlayer mediaPlayer = null;
  public static String currentPath;

  /**
   * Both constructors overwrite this, so it holds the most recently built instance.
   */
  public static AudioPlayerView activeInstance;
  /**
   * The instance whose file was last given to startPlayback; releasePlayer clears it.
   */
  public static AudioPlayerView activePlayer = null;
  public com.lanlatro.ufaconnect.core.DataStore userSession = com.lanlatro.ufaconnect.core.basecore.AppContext.instance.coreManager;
  /**
   * The row whose controls resetPlayControls and resetAllControls change; attachView replaces it.
   */
  public static View currentView = null;
  public View rootView;
  public SeekBar seekBar;
  public Visualizer visualizer;
  /**
   * An empty path means there is no local copy, and setupView then offers a download instead of
   * play.
   */
  public String filePath = "";
  public TextView infoText;
  public Context context;
  public IconTextView downloadButton;
  public IconTextView cancelDownloadButton;
  public IconTextView uploadButton;
  public IconTextView cancelUploadButton;
  public LKDonutProgress progressDonut;
  public ProgressBar initialProgress;
  public Button playButton;
  public Button pauseButton;
  public IconTextView infoButton;
  public LKAudioVisualizer visualizerView;
  public TextView seekText;
  public Typeface typeface;
  public app.events.ActionHandler fileRecord;
  public long fileId = 0;
  public ChatMessage mediaItem;
  public AudioManager audioManager;
  public AudioPlayerView self = this;
  /**
   * Set only when a transient focus loss paused playback, so regaining focus resumes that pause
   * but not one the user made.
   */
  public boolean pausedByFocus = false;
  /**
   * Set after a full focus loss released the player; the next focus gain with no player restarts
   * filePath.
   */
  public boolean pendingPlay = false;
  public long durationMs = 0;
  /**
   * True when the row was bound as currently playing; it picks the playing or stopped set of
   * controls.
   */
  public boolean visualizerEnabled = false;
  Handler delayHandler = new Handler();
  /**
   * Built by createProgressTask and reposted by updateProgress every 50 ms while the player plays.
   */
  Runnable progressTask;
  int playMode = 0;
  public int id = 0;
  public int kind = 0;
  public String fileName;
  public long remoteId = 0;
  public int fileSize = 0;
  String fileExtension;
  Handler progressHandler;
  /**
   * These three runnables are posted to progressHandler by showUploadProgress,
   * showDownloadProgress and showDownloading, one each.
   */
  Runnable uploadTick = new ProgressUpdater(this);
  Runnable downloadTick = new DownloadStateUpdater(this);
  Runnable downloadProgressTick = new ProgressUpdater2(this);

  /**
   * Looks up the row's controls and applies the icon font, but leaves kind at 0, so setupView does
   * nothing for this instance unless kind is later set to 2.
   */
  public AudioPlayerView(final Context context, View view, String filePath, int fileSize) {
    this.context = context;
    this.rootView = view;
    this.fileSize = fileSize;
    this.filePath = filePath;

    this.downloadButton = (IconTextView) (view.findViewById(R.id.ap_download));
    this.cancelDownloadButton = (IconTextView)(view.findViewById(R.id.ap_canceldownload));
    this.uploadButton = (IconTextView) (view.findViewById(R.id.ap_upload));
    this.cancelUploadButton = (IconTextView)(view.findViewById(R.id.ap_cancelupoad));
    this.progressDonut = (LKDonutProgress)view.findViewById(R.id.ap_donut_progress);
    this.initialProgress = (ProgressBar) view.findViewById(R.id.ap_initialpbar);
    this.playButton = (Button) view.findViewById(R.id.ap_play);
    this.pauseButton = (Button) view.findViewById(R.id.ap_pause);
    this.infoButton = (IconTextView) view.findViewById(R.id.ap_infobtn);
    this.visualizerView = (LKAudioVisualizer) view.findViewById(R.id.ap_visualizer);
    this.seekBar = (SeekBar) view.findViewById(R.id.ap_seekbar);
    this.infoText = (TextView) view.findViewById(R.id.ap_infobtntext);
    this.seekText = (TextView) view.findViewById(R.id.ap_seektext);
    // The icon font is loaded from assets for each instance, and the buttons draw their glyphs
    // with it.
    this.typeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
    this.downloadButton.setTypeface(this.typeface);
    this.cancelDownloadButton.setTypeface(this.typeface);
    this.playButton.setTypeface(this.typeface);
    this.pauseButton.setTypeface(this.typeface);
    this.infoButton.setTypeface(this.typeface);
    this.cancelUploadButton.setTypeface(this.typeface);
    AudioPlayerView.activeInstance = this;



  }
  /**
   * Returns the current row to its stopped look but keeps the seek position, which suits a
   * transient focus pause.
   */
  public static void resetPlayControls(){
    if (AudioPlayerView.currentView != null) {
      AudioPlayerView.currentView.findViewById(R.id.ap_play).setVisibility(View.VISIBLE);
      AudioPlayerView.currentView.findViewById(R.id.ap_pause).setVisibility(View.INVISIBLE);
      AudioPlayerView.currentView.findViewById(R.id.ap_visualizer).setVisibility(View.INVISIBLE);
      AudioPlayerView.currentView.findViewById(R.id.ap_infobtn).setVisibility(View.VISIBLE);
    }
  }
  /**
   * Also rewinds the seek bar to 0, hides the time label and disables seeking, for when the player
   * is released.
   */
  public static void resetAllControls(){

    if (AudioPlayerView.currentView != null) {
      AudioPlayerView.currentView.findViewById(R.id.ap_play).setVisibility(View.VISIBLE);
      AudioPlayerView.currentView.findViewById(R.id.ap_pause).setVisibility(View.INVISIBLE);
      AudioPlayerView.currentView.findViewById(R.id.ap_visualizer).setVisibility(View.INVISIBLE);
      AudioPlayerView.currentView.findViewById(R.id.ap_infobtn).setVisibility(View.VISIBLE);
      ((SeekBar)AudioPlayerView.currentView.findViewById(R.id.ap_seekbar)).setProgress(0);
      AudioPlayerView.currentView.findViewById(R.id.ap_seektext).setVisibility(View.INVISIBLE);
      AudioPlayerView.currentView.findViewById(R.id.ap_seekbar).setEnabled(false);
    }
  }

 public AudioPlayerView(final Context context, View view, int id, int kind, String fileName, long fileId, long remoteId,String localPath, int fileSize, long durationMs) {

        this.context = context;
        this.rootView = view;
        this.id = id;
        this.kind = kind;
        this.fileName = fileName;
        this.fileId = fileId;
        this.remoteId = remoteId;
        this.durationMs = durationMs;
        this.fileSize = fileSize;
        // An empty localPath leaves filePath empty, which setupView reads as not downloaded; for
        // example, fileId 42 and localPath "a.ogg" give <filesDir>/LK/42/a.ogg.
        if (!localPath.isEmpty()) {
            this.filePath = context.getFilesDir()+"/LK/"+fileId+"/"+localPath;
        }
        this.downloadButton = (IconTextView)(view.findViewById(R.id.ap_download));
        this.cancelDownloadButton = (IconTextView)(view.findViewById(R.id.ap_canceldownload));
        this.uploadButton = (IconTextView)(view.findViewById(R.id.ap_upload));
        this.cancelUploadButton = (IconTextView)(view.findViewById(R.id.ap_cancelupoad));
        this.progressDonut = (LKDonutProgress)view.findViewById(R.id.ap_donut_progress);
        this.initialProgress = (ProgressBar)view.findViewById(R.id.ap_initialpbar);
        this.playButton = (Button)view.findViewById(R.id.ap_play);
        this.pauseButton = (Button)view.findViewById(R.id.ap_pause);
        this.infoButton = (IconTextView)view.findViewById(R.id.ap_infobtn);
        this.visualizerView = (LKAudioVisualizer)view.findViewById(R.id.ap_visualizer);
        this.seekBar = (SeekBar)view.findViewById(R.id.ap_seekbar);
        this.infoText = (TextView)view.findViewById(R.id.ap_infobtntext);
        this.seekText = (TextView)view.findViewById(R.id.ap_seektext);

        this.typeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        this.downloadButton.setTypeface(this.typeface);
        this.cancelDownloadButton.setTypeface(this.typeface);
        this.playButton.setTypeface(this.typeface);
        this.pauseButton.setTypeface(this.typeface);
        this.infoButton.setTypeface(this.typeface);
        this.cancelUploadButton.setTypeface(this.typeface);

        // A zero duration leaves the info text as the layout had it.
        if (durationMs != 0) {
            this.infoText.setText(formatTime((int) durationMs));
        }
      AudioPlayerView.activeInstance = this;


    }
  /**
   * Attaches a Visualizer to the shared player's audio session, capturing waveform data (not FFT)
   * at the largest capture size and half the maximum rate, so mediaPlayer must already exist.
   * Failures are swallowed, and playback then goes on without waveform data.
   */
  final void setupVisualizer() {

    try {
      this.visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
      this.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
      this.visualizer.setDataCaptureListener(new VisualizerCaptureListener(this),Visualizer.getMaxCaptureRate() / 2, true, false);

    }catch(Exception e){
      e.getMessage();


    }

  }
  /**
   * Only rows of kind 2 are set up. With a local file the play button shows. Without one, the row
   * asks whether a download for remoteId is running and shows either its progress or a download
   * button labelled with the size.
   */
  public void setupView() {
    if (this.kind == 2) {
      this.bindPlayerListeners();
      this.bindClickListeners();

      if (!this.filePath.isEmpty()) {
        this.playButton.setVisibility(View.VISIBLE);
        this.seekBar.setEnabled(false);
      } else {
        this.infoButton.setTextColor(Color.GRAY);
        int status = new com.lanlatro.ufaconnect.core.MessageSender(this.context).getFileDownloadStatus(remoteId);
        // Status 1 together with a live registration for remoteId counts as a download in
        // progress.
        if (status == 1 && com.lanlatro.ufaconnect.core.basecore.AppContext.containsRegistration(Long.toString(remoteId))) {
          this.showDownloading();
        } else {
          this.downloadButton.setVisibility(View.VISIBLE);
          this.infoText.setText(formatSize());
          this.seekBar.setEnabled(false);
        }
      }

      // releasePlayer abandons audio focus only when audioManager has been set here or in another
      // setup path.
      this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }
  }

  public void bindClickListeners(){
    this.downloadButton.setOnClickListener(new PlayClickListener(this));
    this.cancelDownloadButton.setOnClickListener(new CancelClickListener(this));
  }

  /**
   * Hides every transfer control, donut included, and hands the display to downloadTick on a new
   * Handler bound to the calling thread's looper; each call replaces progressHandler.
   */
  public void showDownloadProgress(){
    this.downloadButton.setVisibility(View.GONE);
    this.initialProgress.setVisibility(View.GONE);
    this.progressDonut.setVisibility(View.GONE);
    this.cancelDownloadButton.setVisibility(View.GONE);
    this.playButton.setVisibility(View.INVISIBLE);
    this.progressDonut.setMax(100);
    this.progressHandler = new Handler();
    this.progressHandler.post(this.downloadTick);
  }
  /**
   * Same as showDownloadProgress but for uploads, and here the play button is removed from layout
   * (GONE) instead of only hidden.
   */
  public void showUploadProgress(){
    this.uploadButton.setVisibility(View.GONE);
    this.initialProgress.setVisibility(View.GONE);
    this.progressDonut.setVisibility(View.GONE);
    this.cancelUploadButton.setVisibility(View.GONE);
    this.playButton.setVisibility(View.GONE);
    this.progressDonut.setMax(100);
    this.progressHandler = new Handler();
    this.progressHandler.post(this.uploadTick);
  }

  /**
   * Shows the donut and the cancel button, starts downloadProgressTick, then works out
   * fileExtension from fileName, which must not be null.
   */
  public void showDownloading(){
    this.downloadButton.setVisibility(View.GONE);
    this.seekBar.setEnabled(false);
    this.initialProgress.setVisibility(View.GONE);
    this.progressDonut.setVisibility(View.VISIBLE);
    this.cancelDownloadButton.setVisibility(View.VISIBLE);
    this.progressDonut.setMax(100);
    this.progressHandler = new Handler();
    this.progressHandler.post(this.downloadProgressTick);
    // Take the extension, dot included, from the last dot of the file name
    for(int i=1;i<=this.fileName.length();i++){
      // For "voice.note.ogg" the backward scan stops at i = 4 (index 10) and gives ".ogg"; a name
      // with no dot leaves fileExtension unchanged.
      if(Character.toString(this.fileName.charAt(this.fileName.length()-i)).equals(".")){
        this.fileExtension = this.fileName.substring(this.fileName.length()-i);
        break;
      }
    }

  }

  /**
   * updateProgress posts progressTask, so this must run first for the updates to repeat.
   */
  public void createProgressTask(){
    this.progressTask = new DelayedPlayerRunnable(this);
  }








  /**
   * Sets the seek bar and time label to the player position in milliseconds, so the bar's maximum
   * must use the same unit. While the player plays it switches to the playing controls and
   * schedules progressTask 50 ms later. Once playback stops no further post is made, and any
   * exception ends the cycle without notice.
   */
  public void updateProgress() {

    try {
      if (this.seekBar != null) {

        this.seekBar.setProgress(AudioPlayerView.mediaPlayer.getCurrentPosition());
        this.seekText.setText(formatTime(AudioPlayerView.mediaPlayer.getCurrentPosition()));

        if (AudioPlayerView.mediaPlayer.isPlaying()) {


          // These checks stop the views being set again on every 50 ms tick when they are already
          // in the playing state.
          if (this.visualizerView.getVisibility() != View.VISIBLE) {
            this.visualizerView.setVisibility(View.VISIBLE);
            this.infoButton.setVisibility(View.INVISIBLE);
          }

          if (this.seekText.getVisibility() != View.VISIBLE) {
            this.seekText.setVisibility(View.VISIBLE);
          }

          if (this.seekText.getVisibility() != View.VISIBLE) {
            this.seekText.setVisibility(View.VISIBLE);
          }

          if (this.pauseButton.getVisibility() != View.VISIBLE) {
            this.playButton.setVisibility(View.INVISIBLE);
            this.pauseButton.setVisibility(View.VISIBLE);
          }

          this.delayHandler.postDelayed(this.progressTask, 50);
        }
      }
      } catch(Exception e){}
    }

      @Override
      public void onAudioFocusChange ( int focusChange){
        switch (focusChange) {
          case AudioManager.AUDIOFOCUS_GAIN:
            // With no player, focus gain only restarts playback that a full loss marked as
            // pending.
            if (AudioPlayerView.mediaPlayer == null) {
              if (this.pendingPlay) {
                this.startPlayback(this.filePath, this.rootView);
                this.seekBar.setEnabled(true);
                this.pendingPlay = false;
              }
            } else if (!AudioPlayerView.mediaPlayer.isPlaying() && this.pausedByFocus) {
              AudioPlayerView.mediaPlayer.start();
              this.updateProgress();
              this.visualizerView.setVisibility(View.VISIBLE);
              this.infoButton.setVisibility(View.INVISIBLE);
              this.infoText.setVisibility(View.INVISIBLE);
              this.playButton.setVisibility(View.INVISIBLE);
              this.pauseButton.setVisibility(View.VISIBLE);
              this.pausedByFocus = false;
            }
            break;

          case AudioManager.AUDIOFOCUS_LOSS:
            // A full loss stops and releases the player only for rows without a bound ChatMessage,
            // and marks pendingPlay so that regaining focus calls startPlayback again.
            if (this.mediaItem == null) {

              if (AudioPlayerView.mediaPlayer.isPlaying()) {
                AudioPlayerView.mediaPlayer.stop();
              }

              if (AudioPlayerView.currentView != null) {
                AudioPlayerView.resetAllControls();
              }

              this.releasePlayer();

              this.pendingPlay = true;

            }
            break;

          // A transient loss pauses but keeps the position, so AUDIOFOCUS_GAIN can resume from the
          // same point.
          case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            if (AudioPlayerView.mediaPlayer.isPlaying()) {
              AudioPlayerView.mediaPlayer.pause();
              AudioPlayerView.resetPlayControls();
              this.pausedByFocus = true;
            }
            break;

          // Ducking requests are ignored, and playback continues unchanged.
          case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            break;
        }
      }

      /**
       * isPlaying is an int flag in which only 1 means playing, and mode is stored as playMode. A
       * new instance gets the plain player setup, while any other instance goes through setupView
       * to check local file and download state. Visibility is then set for the playing state, and
       * FileReloadTask is posted to run after the current pass.
       */
      public void applyState ( boolean isNewInstance, int mode, int isPlaying){

        this.playMode = mode;

        this.visualizerEnabled = isPlaying == 1;

        if (isNewInstance) {
          this.setupPlayerState();
        } else {
          this.setupView();
        }

        // Show controls based on the playing state
        if (this.visualizerEnabled) {
          this.playButton.setVisibility(View.INVISIBLE);
          this.pauseButton.setVisibility(View.VISIBLE);
          this.visualizerView.setVisibility(View.VISIBLE);
          this.infoText.setVisibility(View.INVISIBLE);
          this.seekText.setVisibility(View.VISIBLE);
          this.infoButton.setVisibility(View.INVISIBLE);
          this.playButton.setVisibility(View.INVISIBLE);
          this.pauseButton.setVisibility(View.VISIBLE);

        } else {
          this.playButton.setVisibility(View.VISIBLE);
          this.pauseButton.setVisibility(View.INVISIBLE);
          this.infoButton.setVisibility(View.VISIBLE);
          this.infoText.setVisibility(View.VISIBLE);
        }

        new Handler().post(new FileReloadTask(this));

      }

      /**
       * Integer division truncates: 1536 bytes give "1 Kb" and 3,145,728 give "3 Mb". Zero gives
       * "unknown", and any other size not above 1024 bytes gives "1 Kb".
       */
      public String formatSize () {

        if (this.fileSize > 1024) {
          int size = (this.fileSize / 1024);

          if (size >= 1024) {
            return ((size / 1024)) + " Mb";
          }
          return ((size)) + " Kb";

        }else if(this.fileSize == 0){
          return ("unknown");
        }

        return ("1 Kb");
      }

      /**
       * Every setup path calls this, so play, pause and seeking are wired whatever the transfer
       * state.
       */
      public void bindPlayerListeners () {
        this.playButton.setOnClickListener(new PlayPauseClickListener(this));
        this.pauseButton.setOnClickListener(new PauseClickListener(this));
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
      }

      /**
       * Assumes the file can be played: it shows play without checking filePath or any transfer
       * state.
       */
      public void setupPlayerState () {
        this.bindPlayerListeners();
        this.bindClickListeners();
        this.playButton.setVisibility(View.VISIBLE);
        this.seekBar.setEnabled(false);
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
      }

      /**
       * attachView runs first so any earlier player is released and its row reset before the
       * static field gets a new player that has no data source yet.
       */
      public void preparePlayer (View view){
        this.attachView(view);
        AudioPlayerView.mediaPlayer = new MediaPlayer();
      }


      /**
       * Sets up controls from a ChatMessage. Outgoing messages use uploadState and incoming ones
       * downloadStatus: 3 and 0 show the transfer button, 2 means ready to play, and 1 means queued
       * or in progress, checked again against the DB and active transfers.
       */
      public void bindItem (ChatMessage mediaItem){

        this.mediaItem = mediaItem;

        // Every transfer control is hidden first, so each status case below only has to show its
        // own.
        this.downloadButton.setVisibility(View.GONE);
        this.cancelDownloadButton.setVisibility(View.GONE);
        this.uploadButton.setVisibility(View.GONE);
        this.cancelUploadButton.setVisibility(View.GONE);
        this.progressDonut.setVisibility(View.GONE);
        this.initialProgress.setVisibility(View.GONE);
        this.fileSize = mediaItem.fileSize;
        this.playButton.setVisibility(View.INVISIBLE);
        this.seekBar.setEnabled(false);
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.durationMs = this.mediaItem.duration;

        if(this.durationMs != 0){
          this.infoText.setText(this.formatTime((int)this.durationMs));
        }

        // The braces are Iconify icon keys, which IconTextView draws as glyphs before the size
        // text.
        this.downloadButton.setText("{fa-download} " + formatSize());
        this.uploadButton.setText("{fa-upload} " + formatSize());

        MediaHelper mediaHelpers = new MediaHelper(this.context);

        if(mediaItem.fromMe == 1) {
          switch (mediaItem.uploadStatus) {
            case 3:
              this.uploadButton.setVisibility(View.VISIBLE);
              this.progressDonut.setVisibility(View.GONE);
              this.initialProgress.setVisibility(View.GONE);
              this.cancelUploadButton.setVisibility(View.GONE);
              this.playButton.setVisibility(View.INVISIBLE);
              break;
            case 2:
              this.uploadButton.setVisibility(View.GONE);
              this.cancelUploadButton.setVisibility(View.GONE);
              this.progressDonut.setVisibility(View.GONE);
              this.initialProgress.setVisibility(View.GONE);
              this.playButton.setVisibility(View.VISIBLE);
              break;
            case 1:
              // A value of 1 plus a live registration for messageUid means the upload is running
              // now. A value of 1 without one shows cancel and the donut but posts no updates.
              int queued = new com.lanlatro.ufaconnect.core.MessageSender(this.context).getUploadStatus(mediaItem.id);
              if (queued == 1 && AppContext.containsRegistration(self.mediaItem.messageUid)) {
                this.showUploadProgress();
              }else if(queued == 1){
                this.uploadButton.setVisibility(View.GONE);
                this.cancelUploadButton.setVisibility(View.VISIBLE);
                this.progressDonut.setVisibility(View.VISIBLE);
                this.initialProgress.setVisibility(View.GONE);
                this.playButton.setVisibility(View.INVISIBLE);
              }
              break;
            case 0:
              this.uploadButton.setVisibility(View.VISIBLE);
              this.cancelUploadButton.setVisibility(View.GONE);
              this.progressDonut.setVisibility(View.GONE);
              this.initialProgress.setVisibility(View.GONE);
              this.playButton.setVisibility(View.INVISIBLE);
              break;

          }
          this.uploadButton.setOnClickListener(new UploadClickListener(this, mediaHelpers, mediaItem));
          this.cancelUploadButton.setOnClickListener(new CancelUploadClickListener(this));

        }else {
          switch (mediaItem.downloadStatus) {
            case 3:
              this.downloadButton.setVisibility(View.VISIBLE);
              this.cancelDownloadButton.setVisibility(View.GONE);
              this.progressDonut.setVisibility(View.GONE);
              this.initialProgress.setVisibility(View.GONE);
              this.playButton.setVisibility(View.INVISIBLE);
              break;
            case 2:
              this.downloadButton.setVisibility(View.GONE);
              this.cancelDownloadButton.setVisibility(View.GONE);
              this.progressDonut.setVisibility(View.GONE);
              this.initialProgress.setVisibility(View.GONE);
              this.playButton.setVisibility(View.VISIBLE);
              break;
            case 1:
              // Unlike the upload branch, any value up to 1 (0 included) counts here as queued or
              // running.
              int queued = new com.lanlatro.ufaconnect.core.MessageSender(this.context).getDownloadStatus(mediaItem.id);
              if (queued <= 1 && AppContext.containsRegistration(self.mediaItem.messageUid)) {
                this.showDownloadProgress();
              }else if(queued <= 1){
                this.downloadButton.setVisibility(View.GONE);
                this.cancelDownloadButton.setVisibility(View.VISIBLE);
                this.progressDonut.setVisibility(View.VISIBLE);
                this.initialProgress.setVisibility(View.GONE);
                this.playButton.setVisibility(View.INVISIBLE);
              }
              break;
            case 0:
             this.downloadButton.setVisibility(View.VISIBLE);
              this.cancelDownloadButton.setVisibility(View.GONE);
              this.progressDonut.setVisibility(View.GONE);
              this.initialProgress.setVisibility(View.GONE);
              this.playButton.setVisibility(View.INVISIBLE);
              break;

          }
          this.downloadButton.setOnClickListener(new OwnerToggleClickListener(this));
          this.cancelDownloadButton.setOnClickListener(new CancelClickListener2(this));

        }
        this.bindPlayerListeners();

        this.rootView.setOnLongClickListener(new NoopLongClickListener(this));

      }


      /**
       * Takes currentView for this row; if a player exists it is released first, and the row that
       * owned currentView returns to its stopped look. Exceptions are swallowed, and currentView
       * is not replaced when one occurs.
       */
      public void attachView(View view){
        try {

          if (AudioPlayerView.mediaPlayer != null) {
            this.releasePlayer();
            if (AudioPlayerView.currentView != null) {
              AudioPlayerView.resetAllControls();
            }
          }
          AudioPlayerView.currentView = view;
        } catch(Exception e){
          e.getMessage();

        }
      }

      /**
       * Does nothing without a player. Otherwise it tears down in order: pause and reset the
       * controls, abandon focus, release the visualizers of this instance and of activePlayer,
       * stop, detach the listeners so no late callback reaches the row, release, and clear the
       * statics.
       */
      public void releasePlayer(){
        if (AudioPlayerView.mediaPlayer != null) {

          if (AudioPlayerView.mediaPlayer.isPlaying()) {
            AudioPlayerView.mediaPlayer.pause();
            AudioPlayerView.resetAllControls();
          }

          if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(this);
          }
          try {
            if (this.visualizer != null) {
              this.visualizer.setEnabled(false);
              this.visualizer.release();
              this.visualizer = null;
            }
            if (AudioPlayerView.activePlayer.visualizer != null) {
              AudioPlayerView.activePlayer.visualizer.setEnabled(false);
              AudioPlayerView.activePlayer.visualizer.release();
              AudioPlayerView.activePlayer.visualizer = null;
            }

          } catch(Exception e){

          }


          // stop throws IllegalStateException in states such as idle or preparing; ignoring it
          // lets release still happen.
          try {
            AudioPlayerView.mediaPlayer.stop();
          } catch (IllegalStateException ex) { }
          AudioPlayerView.mediaPlayer.setOnPreparedListener(null);
          AudioPlayerView.mediaPlayer.setOnCompletionListener(null);
          AudioPlayerView.mediaPlayer.setOnErrorListener(null);
          AudioPlayerView.mediaPlayer.release();
          AudioPlayerView.mediaPlayer = null;
          AudioPlayerView.currentPath = "";
          AudioPlayerView.activePlayer = null;
        }
      }
      /**
       * Returns true once asynchronous preparation has started, not when sound begins, because
       * PreparedListener carries on after prepare. It returns false when setDataSource or any
       * setup step throws.
       */
      public boolean startPlayback (String path, View view){

        try {

          this.preparePlayer(view);

          AudioPlayerView.currentPath = path;
          AudioPlayerView.activePlayer = this;
          mediaPlayer.setDataSource(path);
          mediaPlayer.setOnPreparedListener(new PreparedListener(this));
          // A partial wake lock keeps the CPU running during playback with the screen off; this
          // needs the WAKE_LOCK permission.
          mediaPlayer.setWakeMode(this.context, PowerManager.PARTIAL_WAKE_LOCK);
          mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
          mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));
          mediaPlayer.prepareAsync();

        } catch(Exception e){
          e.getMessage();
          return false;


        }

        return true;

      }

      /**
       * Takes milliseconds: 5,000 gives "00:05" and 75,000 gives "1:15". From an hour up it shows
       * hours and minutes without seconds, so 3,725,000 (62 minutes) gives "1:02".
       */
      public String formatTime ( int position){

        int seconds = position / 1000;
        int minutes;

        if (seconds > 59) {
          minutes = (seconds / 60);
          if (minutes > 59) {
            int hours = minutes / 60;
            minutes = minutes % 60;
            return (hours + ":" + (minutes > 9 ? (minutes) : ("0" + minutes)));
          } else {
            seconds = seconds % 60;
            return (minutes + ":" + (seconds > 9 ? (seconds) : ("0" + seconds)));
          }

        } else {
          return ("00:" + (seconds > 9 ? (seconds) : ("0" + seconds)));
        }
      }




      /**
       * Follows the same flow as applyState but for ChatMessage rows: isNewInstance is stored as
       * playMode, isRemoved as visualizerEnabled, and bindItem sets the transfer controls.
       */
      public void bindItemState ( int isNewInstance, boolean isRemoved,ChatMessage mediaItem){

      this.playMode = isNewInstance;

      this.visualizerEnabled = isRemoved;

      this.durationMs = mediaItem.duration;

      if(this.durationMs != 0){
        this.infoText.setText(this.formatTime((int)this.durationMs));
      }

         this.bindItem(mediaItem);

      // This runs after bindItem, so its play and pause choice replaces the one bindItem made from
      // the transfer status; for example, a downloadStatus 3 row that is not playing still ends
      // with play visible.
      if (this.visualizerEnabled) {
        this.playButton.setVisibility(View.INVISIBLE);
        this.pauseButton.setVisibility(View.VISIBLE);
        this.visualizerView.setVisibility(View.VISIBLE);
        this.infoText.setVisibility(View.INVISIBLE);
        this.seekText.setVisibility(View.VISIBLE);
        this.infoButton.setVisibility(View.INVISIBLE);
        this.playButton.setVisibility(View.INVISIBLE);
        this.pauseButton.setVisibility(View.VISIBLE);

      } else {
        this.playButton.setVisibility(View.VISIBLE);
        this.pauseButton.setVisibility(View.INVISIBLE);
        this.infoButton.setVisibility(View.VISIBLE);
        this.infoText.setVisibility(View.VISIBLE);
      }

      // Posted so it runs after this binding pass has finished.
      new Handler().post(new ImageReloadRunnable(this));

    }



  }
