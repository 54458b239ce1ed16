/*
 * Opens the comments screen for the current form, passing the form's server ID, its channel's
 * server ID and its title as intent extras.
 */
package app.kast.ui;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.activities.KastCommentsActivity;

class CommentsClickListener implements View.OnClickListener
{
    final FormFragment owner;

    CommentsClickListener(FormFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        // The extras are read at click time, so later changes to the fragment's fields are picked
        // up.
        Intent marketInfo = new Intent(owner.getActivity(), KastCommentsActivity.class);
        marketInfo.putExtra("serverkastid", owner.kastServerId);
        marketInfo.putExtra("serverchannelid", owner.channelServerId);
        marketInfo.putExtra("kasttitle", owner.title);
        owner.startActivity(marketInfo);
    }
}
