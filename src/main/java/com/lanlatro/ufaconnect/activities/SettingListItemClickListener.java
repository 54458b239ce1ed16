/*
 * Routes taps on the settings list by the clicked row's id, not its position. Most ids open
 * another screen, while others open dialogs, a share chooser, or the channel inbox on the home
 * screen. Ids without a case are ignored. The channel given at construction supplies the inbox
 * extras.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.feed.ChannelDetails;

import com.lanlatro.ufaconnect.R;

class SettingListItemClickListener implements AdapterView.OnItemClickListener {

    final ChannelDetails channel;
    final SettingListActivity activity;
    SettingListItemClickListener(SettingListActivity activity, ChannelDetails c) {
        this.channel = c;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // The row id is cast to int, so the adapter's getItemId must return the values 1 to 14
        // used below.
        switch ((int) id) {
            case 1:
                // Most cases build the intent from the activity field of SettingListActivity but
                // start it through SettingListActivity itself.
                Intent I_2 = new Intent(activity.activity,
                        ProfileActivity.class);
                // The profile screen gets the Settings section name as its FROM extra, the same
                // extra the profile header click sends.
                I_2.putExtra("FROM", ProfileActivity.ProfileSection.Settings.toString());
                activity.startActivity(I_2);
                break;
            case 2:
                Intent MapsIntent = new Intent(activity.activity,
                        SettingMapsActivity.class);
                // activityFrom marks the caller as Setting, both here for the maps screen and in
                // case 5 for the privacy policy screen.
                MapsIntent.putExtra("activityFrom", "Setting");
                activity.startActivity(MapsIntent);
                break;
            case 3:
                Intent i = new Intent(activity.activity,
                        SettingMediaDLActivity.class);
                activity.startActivity(i);
                break;
            case 4:
                Intent NotificationIntent = new Intent(activity.activity,
                        NotificationActivity.class);

                activity.startActivity(NotificationIntent);
                break;


            case 5:
                Intent intent = new Intent(activity.activity, PrivacyPolicyActivity.class);
                intent.putExtra("activityFrom", "Setting");
                activity.startActivity(intent);
                break;
            case 6:
                Intent aboutIntent = new Intent(activity.activity,
                        SettingAboutActivity.class);
                activity.startActivity(aboutIntent);
                break;
            case 7:
                // Builds a feedback form in code: a vertical layout with subject and message
                // fields, padded 15 dp on the left and right.
                LinearLayout container = new LinearLayout(activity.activity);
                container.setOrientation(LinearLayout.VERTICAL);

                // Converts 15 dp to pixels, e.g. density 2.0 gives 30 px; the cast drops any
                // fraction.
                int margin = (int) (15 * activity.activity.getResources().getDisplayMetrics().density);

                final EditText subject = new EditText(activity.activity);
                subject.setHint("Subject");
                container.setPadding(margin, 0, margin, 0);
                container.addView(subject);

                final EditText message = new EditText(activity.activity);
                message.setHint("Message");
                container.setPadding(margin, 0, margin, 0);
                container.addView(message);

                // The Send listener gets both fields and a one-element Intent array whose single
                // slot starts as null and is shared with this method.
                final Intent[] emailIntent = new Intent[1];
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity, R.style.MyAlertDialogStyle);
                builder.setCancelable(true);
                builder.setTitle("Send Feedback");
                builder.setView(container);
                builder.setPositiveButton("Send",
                        new FeedbackDialogListener(this, subject, message, emailIntent));
                builder.setNegativeButton("Cancel",
                        new DialogNoopListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();

                break;
            case 8:
                Intent I_3 = new Intent(activity.activity,
                        PaymentTransactionActivity.class);
                activity.startActivity(I_3);
                break;
            case 9:
                // The share text is the formatted app_share_content with the app name, a space,
                // then a link. The link is the fixed host string with mobile/ removed, followed by
                // the app name in lower case without spaces, e.g. a name of My App ends the link
                // in myapp.
                String shareMessage = String.format(activity.getString(R.string.app_share_content), activity.getString(R.string.config_appname)) + " " + ("https://www.share-host.example/mobile/".replace("mobile/", "") + activity.getString(R.string.config_appname).replace(" ", "").toLowerCase());
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                shareIntent.setType("text/plain");
                // createChooser shows the app picker every time instead of going to a default
                // sharing app.
                activity.startActivity(Intent.createChooser(shareIntent, "Share using"));
                break;
            case 10:
                Intent i2 = new Intent(activity.getApplicationContext(),
                        GalleryActivity.class);
                // The gallery and unread screens are started for a result, so their results come
                // back to SettingListActivity with request codes 1 and 1111.
                activity.startActivityForResult(i2, 1);
                break;
            case 11:
                Intent i_new = new Intent(activity.getApplicationContext(),
                        BookmarkActivity.class);
                activity.startActivity(i_new);
                break;
            case 12:
                Intent i_new1 = new Intent(activity.getApplicationContext(),
                        UnreadActivity.class);
                i_new1.putExtra("requestFrom", "Home");
                activity.startActivityForResult(i_new1, 1111);
                break;
            case 13:
                // OK goes to GallerySyncDialogListener and Cancel to DismissDialogClickListener,
                // both given this listener.
                android.app.AlertDialog.Builder builder_g = new android.app.AlertDialog.Builder(activity.activity, R.style.MyAlertDialogStyle);
                builder_g.setTitle("Channel Gallery Sync");
                builder_g.setMessage("Do you want to Sync Channel Gallery?");
                builder_g.setPositiveButton(activity.getApplicationContext().getString(R.string.pwd_ok), new GallerySyncDialogListener(this));
                builder_g.setNegativeButton(activity.getApplicationContext().getString(R.string.cancel), new DismissDialogClickListener(this));
                AlertDialog alertDialog_g = builder_g.create();
                alertDialog_g.show();
                break;
            case 14:
                // Opens the home screen on the KastInbox fragment for the constructor's channel;
                // openInbox and from mark the request as coming from the settings list.
                Intent Inbox = new Intent(activity, HomeActivity.class);
                Inbox.putExtra("FragmentToPlace", "KastInbox");
                Inbox.putExtra("channelServerID", channel.serverId);
                Inbox.putExtra("channelID", channel.id);
                Inbox.putExtra("channelName", channel.name);
                Inbox.putExtra("channelDesc", channel.description);
                Inbox.putExtra("openInbox", true);
                Inbox.putExtra("from", "settingListActivity");
                activity.startActivity(Inbox);
                break;
        }
    }
}
