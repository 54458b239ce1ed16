/*
 * Shows and edits media auto-download preferences as a grid of twelve checkboxes: three connection
 * types (stored as 1, 2 and 3) by four media kinds (image, audio, video and PDF). On creation it
 * styles the toolbar and fills the checkboxes from the stored rows through loadSettings, which
 * first seeds one row per connection type when the table is empty. Only after that does it attach
 * a listener to each checkbox. saveSetting stores one cell as a 1/0 flag through MessageSender.
 * Screenshots are blocked when the app-wide setting asks for it.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

/**
 * Each checkbox stands for one pair of connection group and media kind, so the layout must contain
 * all twelve ids that setupToolbar, loadSettings and bindCheckListeners look up.
 */
public class SettingMediaDLActivity extends BaseActivity {

    /**
     * Holds a reference to this activity and is assigned in onCreate after the toolbar is set up.
     */
    Activity activity;



    /**
     * Installs the layout's Toolbar as the action bar with an Up arrow, and shows the title in the
     * layout's own TextView instead of the built-in title. It then applies the shared ViewUtils
     * styling to the toolbar, the title and all twelve checkboxes. It must run after
     * setContentView, because every view is found by id.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.a_setting_media_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A resource id of 0 reverts the Up indicator to the theme's default drawable.
        getSupportActionBar().setHomeAsUpIndicator(0);
        // The built-in title is emptied so that only the custom title TextView shows text.
        getSupportActionBar().setTitle("");

        TextView toolbarTitle = (TextView) findViewById(R.id.a_setting_media_toolbar_title);
        toolbarTitle.setText(getString(R.string.mediaad));

        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.styleTextAsHeading(toolbarTitle);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        // All twelve checkboxes get the same style code, 7, one call per connection group and
        // media kind.
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_md_image), 7);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_md_audio), 7);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_md_video), 7);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_md_pdf), 7);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_wifi_image), 7);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_wifi_audio), 7);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_wifi_video), 7);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_wifi_pdf), 7);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_roming_image), 7);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_roming_audio), 7);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_roming_video), 7);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_roming_pdf), 7);
        // This runs after the ViewUtils background call, so for the USTR and USTE app codes this
        // drawable replaces the background applied above.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
    }




    /**
     * Stores one checkbox cell. The boolean becomes 1 or 0, while connection and mediatype pass
     * through unchanged. Callers must therefore use the connection codes that loadSettings reads:
     * 1, 2 or 3. For example, saveSetting(false, 2, m) calls saveMediaAutoDownload(0, 2, m). Each
     * call builds a new MessageSender on the application context.
     */
    public void saveSetting(boolean enabled, int connection, int mediatype) {
        MessageSender d = new MessageSender(getApplicationContext());
        d.saveMediaAutoDownload(enabled ? 1 : 0, connection, mediatype);

    }

    /**
     * Reads every stored row and ticks or unticks the matching checkboxes. A row's ConnectionType
     * picks the group: 1 is the wifi boxes, 2 the md boxes and 3 the roming boxes. A Download
     * column equal to 1 ticks its box, and any other value unticks it. Rows with another
     * connection type change nothing.
     */
    public void loadSettings() {
        AppDatabase d = new MessageSender(getApplicationContext());
        Cursor c = d.queryMediaAutoDownloadSettings();
        if (c.getCount() == 0) {
            // No rows yet: create defaults for each connection type and reload
            d.insertMediaAutoDownload(1);
            d.insertMediaAutoDownload(2);
            d.insertMediaAutoDownload(3);
            // The recursive pass reads the rows that were just inserted. This empty cursor stays
            // open until that pass returns, and it is then closed below.
            loadSettings();
        } else {
            // The cursor has at least one row here. The loop handles a row before it advances, and
            // it stops once the cursor has moved past the last row.
            c.moveToFirst();
            while (true) {
                // Worked example: a row with ConnectionType 3, DownloadVideo 1 and DownloadPDF 0
                // ticks a_set_roming_video and unticks a_set_roming_pdf.
                int connection = c.getInt(c.getColumnIndexOrThrow("ConnectionType"));
                switch (connection)
                {
                    case 1:
                        if (c.getInt(c.getColumnIndexOrThrow("DownloadImage")) == 1) {
                            ((CheckBox)findViewById(R.id.a_set_wifi_image)).setChecked(true);
                        } else {
                            ((CheckBox)findViewById(R.id.a_set_wifi_image)).setChecked(false);
                        }
                        if (c.getInt(c.getColumnIndexOrThrow("DownloadAudio")) == 1) {
                            ((CheckBox)findViewById(R.id.a_set_wifi_audio)).setChecked(true);
                        } else {
                            ((CheckBox)findViewById(R.id.a_set_wifi_audio)).setChecked(false);
                        }
                        if (c.getInt(c.getColumnIndexOrThrow("DownloadVideo")) == 1) {
                            ((CheckBox)findViewById(R.id.a_set_wifi_video)).setChecked(true);
                        } else {
                            ((CheckBox)findViewById(R.id.a_set_wifi_video)).setChecked(false);
                        }
                        if (c.getInt(c.getColumnIndexOrThrow("DownloadPDF")) == 1) {
                            ((CheckBox)findViewById(R.id.a_set_wifi_pdf)).setChecked(true);
                        } else {
                            ((CheckBox)findViewById(R.id.a_set_wifi_pdf)).setChecked(false);
                        }
                        break;
                    case 2:
                        if (c.getInt(c.getColumnIndexOrThrow("DownloadImage")) == 1) {
                            ((CheckBox)findViewById(R.id.a_set_md_image)).setChecked(true);
                        } else {
                            ((CheckBox)findViewById(R.id.a_set_md_image)).setChecked(false);
                        }
                        if (c.getInt(c.getColumnIndexOrThrow("DownloadAudio")) == 1) {
                            ((CheckBox)findViewById(R.id.a_set_md_audio)).setChecked(true);
                        } else {
                            ((CheckBox)findViewById(R.id.a_set_md_audio)).setChecked(false);
                        }
                        if (c.getInt(c.getColumnIndexOrThrow("DownloadVideo")) == 1) {
                            ((CheckBox)findViewById(R.id.a_set_md_video)).setChecked(true);
                        } else {
                            ((CheckBox)findViewById(R.id.a_set_md_video)).setChecked(false);
                        }
                        if (c.getInt(c.getColumnIndexOrThrow("DownloadPDF")) == 1) {
                            ((CheckBox)findViewById(R.id.a_set_md_pdf)).setChecked(true);
                        } else {
                            ((CheckBox)findViewById(R.id.a_set_md_pdf)).setChecked(false);
                        }
                        break;
                    case 3:
                        if (c.getInt(c.getColumnIndexOrThrow("DownloadImage")) == 1) {
                            ((CheckBox)findViewById(R.id.a_set_roming_image)).setChecked(true);
                        } else {
                            ((CheckBox)findViewById(R.id.a_set_roming_image)).setChecked(false);
                        }
                        if (c.getInt(c.getColumnIndexOrThrow("DownloadAudio")) == 1) {
                            ((CheckBox)findViewById(R.id.a_set_roming_audio)).setChecked(true);
                        } else {
                            ((CheckBox)findViewById(R.id.a_set_roming_audio)).setChecked(false);
                        }
                        if (c.getInt(c.getColumnIndexOrThrow("DownloadVideo")) == 1) {
                            ((CheckBox)findViewById(R.id.a_set_roming_video)).setChecked(true);
                        } else {
                            ((CheckBox)findViewById(R.id.a_set_roming_video)).setChecked(false);
                        }
                        if (c.getInt(c.getColumnIndexOrThrow("DownloadPDF")) == 1) {
                            ((CheckBox)findViewById(R.id.a_set_roming_pdf)).setChecked(true);
                        } else {
                            ((CheckBox)findViewById(R.id.a_set_roming_pdf)).setChecked(false);
                        }
                        break;
                }
                // Advancing from the last row leaves the cursor after the end, which ends the
                // loop.
                c.moveToNext();
                if (c.isAfterLast()) {
                    break;
                }
            }
        }
        c.close();
    }

    /**
     * Gives each of the twelve checkboxes its own listener object, each built with this activity.
     */
    public void bindCheckListeners() {
        ((CheckBox)findViewById(R.id.a_set_wifi_image)).setOnCheckedChangeListener(new MediaDLCheckOneListener(this));
        ((CheckBox)findViewById(R.id.a_set_wifi_audio)).setOnCheckedChangeListener(new MediaDLCheckTwoListener(this));
        ((CheckBox)findViewById(R.id.a_set_wifi_video)).setOnCheckedChangeListener(new MediaDLCheckThreeListener(this));
        ((CheckBox)findViewById(R.id.a_set_wifi_pdf)).setOnCheckedChangeListener(new MediaDownloadModeListenerA(this));
        ((CheckBox)findViewById(R.id.a_set_md_image)).setOnCheckedChangeListener(new MediaDownloadModeListenerB(this));
        ((CheckBox)findViewById(R.id.a_set_md_audio)).setOnCheckedChangeListener(new MediaDownloadModeListenerC(this));
        ((CheckBox)findViewById(R.id.a_set_md_video)).setOnCheckedChangeListener(new MediaDownloadModeListenerD(this));
        ((CheckBox)findViewById(R.id.a_set_md_pdf)).setOnCheckedChangeListener(new SettingMediaDLListener(this));
        ((CheckBox)findViewById(R.id.a_set_roming_image)).setOnCheckedChangeListener(new SettingMediaDLOtherListener(this));
        ((CheckBox)findViewById(R.id.a_set_roming_audio)).setOnCheckedChangeListener(new SettingMediaDLOnCheckListener(this));
        ((CheckBox)findViewById(R.id.a_set_roming_video)).setOnCheckedChangeListener(new SettingMediaDLOnCheckListener2(this));
        ((CheckBox)findViewById(R.id.a_set_roming_pdf)).setOnCheckedChangeListener(new SettingMediaDLOnCheckListener3(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_media_dl);

        setupToolbar();


        activity = this;
        // Settings are loaded before any listener is bound. setChecked calls a checkbox's change
        // listener when the state changes, so this order keeps the initial fill from firing those
        // listeners.
        loadSettings();
        bindCheckListeners();

        // Block screenshots when configured
        if ((AppSettings.screenshotDisabled == 1) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            // FLAG_SECURE also blanks this window in the recent-apps preview, not only in
            // screenshots.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting_media_dl, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Close this screen on Home/Up
        if (item.getItemId() == android.R.id.home) {
            // Up finishes the activity but does not return. The event still passes through the
            // check below and on to the superclass.
            finish();
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here, and nothing else happens.
            return true;
        }

        // Items not handled above, including Up, go to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

}
