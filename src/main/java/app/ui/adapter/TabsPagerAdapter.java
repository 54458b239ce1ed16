/*
 * Supplies a view pager with two fixed pages, a form list and the submitted forms. Each page is
 * created with its index and the channel server id as arguments, and titles come from string
 * resources.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanlatro.ufaconnect.R;

import app.kast.ui.FormListFragment;
import app.kast.ui.SubmittedFormsFragment;

public class TabsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter
{
    private Context context;
    private long channelId = 0;

    public TabsPagerAdapter(FragmentManager fm, Context ncontext, long channelServerId)
    {
        super(fm);
        context = ncontext;
        channelId = channelServerId;
    }

    @Override
    public Fragment getItem(int index)
    {
        // getItem is called to instantiate the fragment for the given page.
        Bundle extras = new Bundle();
        // The pager calls this only when it must build a page. The arguments are set before the
        // fragment is returned, so the fragment can read them once it is added.
        extras.putInt("position", index);
        extras.putLong("channelserverid", channelId);
        Fragment fragment = null;

        // Index 0 is the form list; any other index, which with a count of 2 can only be 1, gives
        // the submitted forms page.
        if(index == 0)
            fragment = new FormListFragment();
        else
            fragment = new SubmittedFormsFragment();

        fragment.setArguments(extras);

        return fragment;
    }

    /** The pager reads the (fixed) pages again, before a tab layout takes its titles. */
    public void loadTabs()
    {
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Show 2 total pages.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        switch (position)
        {
            case 0:
                return context.getResources().getString(R.string.forms);
            case 1:
                return context.getResources().getString(R.string.submitted);
        }
        // Any position other than 0 and 1 falls back to the forms title.
        return context.getResources().getString(R.string.forms);
    }
}
