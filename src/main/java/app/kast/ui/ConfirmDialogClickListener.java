package app.kast.ui;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final DialogDismissReceiver owner;
    ConfirmDialogClickListener(DialogDismissReceiver owner){
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming the chosen filters dismisses the dialog and goes on to the subscribed
        // channels, as cancelling the wait does.
        dialog.dismiss();
        owner.fragment.openHomeSubscribed();
    }
}
