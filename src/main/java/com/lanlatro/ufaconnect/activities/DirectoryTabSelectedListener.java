package com.lanlatro.ufaconnect.activities;

import android.support.design.widget.TabLayout;

/**
 * Synthesized listener for directory section change.
 */
class DirectoryTabSelectedListener implements TabLayout.OnTabSelectedListener {
    /**
     * Source activity.
     */
    private final DirectoryNewActivity activity;

    /**
     * Creates a listener tied to the provided activity.
     *
     * @param source source activity
     */
    DirectoryTabSelectedListener(final DirectoryNewActivity source) {
        activity = source;
    }

    /**
     * Keeps the pager in step with the selected tab. DirectoryPageChangeListener syncs the other
     * way.
     */
    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
        // not used
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {
        // not used
    }
}
