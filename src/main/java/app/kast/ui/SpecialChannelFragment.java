/*
 * Fills one tab of a channel list from shared static lists in InvitedPagerAdapter or
 * TabPagerAdapter, chosen by the position argument. onCreateView picks the list and the adapter
 * type code, then binds the settings button. Tabs 0 and 4 also show a prompt and the settings
 * button when their list is empty and the mobile number or location is unverified. onResult(true),
 * the FormCallback hook, starts a ChannelSearcher search.
 */
package app.kast.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.listeners.ChannelSearchCallback;
import app.callback.FormCallback;
import app.ui.adapter.ChannelGridAdapter;
import app.ui.adapter.InvitedPagerAdapter;
import app.ui.adapter.TabPagerAdapter;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.ChannelSearcher;
import com.lanlatro.ufaconnect.utils.MediaHelper;

public class SpecialChannelFragment extends Fragment  implements FormCallback
{
    public MediaHelper utils;
    public View rootView;
    public DataStore core;
    ChannelGridAdapter listAdapter;
    SpecialChannelFragment self=this;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        core=AppContext.instance.coreManager;
        rootView = inflater.inflate(R.layout.fragment_search_special_channel, container, false);
        utils=new MediaHelper(rootView.getContext());
        ProgressBar pg=(ProgressBar)rootView.findViewById(R.id.progress);
        int color = getResources().getColor(R.color.darkblue);
        pg.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // The arguments must carry position, because a null bundle throws here. Positions 0 to 5
        // each pick a list, for example 2 shows pendingInvites with type code 1; any other value
        // leaves the list unset but still binds the settings button.
        Bundle extras = getArguments();
        int position = extras.getInt("position");
        switch (position)
        {
            case 0:
                showSubscribedChannels();
                break;
            case 1:
                showCategoryChannels();
                break;
            case 2:
                showPopularChannels();
                break;
            case 3:
                showRecentChannels();
                break;
            case 4:
                showNearbyChannels();
                break;
            case 5:
                showFeaturedChannels();
                break;
            default:
                break;
        }
        bindOpenSettings();
        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        return rootView;
    }
    /**
     * Tab 0 shows sentInvites with type code 6. When that list is empty, a verified mobile number
     * (1) shows the plain empty view and an unverified one (0) shows the verify-mobile prompt and
     * the settings button.
     */
    public void showSubscribedChannels()
    {
        ListView chnlList = (ListView) rootView.findViewById(R.id.f_spc_chnlList);
        listAdapter=new ChannelGridAdapter(getActivity(),InvitedPagerAdapter.sentInvites,6,this,InvitedPagerAdapter.initialPage);
        if(InvitedPagerAdapter.sentInvites.size()==0 && core.isMobileNoVerified==1)
        {
            rootView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }
        chnlList.setAdapter(listAdapter);
        if(core.isMobileNoVerified==0 && InvitedPagerAdapter.sentInvites.size()==0)
        {
            rootView.findViewById(R.id.f_feach_nosetting).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.f_feach_nosetting)).setText(getString(R.string.invited_verfymobile));
            rootView.findViewById(R.id.f_opensettings).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Tab 1 shows declinedInvites with type code 3 and no row dividers; every tab except 0 removes
     * dividers.
     */
    public void showCategoryChannels()
    {
        ListView chnlList = (ListView) rootView.findViewById(R.id.f_spc_chnlList);
        chnlList.setDivider(null);
        listAdapter=new ChannelGridAdapter(getActivity(), InvitedPagerAdapter.declinedInvites,3,this,InvitedPagerAdapter.initialPage);
        chnlList.setAdapter(listAdapter);
    }
    /**
     * Tab 2 shows pendingInvites with type code 1.
     */
    public void showPopularChannels()
    {
        ListView chnlList = (ListView) rootView.findViewById(R.id.f_spc_chnlList);
        chnlList.setDivider(null);
        listAdapter=new ChannelGridAdapter(getActivity(),InvitedPagerAdapter.pendingInvites,1,this,InvitedPagerAdapter.initialPage);
        chnlList.setAdapter(listAdapter);
    }
    /**
     * Tab 3 shows expiredInvites with type code 4.
     */
    public void showRecentChannels()
    {
        ListView chnlList = (ListView) rootView.findViewById(R.id.f_spc_chnlList);
        chnlList.setDivider(null);
        listAdapter=new ChannelGridAdapter(getActivity(),InvitedPagerAdapter.expiredInvites,4,this,InvitedPagerAdapter.initialPage);
        chnlList.setAdapter(listAdapter);
    }
    /**
     * Tab 4 shows acceptedInvites with type code 2, plus the verify-location prompt and settings
     * button when location is unverified (0) and the list is empty.
     */
    public void showNearbyChannels()
    {
        ListView chnlList = (ListView) rootView.findViewById(R.id.f_spc_chnlList);
        chnlList.setDivider(null);
        listAdapter=new ChannelGridAdapter(getActivity(),InvitedPagerAdapter.acceptedInvites,2,this,InvitedPagerAdapter.initialPage);
        chnlList.setAdapter(listAdapter);

        if(core.isLocationVerified==0 && InvitedPagerAdapter.acceptedInvites.size()==0)
        {
            rootView.findViewById(R.id.f_feach_nosetting).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.f_feach_nosetting)).setText(getString(R.string.nearby_verfyloc));
            rootView.findViewById(R.id.f_opensettings).setVisibility(View.VISIBLE);
        }

    }
    /**
     * Tab 5 takes its items from TabPagerAdapter.items but still takes the initial page from
     * InvitedPagerAdapter.
     */
    public void showFeaturedChannels()
    {
        ListView chnlList = (ListView) rootView.findViewById(R.id.f_spc_chnlList);
        chnlList.setDivider(null);
        listAdapter=new ChannelGridAdapter(getActivity(), TabPagerAdapter.items,5,this,InvitedPagerAdapter.initialPage);
        chnlList.setAdapter(listAdapter);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent Data)
    {
        super.onActivityResult(requestCode, resultCode, Data);
    }
    /**
     * Uses request code 1, and onActivityResult only forwards to the superclass.
     */
    public void launchIntent(Intent intent)
    {
        startActivityForResult(intent, 1);
    }
    /**
     * Only true starts a search, which uses the progress view; the host activity must implement
     * ChannelSearchCallback or the cast throws.
     */
    @Override
    public void onResult(boolean show)
    {
        if(show)
        {
            View searchView = rootView.findViewById(R.id.progress);
            ChannelSearcher searcher = new ChannelSearcher();
            searcher.startSearch(0, 0,searchView , (ChannelSearchCallback) getActivity(),0);
        }
    }
    /**
     * Bound for every tab, though only tabs 0 and 4 make the button visible.
     */
    public void bindOpenSettings()
    {
        rootView.findViewById(R.id.f_opensettings).setOnClickListener(new HostClickListener(this));
    }

}
