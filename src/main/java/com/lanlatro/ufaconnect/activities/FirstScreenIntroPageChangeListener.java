/*
 * Keeps the intro dots in step with the pager: a dot is selected through FirstScreenIntroHelp only
 * when scrolling settles on a page, and the other two callbacks do nothing.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v4.view.ViewPager;

class FirstScreenIntroPageChangeListener implements ViewPager.OnPageChangeListener {
    final FirstScreenIntroHelp help;

    FirstScreenIntroPageChangeListener(FirstScreenIntroHelp help) {
        this.help = help;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only react once the page has fully settled
        if (positionOffset == 0) {
            // While swiping from page 1 to 2 the offset is fractional, so no dot changes until the
            // offset reaches 0 with position 2.
            help.selectDot(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int page) {
    }
}
