package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import app.feed.Session;
import app.ui.adapter.ChannelPagerAdapter2;

import java.util.ArrayList;

/**
 * Pages through the channels of a search or directory list ("SearchArrayList"), one subscribe
 * page each, starting at "position". "requestFrom" names the list and titles the screen.
 */
public class SubscribeActivity extends BaseActivity {

    ViewPager viewPager;
    ChannelPagerAdapter2 pagerAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Intent intent = getIntent();

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_sub_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.a_sub_toolbar_title));
        String requestFrom = intent.getStringExtra("requestFrom");
        ((TextView) findViewById(R.id.a_sub_toolbar_title)).setText(requestFrom == null ? "" : requestFrom);

        ArrayList<Session> channels = (ArrayList<Session>) intent.getSerializableExtra("SearchArrayList");
        if (channels == null) {
            channels = new ArrayList<Session>();
        }
        viewPager = (ViewPager) findViewById(R.id.a_sub_pager);
        pagerAdapter = new ChannelPagerAdapter2(getSupportFragmentManager(), this, channels,
                AppContext.instance.coreManager.userId, 0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(intent.getIntExtra("position", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A subscription request still running keeps the screen open, as in the channel view.
        if (AppContext.subscribing) {
            Toast toast = Toast.makeText(this, getString(R.string.request_in_progress), Toast.LENGTH_SHORT);
            toast.show();
            new Handler().postDelayed(new ToastCancelTask(this, toast), 500);
            return;
        }
        super.onBackPressed();
    }
}
