/*
 * Receives the special-search result broadcast and passes the serialized session list to the
 * manager's callback. The bundle's type decides which of five slots gets the results; every other
 * slot gets an empty list run through buildPairs. The third slot gets a raw empty ArrayList in
 * every case except type 6. The manager's result view is hidden before the callback runs.
 */
package com.lanlatro.ufaconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.feed.Session;

import java.util.ArrayList;

class  SpecialSearchResultReceiver extends BroadcastReceiver {
    final SpecialSearchManager manager;

    SpecialSearchResultReceiver(SpecialSearchManager fragment) {
        manager = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle generalBundle = intent.getExtras();

        if (generalBundle != null) {
            ArrayList<Session> Kasts;
            // If the result extra is missing, this gives null, and buildPairs cannot take null
            // because it calls size() on its input.
            Kasts = (ArrayList<Session>) generalBundle.getSerializable("result");
            if (manager.resultView  != null) manager.resultView.setVisibility(View.GONE);

            // Type 4 fills the first slot, 5 the second, 6 the third, 7 the fourth and 3 the
            // fifth. Any other value, including a missing type (read as 0), hides the view but
            // calls nothing.
            switch (generalBundle.getInt("type")) {
                case 3:
                    manager.callback.onChannelsLoaded(manager.buildPairs(new ArrayList()), manager.buildPairs(new ArrayList()), new ArrayList(), manager.buildPairs(new ArrayList()), manager.buildPairs(Kasts));
                    break;
                case 4:
                    manager.callback.onChannelsLoaded(manager.buildPairs(Kasts), manager.buildPairs(new ArrayList()), new ArrayList(), manager.buildPairs(new ArrayList()), manager.buildPairs(new ArrayList()));
                    break;
                case 5:
                    manager.callback.onChannelsLoaded(manager.buildPairs(new ArrayList()), manager.buildPairs(Kasts), new ArrayList(), manager.buildPairs(new ArrayList()), manager.buildPairs(new ArrayList()));
                    break;
                case 6:
                    manager.callback.onChannelsLoaded(manager.buildPairs(new ArrayList()), manager.buildPairs(new ArrayList()), manager.buildPairs(Kasts), manager.buildPairs(new ArrayList()), manager.buildPairs(new ArrayList()));
                    break;
                case 7:
                    manager.callback.onChannelsLoaded(manager.buildPairs(new ArrayList()), manager.buildPairs(new ArrayList()), new ArrayList(), manager.buildPairs(Kasts), manager.buildPairs(new ArrayList()));
                    break;
                default:
                    break;
            }
        }
    }
}
