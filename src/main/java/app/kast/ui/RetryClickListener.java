package app.kast.ui;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final FormSubmitClickListener owner;

    RetryClickListener(FormSubmitClickListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Resubmits the form of the listener's owner with both flags false.
        this.owner.owner.formView.submit(false, false);
    }
}
