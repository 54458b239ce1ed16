/*
 * Page-change listener for the chat media pager. All three callbacks are empty, so scrolling and
 * selecting pages start no extra work here.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v4.view.ViewPager;

class ChatMediaPageListener implements ViewPager.OnPageChangeListener {
    final ChatMediaPlayerActivity activity;
    ChatMediaPageListener(ChatMediaPlayerActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int value) {

    }

    @Override
    public void onPageSelected(int value) {

    }
}
