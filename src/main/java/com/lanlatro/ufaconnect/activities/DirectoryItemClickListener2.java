/*
 * Handles a tap on a category row in the directory's side drawer. The row is first marked in the
 * checkable adapter, and the drawer is closed on every path. For a category with a subtitle the
 * handler sets the sort label, passes the subtitle to the loader, rebinds the side selector to the
 * list and asks MessageSender to load the directory for the tapped row id. The nearby category
 * waits for a location request when the app has no notifier yet.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.ui.adapter.CheckableListAdapter;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class DirectoryItemClickListener2 implements AdapterView.OnItemClickListener {
    final DirectoryActivity activity;
    /**
     * Despite its name this holds the drawer's adapter and may be null, in which case no row is
     * marked.
     */
    final CheckableListAdapter listener;

    DirectoryItemClickListener2(final DirectoryActivity activity, final CheckableListAdapter listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (listener != null)
            listener.select(position, view);

        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.cat_drawer);
        // Row 0 has no entry in categories, so it only closes the drawer and changes neither
        // loader nor list.
        if (position == 0) {
            drawerLayout.closeDrawers();
            return;
        }

        // Rows are shifted by one against categories: tapping position 3 reads categories.get(2).
        String catId = activity.categories.get(position-1).subtitle;
        if (catId != null) {
            switch (catId) {
                case "GetNearby":
                    activity.findViewById(R.id.sort_type).setVisibility(View.VISIBLE);
                    ((TextView) activity.findViewById(R.id.sort_type)).setText(activity.getString(R.string.nearby));
                    drawerLayout.closeDrawers();
                    // Without a notifier the load is deferred: location is requested and the row
                    // id is kept in pendingCategoryId, while the loader category and directory
                    // stay unchanged.
                    if (AppContext.instance.notifier == null) {
                        activity.requestLocation();
                        activity.pendingCategoryId = id;
                        break;
                    }
                    activity.loader.setCategory(catId);
                    activity.sideSelector.setListView(activity.listView);
                    // loadDirectory receives the row id, not the subtitle; the subtitle only
                    // reaches the loader.
                    new MessageSender(AppContext.instance).loadDirectory(activity.directoryId, id);
                    break;
                case "LastUpdated":
                    activity.findViewById(R.id.sort_type).setVisibility(View.VISIBLE);
                    ((TextView) activity.findViewById(R.id.sort_type)).setText(activity.getString(R.string.last_update));
                    activity.loader.setCategory(catId);
                    drawerLayout.closeDrawers();
                    activity.sideSelector.setListView(activity.listView);
                    MessageSender helper = new MessageSender(AppContext.instance);
                    helper.loadDirectory(activity.directoryId, id);
                    break;
                // Ordinary categories hide the sort label that the nearby and last-updated choices
                // show.
                default:
                    activity.findViewById(R.id.sort_type).setVisibility(View.GONE);
                    activity.loader.setCategory(catId);
                    drawerLayout.closeDrawers();
                    activity.sideSelector.setListView(activity.listView);
                    MessageSender helper2 = new MessageSender(AppContext.instance);
                    helper2.loadDirectory(activity.directoryId, id);
                    break;
            }
            return;
        }
        // A null subtitle resets the loader category to null and rebinds the list but sends no
        // directory request.
        activity.loader.setCategory(catId);
        drawerLayout.closeDrawers();
        activity.sideSelector.setListView(activity.listView);
    }
}
