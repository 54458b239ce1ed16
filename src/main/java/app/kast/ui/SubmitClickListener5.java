package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.R;

/**
 * Shows a yes/no confirmation before a form list submit; only the yes button leads on, via
 * RetryClickListener.
 */
class SubmitClickListener5 implements View.OnClickListener {
    final FormListFragment owner;

    SubmitClickListener5(FormListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        android.support.v7.app.l.a_2 builder = new android.support.v7.app.l.a_2(owner.context, R.style.MyAlertDialogStyle);
        builder.a("Are you sure you want to submit ?");
        builder.c(owner.context.getString(R.string.yes), new RetryClickListener(this));
        builder.a(owner.context.getString(R.string.no), new DismissClickListener3(this));
        builder.a().show();
    }
}
