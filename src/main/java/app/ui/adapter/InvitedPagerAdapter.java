/*
 * Feeds a pager of one page, titled "Invited", holding a SpecialChannelFragment that receives only
 * its position. The invite lists, the initial page and the invited count live in static fields
 * that each construction overwrites. They therefore hold the most recently built adapter's values
 * for all readers.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.feed.Layout;
import app.kast.ui.SpecialChannelFragment;

import java.util.ArrayList;

public class InvitedPagerAdapter extends FragmentStatePagerAdapter {
    public static int initialPage;
    public static ArrayList<Layout> pendingInvites;
    public static ArrayList<Layout> acceptedInvites;
    public static ArrayList<Layout> sentInvites;
    public static ArrayList<Layout> expiredInvites;
    public static ArrayList<Layout> declinedInvites;
    public static int invitedCount;

    public InvitedPagerAdapter(FragmentManager fragmentManager, Context context,
            ArrayList<Layout> pending, ArrayList<Layout> accepted, ArrayList<Layout> sent,
            ArrayList<Layout> expired, ArrayList<Layout> declined, int page) {
        super(fragmentManager);
        pendingInvites = pending;
        acceptedInvites = accepted;
        sentInvites = sent;
        expiredInvites = expired;
        declinedInvites = declined;
        initialPage = page;

        // countInvites reads the static sentInvites, so it has to run after the lists are
        // assigned.
        invitedCount = this.countInvites();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle extras = new Bundle();
        extras.putInt("position", position);

        Fragment fragment = new SpecialChannelFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Counts the slots of sent invites whose order is 0. top is read on every item, while middle
     * and bottom count only when present. E.g. one item with top.order 0, middle null and
     * bottom.order 0 counts 2. sentInvites must be non-null.
     */
    public int countInvites() {
        int count = 0;

        if (sentInvites.size() != 0) {
            for (Layout item : sentInvites) {
                for (int i = 0; i < 3; i++) {
                    switch (i) {
                        case 0:
                            if (item.top.order == 0) {
                                ++count;
                            }
                            break;
                        case 1:
                            if (item.middle != null && item.middle.order == 0) {
                                ++count;
                            }
                            break;
                        case 2:
                            if (item.bottom != null && item.bottom.order == 0) {
                                ++count;
                            }
                            break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * With one page, the pager asks getItem and getPageTitle only for position 0.
     */
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Invited";
            default:
                return null;
        }
    }
}
