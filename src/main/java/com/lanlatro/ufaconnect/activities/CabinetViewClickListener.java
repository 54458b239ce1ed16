/*
 * Click handler that switches the cabinet list back to its cabinet view: it sets cabinetViewOn,
 * resets folderId to 0, relabels the view button and restores the toolbar title. If the search
 * view is showing it calls hideSearchView; otherwise it clears searchQuery and reloads folder 0.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;

class CabinetViewClickListener implements View.OnClickListener
{
    final CabinetListActivity cabinetActivity;

    CabinetViewClickListener(CabinetListActivity cabinetActivity)
    {
        this.cabinetActivity = cabinetActivity;
    }

    @Override
    public void onClick(View v)
    {
        cabinetActivity.cabinetViewOn = true;
        // folderId is set to 0 before the branch, so loadFolder on the else path reads the root
        // value.
        cabinetActivity.folderId = 0;
        View searchView = cabinetActivity.findViewById(R.id.search_view);
        Button viewButton = cabinetActivity.findViewById(R.id.item_view);
        viewButton.setText(R.string.item_view_cab);
        TextView titleView = cabinetActivity.findViewById(R.id.a_h_toolbar_title);
        titleView.setText(cabinetActivity.title);

        if (searchView.getVisibility() == View.VISIBLE)
        {
            cabinetActivity.hideSearchView();
        }
        else
        {
            cabinetActivity.searchQuery = "";
            cabinetActivity.loadFolder(cabinetActivity.folderId);
        }
    }
}
