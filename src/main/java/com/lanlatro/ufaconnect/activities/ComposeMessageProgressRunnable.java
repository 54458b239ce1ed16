package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;

import com.lanlatro.ufaconnect.R;

/**
 * Shows the wait while the composer waits for a location fix; back closes it.
 */
class ComposeMessageProgressRunnable implements Runnable {

    final ComposeMessageActivity owner;

    ComposeMessageProgressRunnable(ComposeMessageActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.progressDialog == null) {
            owner.progressDialog = new ProgressDialog(owner);
            owner.progressDialog.setMessage(owner.getString(R.string.loading_text));
            owner.progressDialog.setCancelable(false);
            owner.progressDialog.setOnKeyListener(new DialogKeyListener(this));
        }
        if (!owner.progressDialog.isShowing()) {
            owner.progressDialog.show();
        }
    }
}
