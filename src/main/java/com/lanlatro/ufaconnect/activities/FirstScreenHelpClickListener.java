package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.DataStore;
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
        // The intro is marked done only when openChannel does not return true.
        if (new ChannelSearchHandler(help.activity).openChannel() != true)
        {
            // The intro status is written to the DataStore and to the session, and the session is
            // saved before the screen closes.
            new DataStore(help.activity).setIntroStatus(1);
            AppContext.instance.coreManager.introStatus = 1;
            new ContextHelper(help.activity).setMode("B");
            AppContext.instance.coreManager.save();
            help.finish();
        }
    }
}
