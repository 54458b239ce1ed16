/*
 * On long press, starts ChannelViewActivity from the form adapter's context with a fixed channel
 * id as the "channelID" extra. It returns false, leaving the press unconsumed.
 */
package app.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.activities.ChannelViewActivity;

class ChannelOpenListener implements View.OnLongClickListener
{
    final long channelId;
    final FormListAdapter adapter;
    ChannelOpenListener(FormListAdapter adapter, long channelId)
    {
        this.adapter = adapter;
        this.channelId = channelId;
    }

    @Override
    public boolean onLongClick(View v)
    {
        final Intent intent = new Intent(adapter.context, ChannelViewActivity.class);
        intent.putExtra("channelID", channelId);
        adapter.context.startActivity(intent);
        return false;
    }
}
