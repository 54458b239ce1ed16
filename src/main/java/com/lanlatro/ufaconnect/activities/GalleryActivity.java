/*
 * Shows a tabbed media gallery for one channel or chat thread. The IDs come from the launching
 * intent, and four gallery fragments (images, videos, audios, documents) are built with them. The
 * fragments go into a pager, and the tabs follow the pager. During selection mode, back presses
 * become a broadcast instead of closing the screen. The shared static media players are stopped
 * when the activity is destroyed.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import app.kast.ui.MediaGalleryFragment;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.views.AudioPlayer;
import com.lanlatro.ufaconnect.views.AudioPlayerView;
import com.lanlatro.ufaconnect.views.ThumbMediaPlayer;
import com.lanlatro.ufaconnect.views.VideoViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Both default to -1 when the intent lacks the matching extra, and are passed unchanged to
     * every gallery fragment.
     */
    long channelId=-1,chatThreadId=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // When settings disable screenshots, FLAG_SECURE keeps the window out of screenshots and
        // screen recordings; the flag is applied only on Honeycomb or later.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        toolbar.setTitleTextColor(Color.parseColor(AppSettings.navTextColor));
        // For two specific app codes, a fixed drawable replaces the toolbar background set by
        // applyToolbarBackground above.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE"))
        {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }

        // These must be read before setupViewPager, because the fragments are created with
        // whatever values the fields hold at that moment.
        channelId = getIntent().getLongExtra("Channel_ID",-1);
        chatThreadId = getIntent().getLongExtra("Chat_Thread_ID",-1);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewUtils.applyViewStyle(tabLayout, 6);
        // Linked after the adapter is set, so setupWithViewPager makes one tab per page, titled
        // from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new GalleryPageChangeListener(this));
    }

    /**
     * Tab order follows the addFragment calls: Images at position 0 through Docs at position 3.
     */
    private void setupViewPager(ViewPager viewPager) {
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(MediaGalleryFragment.newInstance(MediaGalleryFragment.GalleryType.Images,channelId,chatThreadId), "Images");
        adapter.addFragment(MediaGalleryFragment.newInstance(MediaGalleryFragment.GalleryType.Videos,channelId,chatThreadId),"Videos");
        adapter.addFragment(MediaGalleryFragment.newInstance(MediaGalleryFragment.GalleryType.Audios,channelId,chatThreadId), "Audios");
        adapter.addFragment(MediaGalleryFragment.newInstance(MediaGalleryFragment.GalleryType.DOCs,channelId,chatThreadId), "Docs");

        viewPager.setAdapter(adapter);
    }

    /**
     * Two parallel lists hold each page's fragment and title. addFragment appends to both, so
     * index i means the same page in each. getItem or getPageTitle throw for positions outside the
     * lists.
     */
    class GalleryPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Stops each static player that is currently set and resets its controls, skipping any that
     * are null, then leaves selection mode. Because the players are static, they outlive this
     * activity unless stopped here.
     */
    void releaseMediaPlayers(){
        if(AudioPlayerView.mediaPlayer != null) {
            AudioPlayerView.mediaPlayer.stop();
            AudioPlayerView.resetAllControls();
        }
        if(VideoViewHolder.mediaPlayer != null) {
            VideoViewHolder.mediaPlayer.stop();
            VideoViewHolder.resetPlaybackViews();
        }
        if(AudioPlayer.mediaPlayer != null) {
            AudioPlayer.mediaPlayer.stop();
            AudioPlayer.resetStoppedControls();
        }
        ThumbMediaPlayer.selectionMode=false;
    }

    @Override
    public void onBackPressed() {
        // In selection mode the back press becomes a broadcast named with the app code plus
        // ".GALLERY.onBack", and the activity stays open; otherwise normal back handling runs.
        if (ThumbMediaPlayer.selectionMode) {
            AppContext.instance.broadcast(new Intent(getString(R.string.config_appcode)+".GALLERY.onBack"), true);
        } else
            super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        // Players are released before the superclass teardown runs.
        releaseMediaPlayers();
        super.onDestroy();

    }
}
