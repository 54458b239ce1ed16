/*
 * Runnable that resets the form's refresh index, sets the draft-submitted flag on the host
 * KastActivity, clears formReady and runs validation again.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

class KastRefreshTask2 implements Runnable
{
    final KastActionHandler owner;

    KastRefreshTask2(KastActionHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.owner.refreshIndex = 0;
        ((KastActivity)(owner.owner.getActivity())).draftSubmittedFlag=1;

        owner.owner.formView.formReady = false;
        // With no action status or an answered one, validation runs with both flags true;
        // otherwise the first flag is false and the second is the form state stored in the
        // database for this form, channel and draft flag.
        if(owner.owner.actionStatus == null || owner.owner.actionStatus.answered)
        {
            owner.owner.formView.submitValidations(true, true);
        }
        else
        {
            AppDatabase database = new MessageSender(AppContext.instance);
            owner.owner.formView.submitValidations(false,
                    database.loadFormState(owner.owner.kastId, owner.owner.channelId, owner.owner.isDraft));
        }
    }
}
