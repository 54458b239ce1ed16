/*
 * Holds the callback and result view for a special search, and registers one receiver for the
 * special-search result broadcast; that receiver returns each result through buildPairs. register
 * can be called again to swap in a new callback and view, but a static flag shared by all
 * instances makes sure the receiver is registered only once. unregister removes this instance's
 * own receiver, so it should be called on the instance that registered it.
 */
package com.lanlatro.ufaconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import app.feed.Layout;
import app.feed.Session;

import app.listeners.ChannelSearchCallback;

import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.util.ArrayList;

public class SpecialSearchManager {
    /**
     * Static, so it is shared by every instance: once set, another manager's register only updates
     * that manager's fields and never registers its receiver.
     */
    public static boolean registered = false;
    public ChannelSearchCallback callback;
    public View resultView;
    /**
     * Read from AppContext.instance when the object is created, so that instance must already
     * exist at that point.
     */
    DataStore core = AppContext.instance.coreManager;

    private BroadcastReceiver resultReceiver = new SpecialSearchResultReceiver(this);

    public void register(ChannelSearchCallback callback, View resultView) {
        this.callback = callback;
        this.resultView = resultView;
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter("lk.specialsearchresult");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33, a runtime receiver must declare whether it is exported;
                // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
                AppContext.instance.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                AppContext.instance.registerReceiver(resultReceiver,intentFilter);
            }
            registered = true;
            AppContext.networkReceiver = this;
        }
    }

    public void unregister() {
        if (registered) {
            AppContext.instance.unregisterReceiver(resultReceiver);
            registered = false;
            AppContext.networkReceiver = null;
        }
    }

    /**
     * Example: five sessions give two layouts, the first with top, middle and bottom filled, the
     * second with only top and middle and bottom left null; an empty list gives an empty result.
     */
    public ArrayList<Layout> buildPairs(ArrayList<Session> In) {
        //groups the list into layouts of up to three items each


        ArrayList<Layout> pairs = new ArrayList<>();
        Layout generator = new Layout(null, null, null);
        int i = 1;
        for (int a = 0; a < In.size(); a++) {
            switch (i) {
                case 1:
                    generator = new Layout(null, null, null);
                    pairs.add(generator);
                    generator.top = In.get(a);
                    i++;
                    break;

                case 2:
                    generator.middle = In.get(a);
                    i++;
                    break;

                case 3:
                    generator.bottom = In.get(a);
                    i = 1;
                    break;
            }
        }
        return pairs;
    }
}
