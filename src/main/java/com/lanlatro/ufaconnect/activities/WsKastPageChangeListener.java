/*
 * Pager listener that loads more history as the user pages toward the end of the kast list; only
 * onPageScrolled acts.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v4.view.ViewPager;

class WsKastPageChangeListener implements ViewPager.OnPageChangeListener {

    final WS_KastActivity activity;

    WsKastPageChangeListener(WS_KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // load more when close to the end of the list
        if (position >= this.activity.kasts.length() - 5 && !this.activity.loading) {
            // Example: with 20 kasts, positions 15 and up trigger loading; with fewer than 5 the
            // threshold is negative, so every scroll qualifies, and the loading check stops calls
            // while it is set.
            this.activity.loadHistory();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int page) {
    }
}
