/*
 * Asks the user to confirm a form submission with a Yes/No alert in the app's dialog style. Yes
 * goes to ConfirmSubmitPositiveListener, which runs the form validations, and No goes to
 * DismissDialogListener, which only closes the dialog.
 */
package app.kast.ui;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanlatro.ufaconnect.R;

class SubmitConfirmClickListener implements View.OnClickListener {
    final ChatFragment fragment;
    SubmitConfirmClickListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.MyAlertDialogStyle);
        builder.setMessage("Are you sure you want to submit ?");
        // Both button handlers receive this listener so they can reach its chat fragment.
        builder.setPositiveButton(fragment.getContext().getString(R.string.yes), new ConfirmSubmitPositiveListener(this));
        builder.setNegativeButton(fragment.getContext().getString(R.string.no), new DismissDialogListener(this));
        builder.create().show();
    }
}
