/*
 * Calls the gallery's releaseMediaPlayers each time ViewPager reports a newly selected page; the
 * scroll and scroll-state callbacks do nothing.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v4.view.ViewPager;

class GalleryPageChangeListener
        implements ViewPager.OnPageChangeListener
{
    final GalleryActivity activity;


    GalleryPageChangeListener(GalleryActivity ga)
    {
        this.activity = ga;
    }


    @Override
    public void onPageSelected(int position)
    {
        this.activity.releaseMediaPlayers();
    }


    @Override
    public void onPageScrollStateChanged(int state)
    {
        // do nothing
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // do nothing
    }

}
