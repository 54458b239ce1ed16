/*
 * Supplies the pages of a fragment pager: a sort page at index 0 and a filter page at index 1,
 * each given the same channel and form ids in its argument bundle under the keys channelid and
 * formid.
 */
package app.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.kast.ui.FormFilterFragment;
import app.kast.ui.SortFragment;

public class FormPagerAdapter extends FragmentPagerAdapter {

    long formId;
    long channelId;
    int pageCount = 2;

    public FormPagerAdapter(FragmentManager fm, int pageCount, long channelId, long formId) {
        super(fm);
        this.pageCount = pageCount;
        this.channelId = channelId;
        this.formId = formId;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment;
        Bundle args = new Bundle();
        args.putLong("channelid", channelId);
        args.putLong("formid", formId);

        switch (pos)
        {
            // Any index other than 1, including one beyond pageCount, falls through to the sort
            // page.
            default:
            case 0:
                fragment = new SortFragment();
                break;

            case 1:
                fragment = new FormFilterFragment();
                break;
        }

        fragment.setArguments(args);
        return fragment;
    }
}
