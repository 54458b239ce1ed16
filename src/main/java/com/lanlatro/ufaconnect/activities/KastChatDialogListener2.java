/*
 * Deletes the chat's media files through KastChatActivity.deleteMediaFiles when any button it is
 * attached to is clicked.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class KastChatDialogListener2
        implements DialogInterface.OnClickListener
{
    final KastChatActivity activity;


    KastChatDialogListener2(KastChatActivity kca)
    {
        this.activity = kca;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.deleteMediaFiles();
    }

}
