/*
 * Opens the map picker for the subscription's reception range. It passes the local and server
 * channel ids, a "ReceptRange" origin and the seek bar's current range, then starts MapsActivity
 * for a result with request code 1.
 */
package app.kast.ui;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.MapsActivity;

class RangeMapClickListener implements View.OnClickListener {

    final SubscribeFragment owner;

    RangeMapClickListener(SubscribeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent locationintent = new Intent(owner.getActivity(), MapsActivity.class);
        locationintent.putExtra("channelID", owner.subscriptionId);
        // Reads ChannelServerID from the owner's subscription cursor at its current row;
        // getColumnIndexOrThrow throws if that column is absent.
        locationintent.putExtra("serverchannelID", Long.valueOf(owner.subscriptionCursor.getLong(owner.subscriptionCursor.getColumnIndexOrThrow("ChannelServerID"))));
        locationintent.putExtra("requestFrom", "ReceptRange");
        SeekBar tbarseekbar = (SeekBar) owner.rootView.findViewById(R.id.loc_seekbar);
        // A progress of 0 is sent as 1, so the map never receives a range of 0.
        locationintent.putExtra("currentRange", tbarseekbar.getProgress() == 0 ? 1 : tbarseekbar.getProgress());
        owner.startActivityForResult(locationintent, 1);
    }
}
