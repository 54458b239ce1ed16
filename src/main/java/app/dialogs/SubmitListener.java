/*
 * Asks for confirmation before the intro form is submitted: a click opens a yes/no alert built on
 * the fragment's stored context, and both buttons get listeners that receive this SubmitListener.
 */
package app.dialogs;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class SubmitListener implements View.OnClickListener {
    final IntroFormDialog dialog;
    SubmitListener(IntroFormDialog d) { dialog = d; }
    @Override public void onClick(View v) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(dialog.context , R.style.MyAlertDialogStyle);
        builder.setMessage("Are you sure you want to submit ?");
        builder.setPositiveButton(dialog.context.getString(R.string.yes), new ConfirmClickListener2(this));
        builder.setNegativeButton(dialog.context.getString(R.string.no), new DismissClickListener2(this));
        builder.create().show();
    }
}
