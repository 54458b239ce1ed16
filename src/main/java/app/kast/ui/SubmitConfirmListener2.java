/*
 * Runs when the user confirms a submission. It shows a non-cancellable Please wait dialog held in
 * the static ChatNotifier.progressDialog field and resets retryCount. It also sets
 * draftSubmittedFlag to 1 on the host KastActivity and clears formReady. It then starts the form's
 * submit validations.
 */
package app.kast.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class SubmitConfirmListener2 implements DialogInterface.OnClickListener {
    final SubmitClickListener3 owner;

    SubmitConfirmListener2(SubmitClickListener3 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChatNotifier.progressDialog = new ProgressDialog(owner.owner.context);
        ChatNotifier.progressDialog.setMessage("Please wait");
        ChatNotifier.progressDialog.setCancelable(false);
        ChatNotifier.progressDialog.show();
        owner.owner.retryCount = 0;
        ((KastActivity) owner.owner.getActivity()).draftSubmittedFlag = 1;
        owner.owner.formView.formReady = false;
        // If an action status exists and is unanswered, the second argument reports whether a
        // payment is pending for this channel, form and kast. Otherwise both arguments are true.
        if(owner.owner.actionStatus != null && !owner.owner.actionStatus.answered) {

            MessageSender lsdb = new MessageSender(AppContext.instance);
            owner.owner.formView.submitValidations(false, lsdb.hasPendingPayment(owner.owner.channelId, owner.owner.formServerId, owner.owner.kastId));
        }
        else {
            owner.owner.formView.submitValidations(true, true);
        }
    }
}
