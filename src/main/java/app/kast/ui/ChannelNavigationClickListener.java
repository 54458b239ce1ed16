/*
 * Routes a tap on a subscribed channel to the screen for its channel type, reading every value
 * from the SubscribeFragment it was built with. Nothing happens unless canUnsubscribe is true, and
 * a channelType outside 1 to 7 falls through the switch with no effect. Types 1 to 3 open the
 * inbox inside HomeActivity, 4 and 5 open the chat thread, 6 opens a cabinet list and 7 opens a
 * directory. Types 4 to 7 start for result with request code 26, so their outcome comes back to
 * the fragment.
 */
package app.kast.ui;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.CabinetExpandableListView;
import com.lanlatro.ufaconnect.activities.CabinetListActivity;
import com.lanlatro.ufaconnect.activities.DirectoryActivity;
import com.lanlatro.ufaconnect.activities.DirectoryNewActivity;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.core.MessageSender;

class ChannelNavigationClickListener implements View.OnClickListener {
    /**
     * Captured at construction and read only as the titlesub extra on the chat path for types 4
     * and 5.
     */
    final String subtitle;
    final SubscribeFragment fragment;
    ChannelNavigationClickListener(SubscribeFragment subscribeFragment, String s) {
        this.fragment = subscribeFragment;this.subtitle=s;
    }
    public void onClick(View view) {
        // Gates every branch, so a channel the fragment cannot unsubscribe from ignores taps
        // entirely.
        if (fragment.canUnsubscribe) {
            switch (fragment.channelType) {
                case 1:
                case 2:
                case 3: {
                    // Types 1 to 3 reuse HomeActivity, telling it through FragmentToPlace and
                    // openInbox to show the KastInbox fragment for this channel; this path uses
                    // plain startActivity, so no result returns to the fragment.
                    Intent intent = new Intent(fragment.getActivity(), HomeActivity.class);
                    intent.putExtra("FragmentToPlace", "KastInbox");
                    intent.addFlags(67108864);
                    // channelServerID carries the fragment's channelId while channelID carries its
                    // subscriptionId.
                    intent.putExtra("channelServerID", fragment.channelId);
                    intent.putExtra("channelID", fragment.subscriptionId);
                    intent.putExtra("channelName", fragment.channelName);
                    intent.putExtra("channelDesc", fragment.channelDescription);
                    intent.putExtra("openInbox", true);
                    fragment.startActivity(intent);
                }
                break;
                case 4:
                case 5: {
                    // For types 4 to 7, when finish is set the activity closes
                    // instead of navigating.
                    if (!fragment.finish) {
                        // Looks up the stored chat thread id for this subscription. kastid is 0
                        // and threadtype is fixed at 4 whether the channel type is 4 or 5.
                        long cb = new MessageSender(fragment.getContext()).getThreadIdByChannel(fragment.subscriptionId);
                        Intent intent = new Intent(fragment.getActivity(), KastChatActivity.class);
                        intent.putExtra("pthreadid", cb);
                        intent.putExtra("kastid", 0);
                        intent.putExtra("title", fragment.channelName);
                        intent.putExtra("channelid", fragment.subscriptionId);
                        intent.putExtra("titlesub", subtitle);
                        intent.putExtra("threadtype", 4);
                        fragment.startActivityForResult(intent, 26);
                    } else {
                        fragment.getActivity().finish();
                    }
                }
                break;
                case 6: {
                    if (!fragment.finish) {
                        Intent intent;
                        // The show_old_cabinet_UI string resource picks the screen: exactly "0"
                        // opens CabinetExpandableListView, and any other value, for example "1",
                        // opens CabinetListActivity. Both receive the same title and channelid
                        // extras.
                        if ((fragment.getActivity().getResources().getString(R.string.show_old_cabinet_UI)).equals("0")) {
                            intent = new Intent(fragment.getActivity(), CabinetExpandableListView.class);
                        } else {
                            intent = new Intent(fragment.getActivity(), CabinetListActivity.class);
                        }

                        intent.putExtra("title", fragment.channelName);
                        intent.putExtra("channelid", fragment.subscriptionId);
                        fragment.startActivityForResult(intent, 26);
                    } else {
                        fragment.getActivity().finish();
                    }
                }
                break;
                case 7: {
                    if (!fragment.finish) {
                        // enable_new_dir equal to "0" picks DirectoryActivity and any other value
                        // picks DirectoryNewActivity. Both branches put the same seven extras, so
                        // a new extra has to be added to both.
                        if ((this.fragment.getContext().getResources().getString(R.string.enable_new_dir)).equals("0")) {
                            Intent intent = new Intent(this.fragment.getActivity(), DirectoryActivity.class);
                            intent.putExtra("title", this.fragment.channelName);
                            intent.putExtra("channelid", this.fragment.subscriptionId);
                            intent.putExtra("channelHandle", this.fragment.channelHandle);
                            intent.putExtra("channelcategory", this.fragment.channelCategory);
                            intent.putExtra("channelIconURL", this.fragment.channelIconUrl);
                            intent.putExtra("authorType", this.fragment.authorType);
                            intent.putExtra("channelType", this.fragment.channelType);
                            this.fragment.startActivityForResult(intent, 26);
                        } else {
                            Intent intent = new Intent(this.fragment.getActivity(), DirectoryNewActivity.class);
                            intent.putExtra("title", this.fragment.channelName);
                            intent.putExtra("channelid", this.fragment.subscriptionId);
                            intent.putExtra("channelHandle", this.fragment.channelHandle);
                            intent.putExtra("channelcategory", this.fragment.channelCategory);
                            intent.putExtra("channelIconURL", this.fragment.channelIconUrl);
                            intent.putExtra("authorType", this.fragment.authorType);
                            intent.putExtra("channelType", this.fragment.channelType);
                            this.fragment.startActivityForResult(intent, 26);
                        }
                    } else {
                        this.fragment.getActivity().finish();
                    }
                }
                break;
            }
        }
    }
}
