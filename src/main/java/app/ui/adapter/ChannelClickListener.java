/*
 * Forwards a tap on a channel row to the adapter's listener, if one is set. The channel is looked
 * up at click time using the holder's position, which the latest bind set.
 */
package app.ui.adapter;

import android.view.View;

class ChannelClickListener implements View.OnClickListener
{
    final ChannelAdapter.ChannelViewHolder holder;
    final ChannelAdapter adapter;
    ChannelClickListener(ChannelAdapter.ChannelViewHolder holder, ChannelAdapter adapter)
    {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        if(adapter.listener != null)
            adapter.listener.onChannelClick(adapter.channels.get(holder.position));
    }
}
