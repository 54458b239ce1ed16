/*
 * Handles a pick in the search screen's member list. It stores the member id on the activity,
 * updates the badge shown next to the search field, and reruns the search for that member. Role 1
 * members show an image loaded with Glide from the member's email value. Other members show an
 * Iconify icon named by that value, tinted with the colour in the phone value. If the search field
 * has text, performSearch runs; otherwise a channel load starts. The drawer is closed at the end.
 */
package com.lanlatro.ufaconnect.activities;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.utils.ChannelListLoader;
import com.lanlatro.ufaconnect.utils.ChannelSearcher;
import app.feed.Member;

class SearchItemClickListener implements AdapterView.OnItemClickListener
{
    final SearchActivity activity;
    final IconTextView labelView;
    final ImageView imageView;

    SearchItemClickListener(SearchActivity searchActivity, IconTextView searchLabelText, ImageView userimage)
    {
        this.activity=searchActivity;
        this.labelView = searchLabelText;
        this.imageView = userimage;
    }

    @Override
    public void onItemClick (AdapterView <? >parent, View view, int position, long id) {
        // Rows with id -1 are ignored completely. A row with id 0 still sets selectedMemberId but
        // hides both badges.
        if (id == -1) return;
        try {
            Member selectedItem = (Member) parent.getAdapter().getItem(position);
            activity.selectedMemberId = selectedItem.memberId;
            if(selectedItem.role==1){
                labelView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                if (id != 0)
                {
                    Glide.with(activity.activityContext).load(selectedItem.email).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                } else { imageView.setVisibility(View.GONE); }
            }else{
                imageView.setVisibility(View.GONE);
                labelView.setVisibility(View.GONE);
                // For members other than role 1, an empty email value also hides the label.
                if (id != 0&&!selectedItem.email.isEmpty())
                {

                    // The braces make IconTextView render the value as an icon name.
                    labelView.setText("{" + selectedItem.email + "}");
                    // parseColor throws on an invalid colour string, and the outer catch then
                    // skips the search and the drawer close.
                    labelView.setTextColor(Color.parseColor(selectedItem.phone));
                    labelView.setVisibility(View.VISIBLE);
                } else
                {
                    labelView.setVisibility(View.GONE);
                }
            }

            if (!((TextView) activity.findViewById(R.id.asc_searchText)).getText().toString().trim().isEmpty())
            {
                activity.performSearch(((TextView) activity.findViewById(R.id.asc_searchText)).getText().toString().trim());
            } else
            {
                // With no search text, channelSearchMethod 2 loads the channel list for the
                // selected member. Any other value runs a ChannelSearcher.
                if (activity.config.channelSearchMethod == 2)
                {
                    new ChannelListLoader().startLoading(0, activity.findViewById(R.id.asc_progressspecial), activity.activityContext, activity.activityContext, activity.selectedMemberId);
                } else
                {
                    if (activity.channelSearcher != null)
                    {
                        // The previous searcher is cancelled before a new one starts, so only one
                        // search for the newest member is left running.
                        activity.channelSearcher.cancelSearch();
                        activity.channelSearcher = null;
                    }
                    activity.channelSearcher = new ChannelSearcher();
                    activity.channelSearcher.startSearch(0, 0, activity.findViewById(R.id.asc_progressspecial), activity.activityContext, activity.selectedMemberId);
                }

            }
            ((DrawerLayout) activity.findViewById(R.id.cat_drawer)).closeDrawers();
        } catch (Exception ignored)
        {

        }
    }
}
