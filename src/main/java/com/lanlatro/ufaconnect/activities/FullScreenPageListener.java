/*
 * Keeps the full-screen image activity's currentPosition in step with the selected pager page,
 * then refreshes its buttons; scroll events are ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v4.view.ViewPager;

class FullScreenPageListener implements ViewPager.OnPageChangeListener {
    final FullScreenImageAMainActivity owner;

    FullScreenPageListener(FullScreenImageAMainActivity o) {
        owner = o;
    }

    @Override
    public void onPageSelected(int position) {

        // The position is stored before updateButtonStates runs, so that call sees the new page.
        owner.currentPosition = position;
        owner.updateButtonStates();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
