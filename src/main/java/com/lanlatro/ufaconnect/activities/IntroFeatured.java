package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.TextView;

import app.feed.Layout;
import app.kast.ui.SpecialChannelFragment;
import app.listeners.ChannelSearchCallback;
import app.ui.adapter.InvitedPagerAdapter;
import app.ui.adapter.TabPagerAdapter;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.ChannelSearcher;

import java.util.ArrayList;

/**
 * Intro screen after the invited channels: lists the featured channels, or goes straight to the
 * home screen when there are none. Same layout as IntroWhitelist.
 */
public class IntroFeatured extends BaseActivity implements ChannelSearchCallback {

    private ChannelSearcher searcher = null;
    private boolean searchCancelled = false;

    @Override
    public void onChannelsLoaded(ArrayList<Layout> popular, ArrayList<Layout> nearby,
                                 ArrayList<Layout> invited, ArrayList<Layout> recent,
                                 ArrayList<Layout> featured) {
        searcher = null;
        if (featured != null && featured.size() > 0) {
            // The featured tab of SpecialChannelFragment reads its rows from TabPagerAdapter.
            new TabPagerAdapter(getSupportFragmentManager(), this, featured);
            new InvitedPagerAdapter(getSupportFragmentManager(), this,
                    new ArrayList<Layout>(), new ArrayList<Layout>(), new ArrayList<Layout>(), new ArrayList<Layout>(), new ArrayList<Layout>(), 0);

            Bundle bundle = new Bundle();
            bundle.putInt("position", 5);
            bundle.putString("requestFrom", "Featured Channel");
            SpecialChannelFragment fragment = new SpecialChannelFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.a_iw_container, fragment).commit();
        } else {
            navigateToHome();
        }
    }

    /** Leaves the intro for the subscribed-channel list; Back cannot return here. */
    public void navigateToHome() {
        // A search still running must not open home again or add its list after this screen closes.
        if (searcher != null) {
            searcher.cancelSearch();
        }
        Intent home = new Intent(this, HomeActivity.class);
        home.putExtra("FragmentToPlace", "SubscribedChannel");
        startActivity(home);
        finish();
    }

    @Override
    public void onBackPressed() {
        navigateToHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_whtelist);

        Toolbar topToolbar = (Toolbar) findViewById(R.id.a_iw_toolbar);
        setSupportActionBar(topToolbar);
        topToolbar.setLogo(R.drawable.logoblue);
        getSupportActionBar().setTitle("");
        ViewUtils.applyToolbarBackground(topToolbar);
        ((TextView) findViewById(R.id.a_iw_toolbar_title)).setText(AppContext.instance.coreManager.appName + " - Featured Channel");

        if (AppSettings.screenshotDisabled == 1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        findViewById(R.id.a_iw_skip).setOnClickListener(new IntroFeaturedClickListener(this));

        searcher = new ChannelSearcher();
        searcher.startSearch(0, 6, findViewById(R.id.a_iw_progressspecial), this, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A search still running must not commit a fragment after the state is saved.
        if (searcher != null) {
            searcher.cancelSearch();
            searcher = null;
            searchCancelled = true;
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A search cancelled when the state was saved starts again.
        if (searchCancelled) {
            searchCancelled = false;
            searcher = new ChannelSearcher();
            searcher.startSearch(0, 6, findViewById(R.id.a_iw_progressspecial), this, 0);
        }
    }
}
