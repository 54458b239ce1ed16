/*
 * Toggles the kast statistics panel from the footer's statistics button, showing it when its
 * expanded flag is false and hiding it otherwise, checked on each click.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class StatsToggleClickListener implements View.OnClickListener{
    final KastSocialBar kastSocialBar;

    StatsToggleClickListener(KastSocialBar kastSocialBar) {
        this.kastSocialBar = kastSocialBar;
    }

    @Override
    public void onClick(View v) {
        if (!kastSocialBar.statsController.expanded)
            kastSocialBar.statsController.show();
        else
            kastSocialBar.statsController.hide();
    }
}
