/*
 * Click handler that opens the activity's drawer from the end edge and then selects the second tab
 * of its tab layout, since tab indexes start at zero.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class DirectoryNewClickListener implements View.OnClickListener {
    final DirectoryNewActivity activity;

    DirectoryNewClickListener(DirectoryNewActivity directoryNewActivity) {
        this.activity = directoryNewActivity;
    }

    public void onClick(View view) {
        // 8388613 is Gravity.END
        this.activity.drawerLayout.openDrawer(8388613);
        this.activity.tabLayout.getTabAt(1).select();
    }
}
