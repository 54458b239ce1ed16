/*
 * Starts form submission from the chat screen's submit button.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.activities.KastActivity;

class SubmitClickListener4 implements View.OnClickListener {
    private final ChatNotifier owner;

    SubmitClickListener4(ChatNotifier owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Sets the pending action and the activity's draft flag before submitting. If the action
        // status is missing or unanswered, the form's validations run; otherwise the form is
        // rebound directly.
        owner.pendingAction = 1;
        ((KastActivity) owner.getActivity()).draftSubmittedFlag = 1;
        if (owner.actionStatus == null || !owner.actionStatus.answered) {
            owner.formView.submitValidations(true, true);
        } else {
            owner.bindForm(true);
        }
    }
}
