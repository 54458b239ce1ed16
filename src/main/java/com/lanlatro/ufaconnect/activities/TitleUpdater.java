/*
 * Runnable that copies the compose activity's title into the newk_title edit text; as it changes a
 * view, it must run on the UI thread.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.EditText;

import com.lanlatro.ufaconnect.R;

class TitleUpdater implements Runnable
{
    final ComposeMessageCallbacks holder;

    TitleUpdater(ComposeMessageCallbacks holder)
    {
        this.holder = holder;
    }

    @Override
    public void run()
    {
        EditText titleEditText = holder.activity.findViewById(R.id.newk_title);
        titleEditText.setText(holder.activity.title);
    }
}
