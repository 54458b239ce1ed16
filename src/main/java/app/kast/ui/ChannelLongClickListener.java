/*
 * On a long press, opens ChannelViewActivity for the pressed Source with its id, subscription flag
 * and group approval status, but only when the source has no account. The listener returns true
 * only when it opened that screen.
 */
package app.kast.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.feed.Source;

import com.lanlatro.ufaconnect.activities.ChannelViewActivity;

/** Long-clicks a channel to view it. */
class ChannelLongClickListener implements AdapterView.OnItemLongClickListener {
	final ChannelListFragment host;
    ChannelLongClickListener(ChannelListFragment h) { this.host = h; }

    @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

           boolean retVal = true;
           Source source = (Source) parent.getItemAtPosition(position);
           if (!source.hasAccount) {
       		Intent i = new Intent(host.getActivity(), ChannelViewActivity.class);
               i.putExtra("channelID", source.getId());
               i.putExtra("isSubscribed", source.visible);
               i.putExtra("approvalstatus", source.group.approvalStatus);
               host.startActivity(i);
           } else {
           	// Returning false leaves the long press unconsumed for sources with an account.
           	retVal = false;
           }
           return retVal;
       }
}
