/*
 * Forwards a long press on a channel row to the adapter's listener, passing the channel at the
 * holder's current position. It returns false, so the press is not marked as consumed.
 */
package app.ui.adapter;

import android.view.View;

class ChannelLongPressListener implements View.OnLongClickListener
{
    final ChannelAdapter.ChannelViewHolder holder;
    final ChannelAdapter adapter;
    ChannelLongPressListener(ChannelAdapter.ChannelViewHolder holder, ChannelAdapter adapter)
    {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v)
    {
        if(adapter.listener != null)
            adapter.listener.onChannelLongPress(adapter.channels.get(holder.position));

        return false;
    }
}
