/*
 * Opens or closes the category drawer of a DirectoryActivity on each click. It finds the
 * cat_drawer layout, locks it against swipe gestures, then closes the given list panel if it is
 * open or opens it if it is closed.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.lanlatro.ufaconnect.R;

class DrawerToggleListener implements View.OnClickListener {

    final DirectoryActivity directoryActivity;
    final ListView drawerList;

    DrawerToggleListener(DirectoryActivity directoryActivity, ListView drawerList) {
        this.directoryActivity = directoryActivity;
        this.drawerList = drawerList;
    }

    @Override
    public void onClick(View v) {
        DrawerLayout drawerLayout = (DrawerLayout) directoryActivity.findViewById(R.id.cat_drawer);
        // LOCK_MODE_LOCKED_CLOSED blocks user swipes. The programmatic openDrawer and closeDrawer
        // calls below still take effect, which is why the toggle keeps working.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            drawerLayout.openDrawer(drawerList);
        }
    }
}
