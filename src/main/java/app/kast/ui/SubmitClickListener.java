/*
 * Asks for confirmation before the form is submitted. Yes runs SubmitConfirmListener and No runs
 * DismissClickListener, and both receive this listener so they can reach the fragment's form view.
 */
package app.kast.ui;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanlatro.ufaconnect.R;

class SubmitClickListener implements View.OnClickListener
{
    final WsKastFragment owner;

    SubmitClickListener(WsKastFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        // A new dialog is built on each click, so every tap asks again.
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext(), R.style.MyAlertDialogStyle);
        builder.setMessage("Are you sure you want to submit ?");
        builder.setPositiveButton(owner.getContext().getString(R.string.yes), new SubmitConfirmListener(this));
        builder.setNegativeButton(owner.getContext().getString(R.string.no),  new DismissClickListener(this));
        builder.create().show();
    }
}
