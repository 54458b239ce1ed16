/*
 * Handles the intro help button. When no channel gets opened, it records that the intro was
 * escaped, stores screen code "B", runs the pending-audit check and closes the help screen.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.ChannelSearchHandler;

class FirstScreenHelpClickListener implements View.OnClickListener {

    final FirstScreenIntroHelp help;

    FirstScreenHelpClickListener(FirstScreenIntroHelp firstscreenintrohelp)
    {
        this.help = firstscreenintrohelp;
    }

    public void onClick(View view)
    {
        // If openChannel reports true, the click does nothing further and the help screen stays
        // open.
        if (new ChannelSearchHandler(help.activity).openChannel() != true)
        {
            new MessageSender(help.activity).setIntroStatus(1);
            AppContext.instance.coreManager.isIntroEscaped = 1;
            new ContextHelper(help.activity).storeScreenCode("B");
            AppContext.instance.coreManager.isAuditPending();
            help.finish();
        }
    }
}
