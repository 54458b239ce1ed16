/*
 * Page listener for the kast pager that loads the kast at a position when a page is selected and
 * whenever scrolling rests exactly on a page (offset 0). On rest it also logs actionTid as a kast
 * action when that id is non-zero.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v4.view.ViewPager;

class PagerPageListener extends ViewPager.SimpleOnPageChangeListener
{
    final KastActivity kastActivity;

    PagerPageListener(KastActivity kastActivity)
    {
        this.kastActivity = kastActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (positionOffset == 0)
        {
            kastActivity.loadKast(position);
            if (kastActivity.actionTid != 0)
            {
                kastActivity.logKastAction(kastActivity.actionTid);
            }
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        kastActivity.loadKast(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
}
