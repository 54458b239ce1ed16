/*
 * Shows one channel by reading its row from the local store through a MessageSender and handing
 * the values, as a Bundle, to a SubscribeFragment placed in the a_cv_container view. onCreate
 * reads the channel id and flags from the launching Intent, styles the toolbar, then calls
 * showChannelFragment, which also fills authorType and subscriberDisplayType. onCreateOptionsMenu
 * runs after onCreate and reads those two fields to decide which menu items show. Menu actions
 * open the gallery, the subscriber list, an invite dialog, a share chooser or a confirm dialog for
 * deleting media, and leaving the screen is refused while AppContext.subscribing is set.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import app.dialogs.InviteDialog;
import app.feed.MediaItem2;
import app.kast.ui.SubscribeFragment;

import java.util.ArrayList;

public class ChannelViewActivity extends BaseActivity {
    /**
     * Set to this instance as the last step of onCreate.
     */
    public static ChannelViewActivity current;
    /**
     * Comes from the "approvalstatus" extra, default 0. Together with isSubscribed it picks the
     * query in showChannelFragment: a value of 3 sends even an unsubscribed channel to the
     * subscribed-channel query.
     */
    int approvalStatus;
    /**
     * Rebuilt from scratch on each showChannelFragment call. shareChannel reads channelName and
     * channelHandle from it, so if no row was found those come back null.
     */
    Bundle channelArgs;
    public Long channelId;
    private MessageSender database;
    /**
     * Passed as the third argument to getChannelMediaItems in loadMediaItems. confirmDeleteMedia
     * sets it back to true each time, so it matches the dialog's single checkbox, which starts
     * checked.
     */
    boolean deleteMediaConfirmed;
    Typeface iconTypeface;
    /**
     * Read from the "finish" extra, default false, and passed to the fragment only by the
     * subscribed-channel branch.
     */
    boolean finishOnExit;
    boolean isSubscribed;
    /**
     * Both fields are filled by showChannelFragment and decide whether the invite and
     * subscriber-list menu items show. They stay 0 if no row was found.
     */
    int authorType = 0;
    int subscriberDisplayType = 0;

    /**
     * onCreate overwrites isSubscribed and finishOnExit from the Intent, so these defaults only
     * hold before then.
     */
    public ChannelViewActivity() {
        this.isSubscribed = true;
        this.deleteMediaConfirmed = true;
        this.finishOnExit = false;
    }

    public void closeScreen() {
        finish();
    }

    /**
     * Fetches this channel's media items for the listed type codes and deletes every one in a
     * single deleteMedia call. The list is copied into a MediaItem2 array because deleteMedia
     * takes an array. A null list deletes nothing, and an empty list passes a zero-length array.
     */
    void loadMediaItems() {
        ArrayList messages = this.database.getChannelMediaItems(this.channelId.longValue(), "1,2,3,4,7,8,9", this.deleteMediaConfirmed);
        if (messages != null) {
            MediaItem2[] items = new MediaItem2[messages.size()];
            messages.toArray(items);
            this.database.deleteMedia(items);
        }
    }

    /**
     * The id goes in as a Long extra under "Channel_ID", a different key from the "channelID" this
     * screen reads.
     */
    void openGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("Channel_ID", this.channelId);
        startActivity(intent);
    }

    /**
     * Does nothing if the layout has no a_cv_container view. It fills channelArgs from one of two
     * queries, then adds the fragment; if the query returns no row it shows an "Unable to
     * Process." toast and adds no fragment.
     */
    public void showChannelFragment() {
        if (findViewById(R.id.a_cv_container) != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            this.channelArgs = new Bundle();
            boolean found = false;
            // Example: isSubscribed false with approvalStatus 0 reads the preview row, while
            // isSubscribed false with approvalStatus 3, or any subscribed channel, reads the
            // subscribed-channel row.
            if (!this.isSubscribed && this.approvalStatus != 3) {
                Cursor cursor = this.database.getChannelPreview(this.channelId);
                if (cursor.moveToFirst()) {
                    found = true;
                    this.channelArgs.putString("requestFrom", "ChannelViewActivity");
                    this.channelArgs.putLong("serverChannelID", cursor.getLong(cursor.getColumnIndex("ChannelServerID")));
                    this.channelArgs.putString("channelName", cursor.getString(cursor.getColumnIndex("ChannelName")));
                    this.channelArgs.putString("channelDescription", cursor.getString(cursor.getColumnIndex("ChannelDesc")));
                    // Both branches pass 1 here, whatever the isSubscribed field holds.
                    this.channelArgs.putInt("isSubscribed", 1);
                    this.channelArgs.putString("channelIconURL", cursor.getString(cursor.getColumnIndex("ChannelLogo")));
                    this.channelArgs.putString("channelHandle", cursor.getString(cursor.getColumnIndex("ChannelHandle")));
                    this.channelArgs.putInt("subscriberCount", cursor.getInt(cursor.getColumnIndex("TotalSubscriberCount")));
                    this.channelArgs.putInt("isMobileVerifcationRequired", cursor.getInt(cursor.getColumnIndex("IsMVR")));
                    this.channelArgs.putInt("SubsApprRequired", cursor.getInt(cursor.getColumnIndex("SubscApprovalType")));
                    this.channelArgs.putString("pwd", cursor.getString(cursor.getColumnIndex("PWD")));
                    // An empty PWD gives isPWD 0 and any other text gives 1. A null PWD column
                    // would throw NullPointerException from equals.
                    if (cursor.getString(cursor.getColumnIndex("PWD")).equals("")) {
                        this.channelArgs.putInt("isPWD", 0);
                    } else {
                        this.channelArgs.putInt("isPWD", 1);
                    }
                    this.channelArgs.putString("catIcon", "");
                    this.authorType = cursor.getInt(cursor.getColumnIndex("AuthorType"));
                    // Preview rows don't supply a subscriber display type, so it is reset to 0.
                    this.subscriberDisplayType = 0;
                    this.channelArgs.putInt("authorType", this.authorType);
                    this.channelArgs.putInt("subscriberAuthType", cursor.getInt(cursor.getColumnIndex("SubscriberAuthorType")));
                    // When ShowSubCount is 0, total_records is -1; otherwise it is the real count.
                    // For example, with ShowSubCount 1 and TotalSubscriberCount 42 the value is
                    // 42.
                    if (cursor.getInt(cursor.getColumnIndex("ShowSubCount")) == 0) {
                        this.channelArgs.putInt("total_records", -1);
                    } else {
                        this.channelArgs.putInt("total_records", cursor.getInt(cursor.getColumnIndex("TotalSubscriberCount")));
                    }
                    this.channelArgs.putString("channelcategory", cursor.getString(cursor.getColumnIndex("ChannelCategory")));
                    this.channelArgs.putInt("ChannelType", cursor.getInt(cursor.getColumnIndex("ChannelType")));
                    this.channelArgs.putInt("islocr", cursor.getInt(cursor.getColumnIndex("isLocationReq")));
                    this.channelArgs.putInt("isshareable", cursor.getInt(cursor.getColumnIndex("IsKastShareable")));
                    this.channelArgs.putInt("mandtype", cursor.getInt(cursor.getColumnIndex("MandatorySubType")));
                    this.channelArgs.putInt("isEmailReq", cursor.getInt(cursor.getColumnIndex("isEmailReq")));
                    this.channelArgs.putInt("hasgroups", cursor.getInt(cursor.getColumnIndex("HasSubscriptionFilter")));
                    this.channelArgs.putString("groupalias", cursor.getString(cursor.getColumnIndex("SubscriptionFilterName")));
                    this.channelArgs.putLong("introFormID", cursor.getLong(cursor.getColumnIndex("ChannelIntroFromId")));
                    // Only the preview branch passes hasintro, the stored intro text, disw and
                    // scc. The subscribed branch passes an empty introtext and adds "finish"
                    // instead.
                    this.channelArgs.putInt("hasintro", cursor.getInt(cursor.getColumnIndex("HasIntro")));
                    this.channelArgs.putString("introtext", cursor.getString(cursor.getColumnIndex("IntroText")));
                    this.channelArgs.putInt("reqregintloc", cursor.getInt(cursor.getColumnIndex("ReqRegularIntervalLoc")));
                    this.channelArgs.putInt("showlocation", cursor.getInt(cursor.getColumnIndex("ShowLocation")));
                    this.channelArgs.putString("purl", cursor.getString(cursor.getColumnIndex("PreviewUrl")));
                    this.channelArgs.putInt("pctype", cursor.getInt(cursor.getColumnIndex("PreviewContent")));
                    this.channelArgs.putInt("disw", cursor.getInt(cursor.getColumnIndex("DisableWelcomeMsg")));
                    this.channelArgs.putInt("scc", cursor.getInt(cursor.getColumnIndex("ShareChatContent")));
                    this.channelArgs.putInt("oacc", cursor.getInt(cursor.getColumnIndex("AdminCanOnlyChat")));
                }
                // Closed whether or not a row was found. By this point every value has been copied
                // into channelArgs.
                cursor.close();
            } else {
                Cursor cursor = this.database.getSubscribedChannel(this.channelId);
                if (cursor.moveToFirst()) {
                    found = true;
                    this.channelArgs.putString("requestFrom", "ChannelViewActivity");
                    this.channelArgs.putLong("serverChannelID", cursor.getLong(cursor.getColumnIndex("ChannelServerID")));
                    this.channelArgs.putString("channelName", cursor.getString(cursor.getColumnIndex("ChannelName")));
                    this.channelArgs.putString("channelDescription", cursor.getString(cursor.getColumnIndex("ChannelDesc")));
                    this.channelArgs.putInt("isSubscribed", 1);
                    this.channelArgs.putString("channelIconURL", cursor.getString(cursor.getColumnIndex("ChannelLogo")));
                    this.channelArgs.putString("channelHandle", cursor.getString(cursor.getColumnIndex("ChannelHandle")));
                    this.channelArgs.putInt("subscriberCount", cursor.getInt(cursor.getColumnIndex("TotalSubscriberCount")));
                    this.channelArgs.putInt("isMobileVerifcationRequired", cursor.getInt(cursor.getColumnIndex("IsMVR")));
                    this.channelArgs.putInt("SubsApprRequired", cursor.getInt(cursor.getColumnIndex("SubscApprovalType")));
                    this.channelArgs.putString("pwd", cursor.getString(cursor.getColumnIndex("PWD")));
                    if (cursor.getString(cursor.getColumnIndex("PWD")).equals("")) {
                        this.channelArgs.putInt("isPWD", 0);
                    } else {
                        this.channelArgs.putInt("isPWD", 1);
                    }
                    this.channelArgs.putString("catIcon", "");
                    this.authorType = cursor.getInt(cursor.getColumnIndex("AuthorType"));
                    this.subscriberDisplayType = cursor.getInt(cursor.getColumnIndex("ShowSubscriberType"));
                    this.channelArgs.putInt("authorType", this.authorType);
                    this.channelArgs.putInt("subscriberAuthType", cursor.getInt(cursor.getColumnIndex("SubscriberAuthorType")));
                    if (cursor.getInt(cursor.getColumnIndex("ShowSubCount")) == 0) {
                        this.channelArgs.putInt("total_records", -1);
                    } else {
                        this.channelArgs.putInt("total_records", cursor.getInt(cursor.getColumnIndex("TotalSubscriberCount")));
                    }
                    this.channelArgs.putString("channelcategory", cursor.getString(cursor.getColumnIndex("ChannelCategory")));
                    this.channelArgs.putInt("ChannelType", cursor.getInt(cursor.getColumnIndex("ChannelType")));
                    this.channelArgs.putInt("islocr", cursor.getInt(cursor.getColumnIndex("isLocationReq")));
                    this.channelArgs.putInt("isshareable", cursor.getInt(cursor.getColumnIndex("IsKastShareable")));
                    this.channelArgs.putInt("mandtype", cursor.getInt(cursor.getColumnIndex("MandatorySubType")));
                    this.channelArgs.putInt("isEmailReq", cursor.getInt(cursor.getColumnIndex("IsEmailReq")));
                    this.channelArgs.putInt("hasgroups", cursor.getInt(cursor.getColumnIndex("HasSubscriptionFilter")));
                    this.channelArgs.putString("groupalias", cursor.getString(cursor.getColumnIndex("SubscriptionFilterName")));
                    this.channelArgs.putLong("introFormID", cursor.getLong(cursor.getColumnIndex("ChannelIntroFromId")));
                    this.channelArgs.putString("introtext", "");
                    this.channelArgs.putInt("reqregintloc", cursor.getInt(cursor.getColumnIndex("ReqRegularIntervalLoc")));
                    this.channelArgs.putInt("showlocation", cursor.getInt(cursor.getColumnIndex("ShowLocation")));
                    this.channelArgs.putString("purl", cursor.getString(cursor.getColumnIndex("PreviewUrl")));
                    this.channelArgs.putInt("pctype", cursor.getInt(cursor.getColumnIndex("PreviewContent")));
                    this.channelArgs.putInt("oacc", cursor.getInt(cursor.getColumnIndex("AdminCanOnlyChat")));
                    // This is the only place finishOnExit reaches the fragment.
                    this.channelArgs.putBoolean("finish", this.finishOnExit);
                }
                cursor.close();
            }
            // The fragment is added rather than replaced, so each call stacks another one in the
            // container under the back-stack name "SubscribedChannel". onBackPressed here finishes
            // the activity without calling super, so Back doesn't pop this entry.
            if (found) {
                Fragment fragment = new SubscribeFragment();
                fragment.setArguments(this.channelArgs);
                transaction.add(R.id.a_cv_container, fragment);
                transaction.addToBackStack("SubscribedChannel");
                transaction.commit();
                return;
            }
            AppContext.instance.coreManager.showToast("Unable to Process.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 8 is View.GONE. onCreate calls this after its own hiding of the share button, so both
     * buttons always end up hidden.
     */
    void hideActionButtons() {
        findViewById(R.id.a_cv_invite_button).setVisibility(8);
        findViewById(R.id.a_cv_share_button).setVisibility(8);
    }

    /**
     * Builds the share text from channelArgs. Example: name "News" and handle "news" give "Have
     * you subscribed to 'News' channel on <appName> yet?", a blank line, then "Tap here to
     * subscribe " followed by the deep-link base string and "news". It is sent as a text/plain
     * ACTION_SEND.
     */
    void shareChannel() {
        String str = "Have you subscribed to '" + this.channelArgs.getString("channelName") + "' channel on ";
        String str2 = (((str + AppContext.instance.coreManager.appName + " yet?") + "\n\n") + "Tap here to subscribe ") + getString(R.string.config_deeplinkurl) + this.channelArgs.getString("channelHandle");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", str2);
        intent.setType("text/plain");
        startActivity(intent);
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    /**
     * The three listeners get this activity. The checkbox item is the chat-media option, initially
     * checked.
     */
    void confirmDeleteMedia() {
        this.deleteMediaConfirmed = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        builder.setTitle(R.string.delete_media_confirm);
        builder.setMultiChoiceItems(new String[]{getString(R.string.delete_chat_media_confirm)}, new boolean[]{true}, new ChannelViewChoiceListener(this));
        builder.setPositiveButton(getString(R.string.delete), new ChannelViewConfirmListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new ChannelViewDismissListener(this));
        builder.create().show();
    }

    /**
     * While AppContext.subscribing is set, Back is swallowed: it shows a request-in-progress toast
     * and hands that toast to a runnable posted to run after 500 ms. Otherwise the screen
     * finishes.
     */
    public void onBackPressed() {
        if (!AppContext.subscribing) {
            closeScreen();
            return;
        }
        Toast makeText = Toast.makeText(this, getString(R.string.request_in_progress), Toast.LENGTH_SHORT);
        makeText.show();
        new Handler().postDelayed(new ChannelViewToastCancelRunnable(this, makeText), 500);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_channel_view);
        this.iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        this.database = new MessageSender(this);
        Intent intent = getIntent();
        // A missing extra gives id 0, which is then used for every lookup.
        this.channelId = Long.valueOf(intent.getLongExtra("channelID", 0));
        this.isSubscribed = intent.getBooleanExtra("isSubscribed", true);
        this.finishOnExit = intent.getBooleanExtra("finish", false);
        this.approvalStatus = intent.getIntExtra("approvalstatus", 0);

        // 8192 is FLAG_SECURE, which keeps the window out of screenshots. It is applied only when
        // the settings value is 1 and the API level is 11 or higher.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(8192, 8192);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.a_cv_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Resource id 0 restores the theme's default up indicator.
        getSupportActionBar().setHomeAsUpIndicator(0);
        getSupportActionBar().setTitle("");
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarOverflowTint(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.a_cv_toolbar_title));
        ViewUtils.styleTextAsSubheading(findViewById(R.id.a_cv_share_button));
        ViewUtils.styleTextAsSubheading(findViewById(R.id.a_cv_invite_button));
        // Has to run before the options menu is created, because that menu reads the authorType
        // and subscriberDisplayType set here.
        showChannelFragment();
        AppContext.instance.coreManager.applyStatusBarStyle(this);
        ((Button) findViewById(R.id.a_cv_share_button)).setTypeface(this.iconTypeface);
        // For the two listed app codes, the toolbar background set by applyToolbarBackground is
        // replaced with a fixed drawable.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
        findViewById(R.id.a_cv_share_button).setVisibility(View.GONE);
        hideActionButtons();
        current = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_channel_view, menu);
        menu.findItem(R.id.menu_item_share).setVisible(false);
        if (this.isSubscribed) {
            if (this.authorType != 1) {
                menu.findItem(R.id.menu_item_invite).setVisible(false);
            }
            menu.findItem(R.id.menu_item_subscriber_list).setVisible(false);
            if (this.subscriberDisplayType == 1) {
                menu.findItem(R.id.menu_item_subscriber_list).setVisible(true);
            } else if (this.subscriberDisplayType == 2 && this.authorType == 1) {
                menu.findItem(R.id.menu_item_subscriber_list).setVisible(true);
            }
            if (this.database.getChannelStatus(this.channelId.longValue()) == 8) {
                menu.findItem(R.id.menu_item_delete_media).setVisible(false);
                menu.findItem(R.id.menu_item_gallery).setVisible(false);
            }
        } else {
            menu.findItem(R.id.menu_item_invite).setVisible(false);
            menu.findItem(R.id.menu_item_subscriber_list).setVisible(false);
            menu.findItem(R.id.menu_item_delete_media).setVisible(false);
            menu.findItem(R.id.menu_item_gallery).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                if (AppContext.subscribing) {
                    Toast makeText = Toast.makeText(this, getString(R.string.request_in_progress), Toast.LENGTH_SHORT);
                    makeText.show();
                    new Handler().postDelayed(new ToastCancelRunnable2(this, makeText), 500);
                    return false;
                }
                closeScreen();
                break;
            case R.id.menu_item_invite:
                inviteMembers();
                break;
            case R.id.menu_item_share:
                shareChannel();
                break;
            case R.id.menu_item_subscriber_list:
                // Passes the server-side channel id, a fixed 0, and whether location is shown, all
                // looked up by the local channel id.
                AppContext.instance.openSubscriberList(this, this.database.getServerChannelId(this.channelId.longValue()), 0, this.database.isLocationShown(this.channelId.longValue()));
                break;
            case R.id.menu_item_gallery:
                openGallery();
                break;
            case R.id.menu_item_delete_media:
                confirmDeleteMedia();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops early when ensureNetwork returns false. Otherwise it looks up the server channel id
     * through a fresh MessageSender and opens the invite dialog with it.
     */
    void inviteMembers() {
        if (!AppContext.instance.coreManager.ensureNetwork()) {
            return;
        }
        long serverChannelId = new MessageSender(this).getServerChannelId(this.channelId);
        new InviteDialog(this, serverChannelId).show();
    }
}
