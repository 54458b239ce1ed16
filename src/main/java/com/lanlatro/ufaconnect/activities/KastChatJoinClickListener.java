/*
 * Joins the current kast chat when the join button is clicked. It makes sure a local chat thread
 * exists, inserts a local "chat joined" message, marks the user's kast chat status as 1, and
 * queues a type-25 XML message with the same details. It then swaps the join button for the chat
 * footer, reloads the messages and shows the exit-group menu item. If there is no network
 * connection, the click does nothing.
 */
package com.lanlatro.ufaconnect.activities;

import android.database.Cursor;
import android.view.View;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class KastChatJoinClickListener implements View.OnClickListener {
    final KastChatActivity activity;

    KastChatJoinClickListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!AppContext.instance.coreManager.isNetworkConnected()) {
            return;
        }
        // A parentThreadId of 0 means there is no local thread yet; one is fetched or created and
        // its ThreadID column is read, so threadId is set before it goes into the outgoing
        // message.
        if (activity.parentThreadId == 0) {
            MessageSender os = new MessageSender(activity.self);
            activity.parentThreadId = os.getOrCreateChatThread(activity.kastId, 0, activity.oneToOneDestId, activity.threadType);

            Cursor tc = new MessageSender(activity.self).getChatThread(activity.parentThreadId);
            tc.moveToFirst();
            activity.threadId = tc.getString(tc.getColumnIndex("ThreadID"));
            tc.close();

            activity.setGlobalThreadId(activity.threadId);
        }

        String cleardata = AppContext.instance.coreManager.getCurrentUtcTime();
        // The same cmuid, made of the current milliseconds and the device ID, labels both the
        // local message row and the queued server message.
        String cmuid = System.currentTimeMillis() + "_" + AppContext.instance.coreManager.deviceId;

        MessageSender os = new MessageSender(activity.self);
        os.insertChatMessage(activity.parentThreadId, activity.getString(R.string.chatjoined), 0, 0, 0,
                cmuid, 1, "", "", "", "", "", 0, "", "");

        // Status 1 here matches the status element in the message sent below.
        new MessageSender(activity.self).setKastChatUserStatus(activity.kastId, 1);

        String msgdoc = "<lkkast><mtype>25</mtype>"
                + "<deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid>"
                + "<kastid>" + activity.serverKastId + "</kastid>"
                + "<ctid>" + activity.threadId + "</ctid>"
                + "<ct>" + activity.threadType + "</ct>"
                + "<cmdt>" + cleardata + "</cmdt>"
                + "<status>1</status>"
                + "<cmuid>" + cmuid + "</cmuid>"
                + "<cmbc>1</cmbc></lkkast>";

        AppContext.instance.coreManager.queueOutgoingMessage(msgdoc, 25, cmuid, true, activity.threadId);

        activity.findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);

        activity.reloadMessages(false);
        activity.chatAdapter.notifyDataSetChanged();

        activity.optionsMenu.findItem(R.id.action_exit_group).setVisible(true);
    }
}
