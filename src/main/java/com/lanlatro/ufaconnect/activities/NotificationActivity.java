/*
 * Settings screen with two switches: one for app notifications, and one whose checked state means
 * the app is not muted. Both start from the shared core manager's flags. Their thumbs are tinted
 * light gray when off and in the theme color when on. The mute switch is enabled only while
 * notifications are on. Changes go to NotificationSwitchListener, which also gets the mute switch,
 * and to NotificationToggleListener; both share one MessageSender.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

public class NotificationActivity extends BaseActivity {


    private void setupToolbar(){
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ViewUtils.applyToolbarBackground(toolbar);
        toolbar.setTitleTextColor(Color.parseColor(AppSettings.navTextColor));
        ViewUtils.applyToolbarNavigationTint(toolbar);
        // Two app codes replace the themed toolbar background set above with a fixed drawable.
        if(getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")){
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));

        }
    }
    /**
     * ColorStateList picks the first matching state set, so the unchecked entry (negated checked
     * attribute) comes first and pairs index by index with switchColors.
     */
    int[][] stateList = {
            new int[]{-android.R.attr.state_checked} ,// unchecked
            new int[]{android.R.attr.state_checked} // checked
    };

    /**
     * Parsed when the activity object is created, so AppSettings.appThemeColor must already hold a
     * valid color string; an invalid one makes Color.parseColor throw IllegalArgumentException.
     */
    int[] switchColors = {
            Color.LTGRAY,
            Color.parseColor(AppSettings.appThemeColor)
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setupToolbar();
        final MessageSender limeKastSender = new MessageSender(AppContext.instance);

        SwitchCompat appNotifyButton =  findViewById(R.id.notification);
        SwitchCompat mute =  findViewById(R.id.mute);
        boolean notificationEnabled = AppContext.instance.coreManager.isNotificationEnabled;
        appNotifyButton.setChecked(notificationEnabled);

        // When screenshots are disabled in settings, FLAG_SECURE blocks screenshots and screen
        // recording of this window.
        if(AppSettings.screenshotDisabled == 1){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        DrawableCompat.setTintList(DrawableCompat.wrap(appNotifyButton.getThumbDrawable()), new ColorStateList(stateList, switchColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(mute.getThumbDrawable()), new ColorStateList(stateList, switchColors));
        // The switch shows the inverse of the muted flag, so checked means sound on.
        boolean unMuted = !AppContext.instance.coreManager.isAppMuted;
        mute.setChecked(unMuted);
        // With notifications off, the mute switch stays visible but cannot be toggled.
        mute.setEnabled(notificationEnabled);

        appNotifyButton.setOnCheckedChangeListener(new NotificationSwitchListener(this, mute, limeKastSender));
        mute.setOnCheckedChangeListener(new NotificationToggleListener(this, limeKastSender));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The up arrow behaves like the back button.
        if(id == android.R.id.home){
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }
}
