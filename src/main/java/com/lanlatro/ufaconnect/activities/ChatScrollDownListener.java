/*
 * Scroll-down button handler for the chat screen: it jumps the message list to the end and then
 * hides the button.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class ChatScrollDownListener implements View.OnClickListener
{
    final KastChatActivity activity;

    ChatScrollDownListener(KastChatActivity kastChatActivity)
    {
        this.activity = kastChatActivity;
    }

    @Override
    public void onClick(View v)
    {
        // The position passed is the adapter's item count, which is one past the last index, so
        // the list goes to its end.
        activity.messageList.setSelection(activity.chatAdapter.getCount());
        activity.findViewById(R.id.chat_scroll_down).setVisibility(View.GONE);
    }
}
