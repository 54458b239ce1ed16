package app.kast.ui;

import android.app.ProgressDialog;

class ProgressDialogRunnable implements Runnable {
    final ChatNotifier owner;

    ProgressDialogRunnable(ChatNotifier notifier) {
        owner = notifier;
    }

    @Override
    public void run() {
        // The dialog is static and reused; it is created once, then only set up again.
        if (ChatNotifier.progressDialog == null) {
            ChatNotifier.progressDialog = new ProgressDialog(owner.activity);
        }

        ChatNotifier.progressDialog.setMessage("Please wait...");
        ChatNotifier.progressDialog.setCancelable(false);
        ChatNotifier.progressDialog.setOnKeyListener(new DismissKeyListener2(this));
    }
}
