/*
 * Positive-button handler of the accept-private-chat dialog: it sends response code 2 through the
 * owning listener's chat activity, then shows the chat footer and hides the accept panel.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.view.View;

import com.lanlatro.ufaconnect.R;

class AcceptChatConfirmListener implements DialogInterface.OnClickListener {
    final KastChatAcceptDialogListener owner;

    AcceptChatConfirmListener(final KastChatAcceptDialogListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.activity.sendPrivateChatResponse(2);
        owner.activity.findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
        owner.activity.findViewById(R.id.accept_pv_chatdlg).setVisibility(View.GONE);
    }
}
