/*
 * Broadcast receiver that reacts to delete requests while a kast activity is open, branching on
 * the integer "type" extra. Type 1 reports a channel deletion: if the resolved channel matches
 * secondaryId it shows a progress dialog, rebuilds the pager adapter, and then either finishes or
 * rebinds the pager. Type 2 finishes when the deleted kast id matches secondaryId, and type 3
 * reinitialises the core and finishes.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class DeleteRequestReceiver extends BroadcastReceiver
{
    final KastActivity kastActivity;

    DeleteRequestReceiver(KastActivity kastActivity)
    {
        this.kastActivity = kastActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing type extra defaults to 1, so an intent without it is handled as a channel
        // deletion; any type other than 1, 2 or 3 is ignored.
        int type = intent.getIntExtra("type", 1);
        switch (type)
        {
            case 1:
            {
                long localChannelId = intent.getLongExtra("localChannelId", 0);
                AppContext.instance.coreManager.showToast(kastActivity.getString(R.string.kast_delete_text), Toast.LENGTH_SHORT);
                // The broadcast carries a local channel id, which MessageSender maps to the id
                // compared with secondaryId; the toast above appears whether or not the channel
                // matches.
                long channelId = new MessageSender(kastActivity).resolveId(localChannelId);
                if (channelId == kastActivity.secondaryId)
                {
                    if (kastActivity.progressDialog == null)
                    {
                        kastActivity.progressDialog = new ProgressDialog(kastActivity);
                    }
                    kastActivity.progressDialog.setMessage(kastActivity.getString(R.string.loading_text));
                    kastActivity.progressDialog.show();
                    // items of type 7 are not reloaded here
                    if (kastActivity.pagerAdapter.channels.get(0).itemWidth == 7)
                    {
                        kastActivity.progressDialog.dismiss();
                        kastActivity.progressDialog = null;
                        return;
                    }
                    // initAdapter rebuilds pagerAdapter from the activity's own intent, so
                    // channels is read again afterwards; an empty list leaves nothing to show and
                    // the activity closes with the dialog still set.
                    kastActivity.initAdapter(kastActivity.getIntent(), kastActivity.kastId);
                    if (kastActivity.pagerAdapter.channels.size() == 0)
                    {
                        kastActivity.finish();
                    }
                    else
                    {
                        kastActivity.viewPager.setAdapter(kastActivity.pagerAdapter);
                        kastActivity.pagerAdapter.notifyDataSetChanged();
                        kastActivity.viewPager.setCurrentItem(kastActivity.pagerAdapter.selectedIndex);
                        if (kastActivity.progressDialog != null)
                        {
                            kastActivity.progressDialog.dismiss();
                            kastActivity.progressDialog = null;
                        }
                    }
                }
                break;
            }
            case 2:
            {
                long kastId = intent.getLongExtra("id", 0);
                if (kastId == kastActivity.secondaryId)
                {
                    kastActivity.finish();
                }
                break;
            }
            case 3:
            {
                AppContext.instance.initCore();
                kastActivity.finish();
                break;
            }
        }
    }
}
