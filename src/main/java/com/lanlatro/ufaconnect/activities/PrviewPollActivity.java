/*
 * Previews a poll from the Bundle passed under the intentparam extra. onCreate sets up the toolbar
 * and blocks screenshots when configured. showPollContent then fills the question, the creation
 * and closing times, an anonymity notice, up to five options and one media attachment chosen by
 * mediaType. Audio position and play state survive recreation through onSaveInstanceState and
 * savedState, and the static audio and video players are released in onDestroy.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.views.AudioPlayerView;
import com.lanlatro.ufaconnect.views.MediaItemView;
import com.lanlatro.ufaconnect.views.PdfAttachmentView;
import com.lanlatro.ufaconnect.views.VideoViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PrviewPollActivity extends BaseActivity {
    public Activity activity = this;
    public Bundle intentParams;
    /**
     * The core manager, typed as DataStore; only formatLocalTime is used, for the created and
     * closing times.
     */
    DataStore dateFormatter = AppContext.instance.coreManager;
    public Typeface iconTypeface;
    /**
     * The Bundle that onCreate received, read by showPollContent to restore audio; it is null on a
     * first launch.
     */
    public Bundle savedState;

    public void closePoll() {
        finish();
    }

    /**
     * intentParams must be set and must hold option1 to option5 and selectedMediaFullPathName.
     * isEmpty is called on each, and Bundle.getString returns null for a missing key.
     */
    public void showPollContent() {
        TextView pv_ptitle = (TextView) findViewById(R.id.pv_p_Question);
        TextView pv_pcreated = (TextView) findViewById(R.id.pv_p_CreatedOn);
        TextView pv_pclosedon = (TextView) findViewById(R.id.pv_p_ClosedOn);
        TextView pv_pmsg = (TextView) findViewById(R.id.pv_p_msg);
        pv_ptitle.setText(this.intentParams.getString("msgTitle"));
        // Created-on shows the current moment: now is formatted in UTC as yyyy-MM-dd HH:mm:ss and
        // formatLocalTime converts it. The closing time is passed straight from pollCloseOn.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeStampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = timeStampFormat.format(new Date());

        pv_pcreated.setText(getString(R.string.poll_createdon) + "- " + dateFormatter.formatLocalTime(time));
        pv_pclosedon.setText(getString(R.string.poll_closeon) + "-" + dateFormatter.formatLocalTime(this.intentParams.getString("pollCloseOn")));
        pv_pclosedon.setTextColor(Color.BLACK);
        // isAnonymous 0, which getInt also returns for a missing key, shows the traceback notice
        // in red; any other value shows the anonymity notice in blue.
        if (this.intentParams.getInt("isAnonymous") == 0) {
            pv_pmsg.setText(getString(R.string.poll_traceback));
            pv_pmsg.setTextColor(Color.RED);
        } else {
            pv_pmsg.setText(getString(R.string.poll_anonymity));
            pv_pmsg.setTextColor(Color.BLUE);
        }
        // Each filled option makes its optionline row visible and sets the radio text; an empty
        // option hides only the radio button, not the row. For example, option1 to option3 set
        // with the rest empty show three choices.
        if (!intentParams.getString("option1").isEmpty()) {
            findViewById(R.id.optionline1).setVisibility(View.VISIBLE);
            RadioButton opt1 = (RadioButton) findViewById(R.id.pv_p_option1);
            opt1.setText(this.intentParams.getString("option1"));
        } else
            findViewById(R.id.pv_p_option1).setVisibility(View.GONE);
        if (!intentParams.getString("option2").isEmpty()) {
            findViewById(R.id.optionline2).setVisibility(View.VISIBLE);
            RadioButton opt1 = (RadioButton) findViewById(R.id.pv_p_option2);
            opt1.setText(this.intentParams.getString("option2"));
        } else
            findViewById(R.id.pv_p_option2).setVisibility(View.GONE);
        if (!intentParams.getString("option3").isEmpty()) {
            findViewById(R.id.optionline3).setVisibility(View.VISIBLE);
            RadioButton opt1 = (RadioButton) findViewById(R.id.pv_p_option3);
            opt1.setText(this.intentParams.getString("option3"));
        } else
            findViewById(R.id.pv_p_option3).setVisibility(View.GONE);
        if (!intentParams.getString("option4").isEmpty()) {
            findViewById(R.id.optionline4).setVisibility(View.VISIBLE);
            RadioButton opt1 = (RadioButton) findViewById(R.id.pv_p_option4);
            opt1.setText(this.intentParams.getString("option4"));
        } else
            findViewById(R.id.pv_p_option4).setVisibility(View.GONE);
        if (!intentParams.getString("option5").isEmpty()) {
            findViewById(R.id.optionline5).setVisibility(View.VISIBLE);
            RadioButton opt1 = (RadioButton) findViewById(R.id.pv_p_option5);
            opt1.setText(this.intentParams.getString("option5"));
        } else
            findViewById(R.id.pv_p_option5).setVisibility(View.GONE);
        if (!intentParams.getString("selectedMediaFullPathName").isEmpty()) {
            // mediaType 1 shows an image, 2 a video, 3 audio and 5 a PDF; other values, including
            // a missing key read as 0, show no player.
            switch (intentParams.getInt("mediaType")) {
                case 1:
                    findViewById(R.id.image_player).setVisibility(View.VISIBLE);
                    MediaItemView mediaItemView = new MediaItemView(this, findViewById(R.id.image_player), intentParams.getString("selectedMediaFullPathName"));
                    mediaItemView.loadThumbnail();
                    break;
                case 2:
                    findViewById(R.id.video_player).setVisibility(View.VISIBLE);
                    VideoViewHolder vuw = new VideoViewHolder(this, findViewById(R.id.video_player), intentParams.getString("selectedMediaFullPathName"), 0);
                    vuw.setupViews();
                    break;
                case 3:
                    findViewById(R.id.audio_player).setVisibility(View.VISIBLE);
                    // A saved mpBundle takes precedence over the intent: its file path, seek
                    // position and playing flag rebuild the audio player. Without one, the player
                    // starts fresh.
                    if (savedState != null) {
                        Bundle mpBundle = savedState.getBundle("mpBundle");
                        if (mpBundle != null) {
                            AudioPlayerView audioView = new AudioPlayerView(this, findViewById(R.id.audio_player), mpBundle.getString("filepathname"), 0);
                            audioView.applyState(true, mpBundle.getInt("seekto"), mpBundle.getInt("isplaying"));

                        } else {
                            AudioPlayerView audioView = new AudioPlayerView(this, findViewById(R.id.audio_player), intentParams.getString("selectedMediaFullPathName"), 0);
                            audioView.setupPlayerState();
                        }
                    } else {
                        AudioPlayerView audioView = new AudioPlayerView(this, findViewById(R.id.audio_player), intentParams.getString("selectedMediaFullPathName"), 0);
                        audioView.setupPlayerState();
                    }
                    break;
                case 5:
                    findViewById(R.id.pdf_player).setVisibility(View.VISIBLE);
                    PdfAttachmentView attachmentView = new PdfAttachmentView(this, findViewById(R.id.pdf_player), intentParams.getString("selectedMediaFullPathName"));
                    attachmentView.markAvailable();
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home finishes the activity, and the call still reaches the superclass handler.
            closePoll();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back and the home arrow both end in finish through closePoll.
        closePoll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedState and intentParams are set before showPollContent, which runs at the end of
        // onCreate and reads both.
        this.savedState = savedInstanceState;
        setContentView(R.layout.activity_prview_poll);
        this.intentParams = getIntent().getBundleExtra("intentparam");
        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.pv_p_toolbar);
        setSupportActionBar(toolbar);
        // Unlike the other screens, getSupportActionBar() is used without a null check here.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(0);
        // When the setting is 1, FLAG_SECURE keeps this window out of screenshots; the API 11
        // check gates the call.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        getSupportActionBar().setTitle("");
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        TextView toolbar_title = (TextView) findViewById(R.id.pv_p_toolbar_title);
        toolbar_title.setText(getString(R.string.preview) + "- " + intentParams.getString("channelName"));
        // For the USTR and USTE app codes, this drawable overrides the background that ViewUtils
        // applied.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
        showPollContent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Audio state is stored only when no video player exists. seekto is the seek bar progress
        // and isplaying is 1 or 0; showPollContent reads it back from savedState.
        if (VideoViewHolder.mediaPlayer == null) {
            if (AudioPlayerView.mediaPlayer != null) {
                Bundle mpBundle = new Bundle();
                mpBundle.putInt("seekto", AudioPlayerView.activePlayer.seekBar.getProgress());

                if (AudioPlayerView.mediaPlayer.isPlaying())
                    mpBundle.putInt("isplaying", 1);
                else
                    mpBundle.putInt("isplaying", 0);
                mpBundle.putString("filepathname", AudioPlayerView.activePlayer.filePath);
                outState.putBundle("mpBundle", mpBundle);
            }

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static audio and video players are released and their shared controls reset when
        // this screen is destroyed.
        if (AudioPlayerView.mediaPlayer != null) {
            AudioPlayerView.activePlayer.releasePlayer();
            AudioPlayerView.resetAllControls();
        }
        if (VideoViewHolder.mediaPlayer != null) {
            VideoViewHolder.activeInstance.releasePlayer();
            VideoViewHolder.resetPlaybackViews();
        }

    }
}
