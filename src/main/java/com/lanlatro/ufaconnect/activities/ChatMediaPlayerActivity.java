/*
 * Shows every media item of one chat thread in a swipeable pager, opening on the item whose id was
 * passed in. onCreate loads the thread's media list through MessageSender, installs the adapter
 * and ChatMediaPageListener, then scans for the starting index. Each page is a MediaPlayerFragment
 * given the file's path under LK/Chat/<thread> and its received date.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import app.feed.MediaItem2;
import app.kast.ui.MediaPlayerFragment;

import java.util.ArrayList;

public class ChatMediaPlayerActivity extends BaseActivity {

    Context context;

    ArrayList<MediaItem2> messages = new ArrayList<MediaItem2>();

    /**
     * Stays 0 when no item matches mediaId, so the pager then opens on the first item.
     */
    int currentIndex = 0;
    /**
     * Holds "receiveddate" only until onCreate uses it as the extra's key; after that it holds
     * that extra's value, or null if the extra is absent.
     */
    String dateExtraKey = "receiveddate";
    long mediaId;
    MediaPagerAdapter pagerAdapter;
    ViewPager pager;
    long threadId;

    ArrayList<MediaItem2> loadMessages(long threadId) {
        return new MessageSender(context).getThreadMedia(threadId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_media_player_main);

        if (AppSettings.screenshotDisabled == 1
                && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        this.context = this;

        Intent i = getIntent();

        this.pager = (ViewPager) findViewById(R.id.vp);

        this.dateExtraKey = i.getStringExtra(this.dateExtraKey);

        this.threadId = getIntent().getLongExtra("threadid", 0);

        this.mediaId = getIntent().getLongExtra("id", 0);

        // Loaded before the adapter is set, so getCount sees the full list from the first layout
        // pass.
        this.messages = this.loadMessages(this.threadId);

        this.pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());

        this.pager.setAdapter(this.pagerAdapter);

        this.pager.addOnPageChangeListener(new ChatMediaPageListener(this));

        // find a starting point
        for (int x = 0; x < this.messages.size(); x++) {
            MediaItem2 m = this.messages.get(x);
            if (m.id == this.mediaId) {
                this.currentIndex = x;
                break;
            }
        }

        this.pager.setCurrentItem(currentIndex);
    }

    /**
     * A FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state,
     * so a long media list does not keep every player alive.
     */
    private class MediaPagerAdapter extends FragmentStatePagerAdapter {
        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns 0 instead of failing when no list was loaded.
            if (messages == null)
                return 0;
            return messages.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Uses the same folder layout as ChatImageEditorActivity.saveImageToChat. For example,
            // thread 7 and fileName 42.jpeg give files/LK/Chat/7/42.jpeg.
            String path = context.getFilesDir()
                    + "/LK/Chat/" + threadId + "/" +messages.get(i).fileName;
            String receivedDate = messages.get(i).receivedDate;

            Bundle mediaDetails = new Bundle();
            mediaDetails.putSerializable("LM.DATA", path);
            mediaDetails.putString("receiveddate", receivedDate);

            Fragment mf = new MediaPlayerFragment();
            mf.setArguments(mediaDetails);
            return mf;
        }
    }
}
