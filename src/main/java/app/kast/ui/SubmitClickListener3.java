/*
 * Asks the user to confirm a form submission in a styled AlertDialog built on the ChatNotifier's
 * context. Yes goes to SubmitConfirmListener2 and No to DismissClickListener2. Both receive this
 * listener, so the confirm handler reaches the ChatNotifier through owner.owner.
 */
package app.kast.ui;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanlatro.ufaconnect.R;

class SubmitClickListener3 implements View.OnClickListener {
    final ChatNotifier owner;

    SubmitClickListener3(ChatNotifier owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(owner.context, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setMessage("Are you sure you want to submit ?");
        alertDialogBuilder.setPositiveButton(owner.context.getString(R.string.yes),
                new SubmitConfirmListener2(this));

        alertDialogBuilder.setNegativeButton(owner.context.getString(R.string.no), new DismissClickListener2(this));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
