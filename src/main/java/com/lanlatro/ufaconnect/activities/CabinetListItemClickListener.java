/*
 * Reacts to taps in the cabinet list by reading the tapped CabinetItem. Type 0 opens a folder
 * inside the same activity, type 1 passes its file path and name to openFile, and any other type
 * is ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.feed.CabinetItem;

class CabinetListItemClickListener implements AdapterView.OnItemClickListener {
    final CabinetListActivity activity;

    CabinetListItemClickListener(CabinetListActivity CabinetListActivity) {
        this.activity = CabinetListActivity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CabinetItem cabinetItem = (CabinetItem) parent.getItemAtPosition(position);

        switch (cabinetItem.type) {
            case 0:
                // Blocks only when both conditions hold, so a restricted item with a nonzero
                // accessLevel still opens.
                if(cabinetItem.restricted && cabinetItem.accessLevel==0)
                {
                   AppContext.instance.coreManager.showToast("Access Restricted", Toast.LENGTH_SHORT);
                }
                else {
                    // While the search view is visible, toggleSearch(true) is called first. Then
                    // the tab indicator is hidden, the toolbar title takes the folder name and
                    // openFolder loads the folder by id.
                    if (this.activity.findViewById(R.id.search_view).getVisibility() == View.VISIBLE)
                        this.activity.toggleSearch(true);
                    this.activity.hideTabIndicator();
                    ((TextView) this.activity.findViewById(R.id.a_h_toolbar_title)).setText(cabinetItem.name);
                    activity.openFolder(cabinetItem.id);
                }
                break;
            case 1:
                this.activity.openFile(cabinetItem.filePath, cabinetItem.name);
                break;
        }

    }
}
