/*
 * Click handler that asks for confirmation before a form is submitted. The dialog uses the
 * fragment's context and alert style. Yes is handled by a RetryClickListener and No by a
 * FormDismissClickListener, and both are built with this listener.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class SubmitClickListener5 implements View.OnClickListener {
    final FormListFragment owner;

    SubmitClickListener5(FormListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(owner.context, R.style.MyAlertDialogStyle);
        builder.setMessage("Are you sure you want to submit ?");
        builder.setPositiveButton(owner.context.getString(R.string.yes), new RetryClickListener(this));
        builder.setNegativeButton(owner.context.getString(R.string.no), new FormDismissClickListener(this));
        builder.create().show();
    }
}
