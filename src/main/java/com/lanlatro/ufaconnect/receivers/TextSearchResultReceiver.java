/*
 * Passes a text-search result to the manager's callback only when the bundle's search text equals
 * the manager's current searchText, so results for any other query are dropped. After delivery it
 * hides the result view and dismisses the progress dialog, if either is set.
 */
package com.lanlatro.ufaconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

class TextSearchResultReceiver extends BroadcastReceiver {
    final TextSearchManager manager;

    TextSearchResultReceiver(TextSearchManager fragment) {

        manager = fragment;
    }

    @Override public void onReceive(Context context, Intent intent) {
        Bundle generalBundle = intent.getBundleExtra("searchresult");

        if (generalBundle != null) {
            if (manager.searchText.equals(generalBundle.getString("searchtxt"))) {

                ArrayList ChannelList = (ArrayList) generalBundle.getSerializable("result");
                manager.callback.onChannelsLoaded(ChannelList);
                if (manager.resultView  != null) manager.resultView.setVisibility(View.GONE);
                if (manager.progressDialog != null) manager.progressDialog.dismiss();
            }
        }
    }
}
