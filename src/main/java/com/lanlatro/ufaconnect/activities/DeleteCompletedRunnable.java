/*
 * Runs on the UI thread after chat messages have been deleted. It updates the toolbar, reloads the
 * message list, notifies the adapter, shows the "deleted" toast, and closes the progress dialog
 * held by the delete worker.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class DeleteCompletedRunnable implements Runnable {
    final KastChatDeleteRunnable activity;

    DeleteCompletedRunnable(KastChatDeleteRunnable kastChatDeleteRunnable) {
        this.activity = kastChatDeleteRunnable;
    }

    @Override
    public void run() {
        this.activity.activity.updateToolbar();
        this.activity.activity.reloadMessages(false);
        this.activity.activity.chatAdapter.notifyDataSetChanged();
        AppContext.instance.coreManager.showToast(this.activity.activity.getString(R.string.msgdeleted), Toast.LENGTH_SHORT);
        this.activity.progressDialog.dismiss();
    }
}
