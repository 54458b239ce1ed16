/*
 * Closes the reply preview in the chat screen. It hides the reply frame, text, cancel button,
 * media label, media preview and type icon, and makes the border transparent. Then the message box
 * loses focus and the soft keyboard is hidden. The activity is reached through the
 * KastChatReplyClickListener that created this listener.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanlatro.ufaconnect.R;

class KastChatCancelReplyClickListener implements View.OnClickListener {

    final KastChatReplyClickListener holder;

    KastChatCancelReplyClickListener(KastChatReplyClickListener holder) {
        this.holder = holder;
    }


    @Override
    public void onClick(View v) {
        holder.activity.findViewById(R.id.msgfrm).setVisibility(View.GONE);
        holder.activity.findViewById(R.id.msgtxt).setVisibility(View.GONE);
        holder.activity.findViewById(R.id.cancelbtn).setVisibility(View.GONE);
        holder.activity.findViewById(R.id.mediatxt).setVisibility(View.GONE);
        holder.activity.findViewById(R.id.a_rplymedia).setVisibility(View.GONE);
        holder.activity.findViewById(R.id.rp_border).setBackgroundColor(Color.TRANSPARENT);
        holder.activity.findViewById(R.id.rpl_mediatypeicon).setVisibility(View.GONE);

        EditText msgbox = (EditText) holder.activity.findViewById(R.id.chat_msg);
        msgbox.clearFocus();
        InputMethodManager imm = (InputMethodManager) holder.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The clicked view's window token is used, since the keyboard belongs to the same window
        // as the cancel button.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }
}
