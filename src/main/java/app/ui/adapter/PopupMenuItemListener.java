/*
 * Answers a click on any item of a channel row's popup menu with the same short toast. It returns
 * true so the menu treats the click as handled.
 */
package app.ui.adapter;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
    final ChannelAdapter.ChannelViewHolder holder;

    PopupMenuItemListener(ChannelAdapter.ChannelViewHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        item.getItemId();
        AppContext.instance.coreManager.showToast("Item CLicked", Toast.LENGTH_SHORT);
        return true;
    }
}
