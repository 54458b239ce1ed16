/*
 * Pages through a list of Session objects and builds one SubscribeFragment per page, whose
 * arguments carry that session's fields under fixed string keys. FragmentStatePagerAdapter calls
 * getItem only when a page has to be built, so the Bundle is rebuilt from the current list entry
 * each time.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.feed.Session;
import app.kast.ui.SubscribeFragment;

import java.util.ArrayList;

public class ChannelPagerAdapter2 extends FragmentStatePagerAdapter {
    /**
     * Shared with the caller by reference. The page count follows its size, so changes to the list
     * need notifyDataSetChanged on this adapter before the pager sees them.
     */
    public ArrayList<Session> channels;

    public ChannelPagerAdapter2(FragmentManager fragmentManager, Context context,
            ArrayList<Session> channels, long memberID, int channelID) {
        super(fragmentManager);
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Fragment getItem(int position) {
        Session channel = channels.get(position);

        Bundle extras = new Bundle();
        extras.putString("requestFrom", "TextSearch");
        // Session fields are copied under keys that differ from their names, e.g. createdAt goes
        // out as serverChannelID. The receiving fragment reads values by these key strings, so
        // renaming one key loses that value.
        extras.putLong("serverChannelID", channel.createdAt);
        extras.putString("channelName", channel.body);
        extras.putString("channelDescription", channel.author);
        extras.putInt("isSubscribed", channel.order);
        extras.putString("channelIconURL", channel.subject);
        extras.putString("channelHandle", channel.extra);
        extras.putInt("subscriberCount", channel.kind);
        extras.putInt("isMobileVerifcationRequired", channel.group);
        extras.putInt("SubsApprRequired", channel.index);
        extras.putString("pwd", channel.token);
        extras.putInt("isPWD", channel.rating);
        extras.putString("catIcon", channel.description);
        extras.putInt("authorType", channel.version);
        extras.putInt("total_records", channel.size);
        extras.putString("channelcategory", channel.url);
        extras.putInt("ChannelType", channel.score);
        extras.putInt("islocr", channel.start);
        extras.putInt("hsc", channel.end);
        extras.putString("channelbanner", channel.location);
        extras.putInt("hasintro", channel.status);
        extras.putString("introtext", channel.note);
        extras.putInt("subkasttype", channel.priority);
        extras.putInt("isshareable", channel.rank);
        extras.putInt("mandtype", channel.count);
        // hidden and pinned are sent as ints, 1 for true and 0 for false, not as booleans.
        extras.putInt("isEmailReq", channel.hidden ? 1 : 0);
        extras.putInt("hasgroups", channel.pinned ? 1 : 0);
        extras.putString("groupalias", channel.label);
        extras.putLong("introFormID", channel.timestamp);
        extras.putInt("reqregintloc", channel.flags);
        extras.putString("purl", channel.title);
        extras.putInt("pctype", channel.mode);
        extras.putInt("disw", channel.width);
        extras.putInt("scc", channel.height);
        extras.putInt("oacc", channel.height);

        // A new fragment is made on each call; the pager saves and restores fragment state itself.
        Fragment fragment = new SubscribeFragment();
        fragment.setArguments(extras);
        return fragment;
    }
}
