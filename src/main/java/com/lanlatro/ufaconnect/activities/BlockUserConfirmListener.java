/*
 * Runs when the block dialog's Ok is pressed: it sends the response, hides the chat's input
 * controls and refreshes the message list.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.view.View;

import com.lanlatro.ufaconnect.R;

class BlockUserConfirmListener implements DialogInterface.OnClickListener {
    final BlockUserClickListener listener;
    BlockUserConfirmListener(BlockUserClickListener listener) {
        this.listener    = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes response code 3 to the activity, which sends it as the private-chat response.
        listener.activity.sendPrivateChatResponse(3);
        listener.activity.findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
        listener.activity.findViewById(R.id.accept_pv_chatdlg).setVisibility(View.GONE);
        // Messages are reloaded before the adapter is notified, so the list redraws from the
        // reloaded data.
        listener.activity.reloadMessages(true);
        listener.activity.chatAdapter.notifyDataSetChanged();
    }
}
