/*
 * Feeds a view pager with one page, a SpecialChannelFragment, and keeps the given layouts in a
 * static list.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.kast.ui.SpecialChannelFragment;
import app.feed.Layout;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Static, so all instances share the layouts last passed to any constructor; getItem does not
     * read them.
     */
    public static ArrayList<Layout> items;
    public TabPagerAdapter(FragmentManager fm, Context c, ArrayList<Layout> layouts) {
        super(fm);
        items=layouts;
    }

    @Override
    public Fragment getItem(int position) {
        // A single tab that always shows the special channel at position 5
        SpecialChannelFragment f;
        Bundle b=new Bundle();
        b.putInt("position", 5);
        f=new SpecialChannelFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public int getCount() {
        // With one page, getPageTitle is only asked for position 0, which gets an empty title.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "";
        }
        return null;
    }
}
