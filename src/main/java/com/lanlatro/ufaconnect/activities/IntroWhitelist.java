/*
 * Shows the invited-channel intro screen. onCreate sets up the toolbar and skip button and, unless
 * the container already holds a fragment, starts a ChannelSearcher that reports back through
 * onChannelsLoaded. If invitedTo has entries, a SpecialChannelFragment is added to the container;
 * otherwise openNextScreen moves on to the next intro step and finishes this one. A search still
 * running when state is saved is cancelled, and the searchCancelled flag restarts it on the next
 * onResume. Back and skip both go forward through openNextScreen.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.adapter.InvitedPagerAdapter;
import app.listeners.ChannelSearchCallback;
import app.kast.ui.SpecialChannelFragment;
import app.feed.Layout;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.ChannelSearcher;

import java.util.ArrayList;

public class IntroWhitelist extends BaseActivity implements ChannelSearchCallback {

    /**
     * Non-null while a search is running; it is set to null once results arrive or the state is
     * saved.
     */
    private ChannelSearcher progressHelper = null;
    private boolean searchCancelled = false;
    /**
     * Set in onCreate; startProgress casts it to the search callback, so startProgress must run
     * after onCreate has assigned it.
     */
    public Activity activity;

    @Override
    public void onChannelsLoaded(ArrayList<Layout> pendingInvites, ArrayList<Layout> invitedBy,
                                 ArrayList<Layout> invitedTo, ArrayList<Layout> rejected,
                                 final ArrayList<Layout> cancelled) {

        // With channelSearchMethod 3, the app-wide network receiver is unregistered once results
        // arrive, if one exists.
        if (AppContext.instance.coreManager.channelSearchMethod == 3) {
            if (AppContext.networkReceiver != null) {
                AppContext.networkReceiver.unregister();
            }
        }


        // Only invitedTo decides between showing the fragment and skipping ahead; the other lists
        // only go to the pager adapter.
        if (invitedTo.size() > 0) {

            new InvitedPagerAdapter(getSupportFragmentManager(), this,
                    pendingInvites, invitedBy, invitedTo, rejected, cancelled,0);

            android.support.v4.app.FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putInt("position",0);

            SpecialChannelFragment fragment = new SpecialChannelFragment();
            bundle.putString("requestFrom", "Invited Channel");
            fragment.setArguments(bundle);
            ft1.add(R.id.a_iw_container, fragment);
            ft1.commit();

        } else {
            openNextScreen();
        }
        // Cleared so that a later openNextScreen does not try to cancel a search that has already
        // finished.
        progressHelper = null;

    }

    public void startProgress() {
        // No search starts when the current layout lacks the container.
        if (findViewById(R.id.a_iw_container) != null) {
            progressHelper = new ChannelSearcher();
            progressHelper.startSearch(0, 6,
                    findViewById(R.id.a_iw_progressspecial),
                    (ChannelSearchCallback) activity, 0);

        }
    }

    public void openNextScreen() {
        // A search still running must not open the next screen a second time.
        if (progressHelper != null) {
            progressHelper.cancelSearch();
        }

        // One app code goes to SearchActivity with isFromIntro set; every other code goes to
        // IntroFeatured. Calling finish keeps this screen off the back stack.
        if (AppContext.instance.coreManager.appCode.equals("NORTHWIND")) {
            Intent dashboard = new Intent(IntroWhitelist.this, SearchActivity.class);
            dashboard.putExtra("isFromIntro",true);
            startActivity(dashboard);
        }
        else {
            Intent dashboard = new Intent(IntroWhitelist.this, IntroFeatured.class);
            startActivity(dashboard);

        }
        finish();
    }

    public void setupSkipButton() {
        View btn = findViewById(R.id.a_iw_skip);
        IntroWhitelistClickListener listener = new IntroWhitelistClickListener(this);
        btn.setOnClickListener(listener);
    }

    @Override
    public void onBackPressed() {
            // Back moves forward to the next screen instead of returning.
            openNextScreen();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_whtelist);
        activity = this;
        Toolbar topToolbar = (Toolbar) findViewById(R.id.a_iw_toolbar);
        setSupportActionBar(topToolbar);
        topToolbar.setLogo(R.drawable.logoblue);
        getSupportActionBar().setTitle("");
        ViewUtils.applyToolbarBackground(topToolbar);
        TextView toolbarTitleView = (TextView) findViewById(R.id.a_iw_toolbar_title);
        toolbarTitleView.setText(AppContext.instance.coreManager.appName+" - Invited Channel");
        // When screenshotDisabled is 1, FLAG_SECURE keeps the window out of screenshots and
        // non-secure displays.
        if (AppSettings.screenshotDisabled == 1) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        // After recreation the fragment manager restores the added fragment, so the search is
        // skipped when the container is already filled.
        if (getSupportFragmentManager().findFragmentById(R.id.a_iw_container) == null) {
            startProgress();
        }
        setupSkipButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings is consumed with no action taken.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A running search is cancelled before state is saved and flagged so that onResume starts
        // it again.
        if (progressHelper != null) {
            progressHelper.cancelSearch();
            progressHelper = null;
            searchCancelled = true;
        }
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the search cancelled in onSaveInstanceState once the screen is in front again.
        if (searchCancelled) {
            searchCancelled = false;
            startProgress();
        }
    }
}
