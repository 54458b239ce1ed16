package com.lanlatro.ufaconnect.activities;

import android.support.v4.view.ViewPager;

/**
 * Synthesized listener for directory page change.
 */
class DirectoryPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Source activity.
     */
    private final DirectoryNewActivity activity;

    /**
     * Creates a listener tied to the provided activity.
     *
     * @param source source activity
     */
    DirectoryPageChangeListener(final DirectoryNewActivity source) {
        activity = source;
    }

    @Override
    public void onPageScrolled(final int i, final float v, final int i2) {
        // not used
    }

    /**
     * Selects the matching tab when the page settles, which keeps tabs and pager in step.
     */
    @Override
    public void onPageSelected(final int i) {
        activity.tabLayout.getTabAt(i).select();
    }

    @Override
    public void onPageScrollStateChanged(final int i) {
        // not used
    }
}
