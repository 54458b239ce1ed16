/*
 * Answers a private chat request from a dialog button by sending response 3, hiding the chat
 * footer and reloading the messages.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

import com.lanlatro.ufaconnect.R;

class KastChatDialogListener implements DialogInterface.OnClickListener
{

    final KastChatActivity activity;

    KastChatDialogListener(KastChatActivity kastChatActivity)
    {
        this.activity = kastChatActivity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.sendPrivateChatResponse(3);
        // 8 is View.GONE, so the footer also stops taking layout space.
        this.activity.findViewById(R.id.chatbody_footer).setVisibility(8);
        this.activity.reloadMessages(true);
        this.activity.chatAdapter.notifyDataSetChanged();
    }
}
