/*
 * Opens the channel row's popup menu anchored to the holder's menu button, whichever view reported
 * the click.
 */
package app.ui.adapter;

import android.view.View;

class MenuClickListener implements View.OnClickListener
{
    final ChannelAdapter.ChannelViewHolder holder;

    MenuClickListener(ChannelAdapter.ChannelViewHolder holder){

        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        holder.showPopupMenu(holder.menuButton);
    }
}
