package app.kast.ui;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final DialogDismissReceiver owner;
    ConfirmDialogClickListener(DialogDismissReceiver owner){
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming only dismisses the dialog and clears the gallery selection held by the
        // owner's fragment.
        dialog.dismiss();
        owner.fragment.clearAdapter();
    }
}
