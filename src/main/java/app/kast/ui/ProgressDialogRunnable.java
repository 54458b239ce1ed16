package app.kast.ui;

import android.app.ProgressDialog;

class ProgressDialogRunnable implements Runnable {
    final ChatNotifier owner;
    private static Object dialogContext;

    ProgressDialogRunnable(ChatNotifier notifier) {
        owner = notifier;
    }

    @Override
    public void run() {
        // The dialog is static and reused; it is created once per activity, then only set up again.
        if (ChatNotifier.progressDialog == null || dialogContext != owner.activity) {
            ChatNotifier.progressDialog = new ProgressDialog(owner.activity);
            dialogContext = owner.activity;
        }

        ChatNotifier.progressDialog.setMessage("Please wait...");
        ChatNotifier.progressDialog.setCancelable(false);
        ChatNotifier.progressDialog.setOnKeyListener(new DismissKeyListener2(this));
    }
}
