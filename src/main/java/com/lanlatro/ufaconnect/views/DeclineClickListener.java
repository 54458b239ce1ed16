/*
 * After a network check, opens a dialog that asks for a decline reason in a multi-line,
 * sentence-capitalised text field; with no network no dialog appears. OK hands the field to
 * DeclineReasonClickListener, which checks the text and sends the decline. Cancel goes to
 * CancelDialogClickListener, which does nothing.
 */
package com.lanlatro.ufaconnect.views;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.lanlatro.ufaconnect.R;

class DeclineClickListener implements View.OnClickListener {
    final KastApprovalFooter owner;

    DeclineClickListener(KastApprovalFooter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.session.ensureNetwork()) {
            EditText reason = new EditText(owner.context);
            reason.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

            AlertDialog.Builder builder = new AlertDialog.Builder(owner.context, R.style.MyAlertDialogStyle);
            builder.setTitle("Decline Reason");
            builder.setView(reason);
            reason.setHint("Enter the reason to decline");
            // The listener keeps the EditText itself, so it reads the text only when OK is tapped.
            builder.setPositiveButton(R.string.pwd_ok, new DeclineReasonClickListener(this, reason));
            builder.setNegativeButton("Cancel", new CancelDialogClickListener(this));

            builder.show();
        }
    }
}
