/*
 * Builds the settings menu from buildItems, wires the profile header and the sign-out row, and
 * keeps the header's name and number in step with the session in DataStore. Signing out goes
 * through showLogoutDialog and then logout, which opens the provider's logout page in a browser,
 * resets the core and finally hands over to SettingListLogoutRunnable. Results from screens
 * started here come back through onActivityResult: 101 refreshes the header and 1111 is passed on
 * unchanged.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.feed.Tag;
import app.ui.adapter.SettingsListAdapter;

/**
 * The settings menu. Each row's id picks the screen that SettingListItemClickListener opens; rows
 * for features the app has switched off are left out.
 */
public class SettingListActivity extends BaseActivity {

    public Activity activity = this;

    /**
     * Captured from AppContext.instance.coreManager when the activity is constructed; logout reads
     * AppContext.instance.coreManager again after initCore instead of using this field.
     */
    public DataStore client = AppContext.instance.coreManager;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.a_setting_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        TextView title = (TextView) findViewById(R.id.a_setting_list_toolbar_title);
        title.setText("Settings");

        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);

        // With screenshots disabled in AppSettings, FLAG_SECURE keeps the window out of
        // screenshots and screen recordings; the check applies it only on Honeycomb or later.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setupToolbar();

        findViewById(R.id.a_setting_list_profile).setOnClickListener(new SettingListProfileClickListener(this));

        // Signing out only exists for the app-auth login; other logins stay bound to the device.
        View signOut = findViewById(R.id.a_setting_list_signout);
        if (client.appAuthMethod == 1) {
            signOut.setVisibility(View.VISIBLE);
            signOut.setOnClickListener(new SignOutClickListener(this));
        } else {
            signOut.setVisibility(View.GONE);
        }

        ListView list = (ListView) findViewById(R.id.a_setting_list_items);
        list.setAdapter(new SettingsListAdapter(this, buildItems()));
        list.setOnItemClickListener(new SettingListItemClickListener(this, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is refreshed on every resume, so a name or number changed on another screen
        // shows when the user comes back.
        showProfileHeader();
    }

    /**
     * Shows the display name and, below it, the mobile number with a leading "+" ("15551234"
     * becomes "+15551234"); the email is the fallback, and when both are missing the number view
     * keeps whatever text it already had.
     */
    void showProfileHeader() {
        ((TextView) findViewById(R.id.a_setting_list_username)).setText(client.getDisplayName());
        TextView number = (TextView) findViewById(R.id.a_setting_list_usernumber);
        if (client.mobileNo != null && !client.mobileNo.isEmpty()) {
            number.setText("+" + client.mobileNo);
        } else if (client.userEmail != null) {
            number.setText(client.userEmail);
        }
    }

    /** The row id is the case number in SettingListItemClickListener. */
    ArrayList<Tag> buildItems() {
        // Rows appear in the order added, not by id; the optional rows depend on AppSettings
        // values read at build time, so a changed flag only shows once the list is built again in
        // onCreate.
        ArrayList<Tag> items = new ArrayList<Tag>();
        items.add(new Tag(1, getString(R.string.setting_profile_label), "fa-user", R.color.darkblue, 0, 0));
        items.add(new Tag(2, "Location", "fa-map-marker", R.color.green, 0, 0));
        items.add(new Tag(3, getString(R.string.mediaad), "fa-download", R.color.menublue, 0, 0));
        items.add(new Tag(4, "Notifications", "fa-bell", R.color.red, 0, 0));
        items.add(new Tag(11, getString(R.string.bookmark), "fa-bookmark", R.color.darkgray, 0, 0));
        items.add(new Tag(12, "Unread", "fa-envelope", R.color.menublue, 0, 0));
        // hideGallery 0 adds both gallery rows (10 and 13); any other value leaves both out.
        if (AppSettings.hideGallery == 0) {
            items.add(new Tag(10, "Gallery", "fa-picture-o", R.color.green, 0, 0));
            items.add(new Tag(13, "Channel Gallery Sync", "fa-refresh", R.color.darkblue, 0, 0));
        }
        if (AppSettings.paymentEnabled == 1) {
            items.add(new Tag(8, "Transactions", "fa-credit-card", R.color.darkgray, 0, 0));
        }
        if (AppSettings.feedbackEmail != null && !AppSettings.feedbackEmail.isEmpty()) {
            items.add(new Tag(7, "Feedback", "fa-comment", R.color.menublue, 0, 0));
        }
        items.add(new Tag(9, "Share", "fa-share-alt", R.color.green, 0, 0));
        items.add(new Tag(5, getString(R.string.privacy), "fa-lock", R.color.darkgray, 0, 0));
        items.add(new Tag(6, "About", "fa-info-circle", R.color.darkblue, 0, 0));
        return items;
    }

    /**
     * The yes button runs LogoutConfirmListener; the no button has no listener and only dismisses
     * the dialog.
     */
    public void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("Sign out");
        builder.setMessage("Do you want to sign out?");
        builder.setPositiveButton(getString(R.string.yes), new LogoutConfirmListener(this));
        builder.setNegativeButton(getString(R.string.no), null);
        builder.create().show();
    }

    /**
     * Opens the identity provider's logout page, forgets the login time and restarts the core;
     * the app's screens are closed two seconds later.
     */
    public void logout() {
        // If appAuthDetails is not valid JSON or lacks one of the three keys, the stack trace is
        // printed and nothing else happens: no browser, no reset, no delayed close.
        try {
            JSONObject obj = new JSONObject(client.appAuthDetails);
            // The logout URI resource is a format string filled, in this order, with the
            // tenentName, signingpolicy and redirecturl values.
            String url = String.format(getString(R.string.b2c_logout_uri), obj.getString("tenentName"), obj.getString("signingpolicy"), obj.getString("redirecturl"));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);

            // The stored login expiry is cleared before the core restarts; clearWebSessionData is
            // called on the coreManager read after initCore.
            new MessageSender(AppContext.instance).setAppAuthExpTime("");
            AppContext.instance.initCore();
            AppContext.instance.coreManager.clearWebSessionData();

            // new Handler() binds to the calling thread's looper, so SettingListLogoutRunnable
            // runs on that thread 2000 ms later.
            new Handler().postDelayed(new SettingListLogoutRunnable(this), 2000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 only refreshes the header from the session.
        if (requestCode == 101) {
            showProfileHeader();
        } else if (requestCode == 1111) {
            // The unread screen's answer goes on to the home screen that opened the settings.
            setResult(resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
