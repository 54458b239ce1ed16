/*
 * Shows forms for one channel as tabs, with a TabLayout tied to a ViewPager whose TabsPagerAdapter
 * is built for the channelId taken from the arguments. onCreate registers one BroadcastReceiver
 * for four local actions, and onDestroy unregisters it. onCreateView inflates the layout and wires
 * the tabs, and for a nonzero channel it sends an action bundle through MessageSender. onResume
 * records the current screen on HomeActivity.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.adapter.TabsPagerAdapter;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

public class FormGalleryFragment extends Fragment {
    View rootView;
    private Context context;
    ViewPager viewPager;
    TabLayout tabLayout;
    TabsPagerAdapter pagerAdapter;
    private Bundle savedState;
    /**
     * Zero means no channel and is the default when the argument is missing; it also suppresses
     * the action sent from onCreateView.
     */
    private long channelId = 0;

    Handler handler = null;
    long lastSyncTime = 0L;
    long lastRetryTime = 0L;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered under four separate filters, and the single
        // unregisterReceiver in onDestroy removes all of them.
        LocalBroadcastManager.getInstance(FormGalleryFragment.this.getContext()).registerReceiver(this.messageReceiver, new IntentFilter("NewMsg"));
        LocalBroadcastManager.getInstance(FormGalleryFragment.this.getContext()).registerReceiver(this.messageReceiver, new IntentFilter("DELETE_REQUEST"));
        LocalBroadcastManager.getInstance(FormGalleryFragment.this.getContext()).registerReceiver(this.messageReceiver, new IntentFilter("LKAPP.PROFILE.FORM.CHANGE"));
        LocalBroadcastManager.getInstance(FormGalleryFragment.this.getContext()).registerReceiver(this.messageReceiver, new IntentFilter("DIR_ADV_PROP"));
        // getArguments must not be null, so the fragment has to be created with an arguments
        // bundle.
        this.channelId = getArguments().getLong("channelserverID", 0);
        savedState = savedInstanceState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_form_gallery, container, false);
        this.setupViews();
        // This runs on every view creation, so a recreated view sends the action again.
        if(this.channelId != 0){
            Bundle bnd = new Bundle();
            bnd.putString("actioncode", "001");
            bnd.putLong("actiontid", this.channelId);
            bnd.putInt("actionttype", 1);
            MessageSender sender = new MessageSender(this.getActivity());
            sender.sendAction(bnd);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(FormGalleryFragment.this.getContext()).unregisterReceiver(this.messageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)FormGalleryFragment.this.getActivity()).currentScreen = "FormGalleryFrag";
        // These casts need a HomeActivity host and throw ClassCastException otherwise; the title
        // goes back to the app name only outside channel view.
        if (!((HomeActivity)FormGalleryFragment.this.getActivity()).inChannelView)
            ((HomeActivity)FormGalleryFragment.this.getActivity()).updateTitle(getString(R.string.config_appname));
    }

    private void setupViews(){
        tabLayout = (TabLayout) rootView.findViewById(R.id.form_tab);
        ViewUtils.applyViewStyle(this.tabLayout, 6);
        viewPager = (ViewPager) rootView.findViewById(R.id.form_viewpager);
        pagerAdapter = new TabsPagerAdapter(getActivity().getSupportFragmentManager(), context, this.channelId);
        viewPager.setAdapter(pagerAdapter);
        // Tabs load after the adapter is attached and before setupWithViewPager, so the TabLayout
        // builds its tabs from the filled adapter.
        pagerAdapter.loadTabs();
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOnTouchListener(new TouchBlockListener(this));

    }

    /**
     * This is a field initializer, so the receiver already exists when onCreate registers it.
     */
    BroadcastReceiver messageReceiver = new TabRefreshReceiver(this);
}
