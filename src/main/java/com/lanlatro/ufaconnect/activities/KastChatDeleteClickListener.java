/*
 * Asks for confirmation before deleting the chat messages selected in the activity. Delete for me
 * is always offered. Delete for everyone is added only when the app string enables it, the first
 * message's state lookup returns 0, and the selection rules below hold.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class KastChatDeleteClickListener implements View.OnClickListener {
    final KastChatActivity activity;
    KastChatDeleteClickListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // With no selection (messages null) the click does nothing.
        if (activity.messages != null) {
            final MessageSender sender = new MessageSender(AppContext.instance);
            // Only the first selected message's state is looked up, and only it decides whether
            // everyone-deletion is offered.
            int time = sender.getMessageState(activity.messages[0].id);


            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity.self,
                    R.style.MyAlertDialogStyle);
            builder.setTitle("Delete?");
            builder.setMessage("Are you sure you want to delete ?");
            builder.setNegativeButton("Cancel", null);



            if (activity.self.getString(R.string.enable_chat_deleteforall).equals("1") && time == 0) {
                // It also needs a single selected message that has left the device (delivery status not 0) and is either the
                // user's own or selected while authorType is 1.
                if (activity.messages[0].deliveryStatus != 0 && activity.messages.length == 1 && (activity.messages[0].fromMe == 1 || activity.authorType == 1)) {
                    builder.setNeutralButton("Delete for everyone", new ConfirmClickListener(this));
                }
            }

            // Both delete actions go to listeners that receive this object, so they can reach the
            // activity and its selection.
            builder.setPositiveButton("Delete for me", new ReloadClickListener(this));
            builder.show();

        }

    }
}
