/*
 * Previews a message from the Bundle passed under the intentparam extra. onCreate styles the
 * toolbar, then showPreviewContent fills the title, text, source link, call and map buttons, and
 * one media player chosen by mediaType. A nonzero formid hides the text, and loadFormData then
 * either renders the stored form HTML in the FormView or passes the stored row to FormDownloader.
 * Form fields read values that putPref and removePref keep in a private preferences file. Audio
 * position survives recreation through onSaveInstanceState, and the shared static players are
 * released in onDestroy.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.FormDownloader;
import com.lanlatro.ufaconnect.utils.JsBridge.JsBridgeListener;
import com.lanlatro.ufaconnect.views.AudioPlayerView;
import com.lanlatro.ufaconnect.views.FormView;
import com.lanlatro.ufaconnect.views.MediaItemView;
import com.lanlatro.ufaconnect.views.PdfAttachmentView;
import com.lanlatro.ufaconnect.views.VideoViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PreviewKastActivity extends BaseActivity {
    public Activity activity = this;
    public Bundle intentParams;
    /**
     * The core manager, typed as DataStore; only formatLocalTime is used here, to show timestamps
     * in local time.
     */
    DataStore dateFormatter = AppContext.instance.coreManager;
    public Typeface iconTypeface;
    FormView formPlayer;
    /**
     * The Bundle that onCreate received, kept so showPreviewContent can restore the audio player;
     * it is null on a first launch.
     */
    public Bundle savedState;
    SharedPreferences prefs;
    /**
     * Created on the main looper the first time loadFormData runs, and reused after that.
     */
    Handler mainHandler = null;
    String msgContent;
    /**
     * Form id from the intent bundle; 0 means the message has no form, and the text view stays
     * visible.
     */
    long formId = 0;

    public void putPref(String key, String value)
    {
        // putPref, removePref and bindFormField all use the same private file named
        // PreviewKastActivity; commit writes synchronously before returning.
        prefs = this.getSharedPreferences("PreviewKastActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public void removePref(String key)
    {
        prefs = this.getSharedPreferences("PreviewKastActivity", Context.MODE_PRIVATE);
        prefs.edit().remove(key).commit();
    }

    public void closePreview() {
        finish();
    }

    /**
     * Every string key checked here with isEmpty must be present: infoSourceURL, callbackNo,
     * locationLat and selectedMediaFullPathName. Bundle.getString returns null for a missing key,
     * so unused ones are expected as empty strings.
     */
    public void showPreviewContent() {
        TextView pv_ktitle = (TextView) findViewById(R.id.pv_k_MsgTitle);
        TextView pv_kcontent = (TextView) findViewById(R.id.pv_k_Msgtext);
        TextView pv_kcreated = (TextView) findViewById(R.id.pv_k_CreatedOn);
        TextView pv_ksource = (TextView) findViewById(R.id.pv_k_Source);
        TextView pv_kcallnow = (TextView) findViewById(R.id.pv_k_callnow);
        TextView pv_kvloc = (TextView) findViewById(R.id.pv_k_viewlocation);
        pv_ktitle.setText(this.intentParams.getString("msgTitle"));
        msgContent = this.intentParams.getString("msgContent");
        pv_kcontent.setText(this.intentParams.getString("msgContent"));
        if(!intentParams.getString("infoSourceURL").isEmpty())
        {
            pv_ksource.setVisibility(View.VISIBLE);
            // The URL is placed unquoted in an anchor, Html.fromHtml turns it into a link span and
            // LinkMovementMethod makes it tappable. Two line breaks are also appended to the
            // message text.
            String infoSourceContent = "Source:- <a href=" + this.intentParams.getString("infoSourceURL") + ">Click here to view</a> ";
            pv_kcontent.append(System.getProperty("line.separator"));
            pv_kcontent.append(System.getProperty("line.separator"));
            pv_ksource.setText(Html.fromHtml(infoSourceContent));
            pv_ksource.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The created-on line shows the current moment: now is formatted in UTC as yyyy-MM-dd
        // HH:mm:ss, and formatLocalTime converts that string for display.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeStampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = timeStampFormat.format(new Date());

        pv_kcreated.setText(dateFormatter.formatLocalTime(time));
        String lat = intentParams.getString("locationLat");
        String lng = intentParams.getString("locationLong");
        String cbNo = intentParams.getString("callbackNo");
        // The call and map buttons use the icon typeface, so iconTypeface must be loaded before
        // this method runs.
        if(!cbNo.isEmpty()) {
            pv_kcallnow.setVisibility(View.VISIBLE);
            pv_kcallnow.setTypeface(iconTypeface);
            pv_kcallnow.setOnClickListener(new CallNowClickListener(this,cbNo));
        }
        // Only the latitude is tested; the longitude is passed to PreviewMapClickListener as it
        // is.
        if(!lat.isEmpty())
        {
            pv_kvloc.setVisibility(View.VISIBLE);
            pv_kvloc.setTypeface(iconTypeface);
            pv_kvloc.setOnClickListener(new PreviewMapClickListener(this,lat,lng));
        }
        if (!intentParams.getString("selectedMediaFullPathName").isEmpty()) {
            // mediaType 1 shows an image, 2 a video, 3 audio and 5 a PDF; any other value leaves
            // all players hidden.
            switch (intentParams.getInt("mediaType")) {
                case 1:
                    findViewById(R.id.image_player).setVisibility(View.VISIBLE);
                    MediaItemView mediaItemView = new MediaItemView(this, findViewById(R.id.image_player), intentParams.getString("selectedMediaFullPathName"));
                    mediaItemView.loadThumbnail();
                    break;
                case 2:
                    findViewById(R.id.video_player).setVisibility(View.VISIBLE);
                    VideoViewHolder vuw = new VideoViewHolder(this, findViewById(R.id.video_player), intentParams.getString("selectedMediaFullPathName"),0);
                    vuw.setupViews();
                    break;
                case 3:
                    findViewById(R.id.audio_player).setVisibility(View.VISIBLE);
                    // After recreation with a saved mpBundle, the player is rebuilt from the saved
                    // file path, seek position and playing flag instead of the intent path.
                    // Otherwise it starts fresh from selectedMediaFullPathName.
                    if (savedState != null) {
                        Bundle mpBundle = savedState.getBundle("mpBundle");
                        if (mpBundle != null) {
                            AudioPlayerView audioView = new AudioPlayerView(this, findViewById(R.id.audio_player), mpBundle.getString("filepathname"),0);
                            audioView.applyState(true, mpBundle.getInt("seekto"), mpBundle.getInt("isplaying"));

                        } else {
                            AudioPlayerView audioView = new AudioPlayerView(this, findViewById(R.id.audio_player), intentParams.getString("selectedMediaFullPathName"),0);
                            audioView.setupPlayerState();
                        }
                    } else {
                        AudioPlayerView audioView = new AudioPlayerView(this, findViewById(R.id.audio_player), intentParams.getString("selectedMediaFullPathName"),0);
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
    /**
     * Returns true without inflating any items, so the menu holds nothing of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            closePreview();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById. savedState and intentParams must also be
        // set before showPreviewContent reads them.
        setContentView(R.layout.activity_preview_kast);
        savedState = savedInstanceState;
        this.intentParams = getIntent().getBundleExtra("intentparam");
        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.pv_k_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(0);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView toolbar_title = (TextView) findViewById(R.id.pv_k_toolbar_title);
        toolbar_title.setText(getString(R.string.preview) + "- " + intentParams.getString("channelName"));

        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(toolbar_title);
        // For the USTR and USTE app codes, this drawable replaces the background that ViewUtils
        // just applied.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
        showPreviewContent();
        // Runs after showPreviewContent, so a form replaces the message text that method filled
        // in.
        formId = intentParams.getLong("formid",0);
        if(formId!=0)
        {
            findViewById(R.id.pv_k_Msgtext).setVisibility(View.GONE);
            formPlayer = (FormView)findViewById(R.id.formPlayer);
            formPlayer.setVisibility(View.VISIBLE);
            loadFormData();
        }

        // When the setting is 1, FLAG_SECURE keeps this window out of screenshots; the API 11
        // check gates the call.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= 11)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

    }
    /**
     * Built with the activity at construction and handed to the FormView in loadFormData, so the
     * FormView's callbacks go to a PreviewKastListener holding this activity.
     */
    JsBridgeListener formCallback = new PreviewKastListener(this);
    void loadFormData() {
        findViewById(R.id.pv_k_Msgtext).setVisibility(View.GONE);

        if (this.mainHandler == null)
            this.mainHandler = new Handler(this.getMainLooper());
        formPlayer.setCallBack(formCallback);

        // With no stored row, moveToFirst fails, the defaults stay and renderlocal remains false.
        Cursor locFormData = new MessageSender(AppContext.instance).getFormById(formId);
        String htmlDataBody = "";
        String viewHtmlDataBody = "";
        String xmlfieldData = "";
        String formName = "";
        String formThumbnail = "";
        int fieldDownloadStatus = 0;
        int bodyDownloadStatus = 0;
        int viewBodyDownloadStatus = 0;
        boolean renderlocal = false;
        if (locFormData.moveToFirst()) {
            htmlDataBody = locFormData.getString(locFormData.getColumnIndex("HtmlDataBody"));
            viewHtmlDataBody = locFormData.getString(locFormData.getColumnIndex("ViewHtmlDataBody"));
            xmlfieldData = locFormData.getString(locFormData.getColumnIndex("XmlDataField"));
            formName = locFormData.getString(locFormData.getColumnIndex("FormName"));
            formThumbnail = locFormData.getString(locFormData.getColumnIndex("FormThumbnail"));
            fieldDownloadStatus = locFormData.getInt(locFormData.getColumnIndex("FieldDownloadStatus"));
            bodyDownloadStatus = locFormData.getInt(locFormData.getColumnIndex("BodyDownloadStatus"));
            viewBodyDownloadStatus = locFormData.getInt(locFormData.getColumnIndex("ViewBodyDownloadStatus"));
            renderlocal = true;


        }
        // The if below takes the stored view in three cases: all three statuses are nonzero, no
        // row was found, or isNetworkConnected returns false. For example, statuses 1, 1, 0 with a
        // connection go to FormDownloader instead.
        locFormData.close();
        // Render the stored view when everything is downloaded, nothing is stored, or the session check fails
        if((fieldDownloadStatus!=0
                && bodyDownloadStatus !=0
                && viewBodyDownloadStatus!=0)
                || !renderlocal
                ||!AppContext.instance.coreManager.isNetworkConnected()) {
            // With no stored row, this loads an empty string.
            formPlayer.loadHtml(viewHtmlDataBody,true);
        }
        else {
            // The downloader gets the whole stored row, including the three statuses under
            // fxdstatus, bhdstatus and vhdstatus.
            Bundle formargs = new Bundle();
            formargs.putLong("formid", this.formId);
            formargs.putString("formhtml", htmlDataBody);
            formargs.putString("viewhtml",viewHtmlDataBody);
            formargs.putString("formfieldsxml", xmlfieldData);
            formargs.putString("formname", formName);
            formargs.putString("formthumbnail", formThumbnail);
            formargs.putInt("fxdstatus", fieldDownloadStatus);
            formargs.putInt("bhdstatus", bodyDownloadStatus);
            formargs.putInt("vhdstatus", viewBodyDownloadStatus);

            // The instance is not kept; results go to a PreviewKastUpdateListener holding this
            // activity.
            new FormDownloader(formargs, new PreviewKastUpdateListener(this), this);
        }

    }
    @Override
    public void onBackPressed() {
        closePreview();
    }
    /**
     * Looks up the value putPref stored under the field name, or an empty string if there is none.
     * It then calls the form's function with the callback name, field name, that value and the
     * context data.
     */
    public void bindFormField(String fieldname, String functionname, String callbackname, String contextdata) {
        prefs = this.getSharedPreferences("PreviewKastActivity", Context.MODE_PRIVATE);
        String resultString = prefs.getString(fieldname, "");
        formPlayer.callJsWith4Args(functionname, callbackname, fieldname, resultString,contextdata);

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Audio state is saved only when no video player exists. seekto comes from the seek bar
        // and isplaying is 1 or 0; showPreviewContent reads this mpBundle back.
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
        // The audio and video players are static fields, so they are released and their shared
        // controls reset when this screen is destroyed.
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
