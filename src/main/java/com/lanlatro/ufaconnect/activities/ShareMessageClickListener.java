/*
 * Shares the first selected chat message. It looks up the channel's share setting in the database
 * and stores it in shareTarget. A text message then goes to the system chooser for "1" or to the
 * app's ShareActivity for "2", while media types 1 and up go to shareMedia. After either kind of
 * message the toolbar and chat list are refreshed.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

class ShareMessageClickListener implements View.OnClickListener {

    final KastChatActivity activity;

    ShareMessageClickListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.messages != null) {
            AppDatabase database = new MessageSender(activity.getApplicationContext());
            // The setting is read again on every click, keyed by channelServerId parsed with
            // Long.valueOf.
            activity.shareTarget = database.getShareChatContent(Long.valueOf(activity.channelServerId));
            if (activity.messages[0].mediaType == 0) {
                // Any shareTarget other than "1" or "2" shares nothing for a text message, though
                // the toolbar and list are still refreshed.
                if (activity.shareTarget.equals("1")) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, activity.messages[0].text);
                    shareIntent.setType("text/plain");
                    // createChooser always shows the app picker, even if the user has a default
                    // app for plain text.
                    activity.startActivity(Intent.createChooser(shareIntent, "Share using"));
                } else if (activity.shareTarget.equals("2")) {
                    Intent share = new Intent(activity, ShareActivity.class);
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, activity.messages[0].text);
                    share.setType("text/plain");
                    activity.startActivity(share);
                }
                activity.updateToolbar();
                if (activity.chatAdapter != null) activity.chatAdapter.notifyDataSetChanged();
            } else if (activity.messages[0].mediaType >= 1) {
                //share media
                activity.shareMedia();
                activity.updateToolbar();
                if (activity.chatAdapter != null) activity.chatAdapter.notifyDataSetChanged();
            }
        }
    }
}
