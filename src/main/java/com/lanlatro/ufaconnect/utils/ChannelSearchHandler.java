/*
 * Looks up a pending deep-link handle through MessageSender and starts ChannelViewActivity with
 * the local channel ID and subscription flag, or SearchActivity with the handle as search text.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.activities.ChannelViewActivity;
import com.lanlatro.ufaconnect.activities.SearchActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Opens the channel a deep link named (AppContext.subscribeTarget, set by the launcher): a known
 * channel opens in the channel view, an unknown one is searched for. The target is used once.
 */
public class ChannelSearchHandler {

    final Context context;

    public ChannelSearchHandler(Context context) {
        this.context = context;
    }

    /** Returns true when a deep link target was pending and a screen was opened for it. */
    public boolean openChannel() {
        // AppContext.instance must already exist; a null or empty target means nothing is pending.
        String target = AppContext.instance.subscribeTarget;
        if (target == null || target.isEmpty()) {
            return false;
        }
        // Cleared before the lookup, so a second call returns false even if starting the activity
        // throws.
        AppContext.instance.subscribeTarget = "";
        long channelId = new MessageSender(context).getChannelIdByHandle(target);
        Intent intent;
        // 0 means no local channel has that handle.
        if (channelId != 0) {
            intent = new Intent(context, ChannelViewActivity.class);
            intent.putExtra("channelID", channelId);
            // Subscription is checked by the server channel ID, converted from the local one.
            intent.putExtra("isSubscribed", new MessageSender(context).isChannelSubscribed(new MessageSender(context).getServerChannelId(channelId)));
        } else {
            intent = new Intent(context, SearchActivity.class);
            intent.putExtra("searchText", target);
        }
        context.startActivity(intent);
        return true;
    }
}
