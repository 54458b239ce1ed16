package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import app.ui.adapter.KastInfoAdapter;
import app.feed.Link;

import java.util.ArrayList;

public class KastInfoActivity extends android.support.v7.app.AppCompatActivity {

    /** Network accessor and database storage. **/
    MessageSender dataHelper;

    /** The Kast having information. **/
    long kastId;

    /** The channel the kast belongs to. **/
    long channelId;

    /** The title of this kast. **/
    String kastTitle;

    /** The list of information descriptors. **/
    ArrayList<Link> infoItems;

    /** The list view containing information items. **/
    ListView infoList;

    /** The title view containing the kast title. **/
    TextView titleView;

    /** The adapter for displaying items in a list view. **/
    KastInfoAdapter infoAdapter;

    /** Provides information about the availability of cached information. **/
    Boolean isCached;

    /** Method for requesting information. **/
    public void requestInfoIfNeeded() {

        // The remote request goes out only when nothing is cached.
        if (!isCached) {

            Bundle intentBundle = new Bundle();
            intentBundle.putLong("channelid", channelId);
            intentBundle.putLong("serverKastID", kastId);
            dataHelper.requestKastInfo(intentBundle);
        }
    }

    /** Method for displaying the received information. **/
    public void populateInfo() {

        titleView.setText(kastTitle);

        // Reads the links from the helper right after requesting them; requestKastInfo has stored
        // them by then, so a cache miss lists them too.
        infoItems = dataHelper.getKastInfoLinks(this.channelId, this.kastId);
        infoAdapter = new KastInfoAdapter(this, infoItems);
        infoList.setAdapter(infoAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kast_info);

        titleView = (TextView)findViewById(R.id.kinfo_title);
        infoList = (ListView)findViewById(R.id.kinfo_listview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.kinfo_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(0);
            getSupportActionBar().setTitle("Message Info");
        }
        if(AppSettings.screenshotDisabled == 1){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
        // primary initialisation
        Intent intent = getIntent();
        // These extra keys differ from the ones KastCommentsActivity reads, such as
        // "serverchannelid".
        channelId = intent.getLongExtra("channelid", 0);
        kastId = intent.getLongExtra("serverKastID", 0);
        kastTitle = intent.getStringExtra("kast_title");
        dataHelper = new MessageSender(this);

        // request the information if it is not cached, then populate the list.
        isCached = dataHelper.hasCachedInfo(channelId, kastId);
        requestInfoIfNeeded();
        populateInfo();
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // After finishing, it still passes the item on to the superclass.
                finish();
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

}
