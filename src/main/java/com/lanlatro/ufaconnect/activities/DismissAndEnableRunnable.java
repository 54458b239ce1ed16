package com.lanlatro.ufaconnect.activities;

/**
 * Runs on the UI thread after the chat messages were deleted: closes the wait dialog and shows the
 * emptied thread.
 */
class DismissAndEnableRunnable implements Runnable {

    final DeleteChatMessagesTask task;

    DismissAndEnableRunnable(DeleteChatMessagesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.progressDialog.isShowing()) {
            task.progressDialog.dismiss();
        }
        KastChatActivity activity = task.chatActivity.owner;
        activity.reloadMessages(true);
        if (activity.chatAdapter != null) {
            activity.chatAdapter.notifyDataSetChanged();
        }
    }
}
