/*
 * Click handler that opens or closes the search activity's category drawer. If the given list view
 * is open as a drawer, all drawers close; otherwise that list view's drawer opens. The list must
 * be a drawer child of cat_drawer.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.lanlatro.ufaconnect.R;

class SearchDrawerToggleListener implements View.OnClickListener
{
	final SearchActivity activity;
	final ListView listView;

	SearchDrawerToggleListener(SearchActivity activity, ListView lv_category)
	{
		this.activity = activity;
		listView = lv_category;
	}

	//toggle the category drawer
	@Override
	public void onClick(View v)
	{
		DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.cat_drawer);
		if(mDrawerLayout.isDrawerOpen(listView))
			mDrawerLayout.closeDrawers();
		else
			mDrawerLayout.openDrawer(listView);
	}

}
