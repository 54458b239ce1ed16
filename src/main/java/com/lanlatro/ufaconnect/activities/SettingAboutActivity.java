/*
 * Builds the About screen: a toolbar with an up arrow and a custom title view, then the app name
 * from resources and the version name the package manager reports for this package.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

/**
 * Shows the app's name and installed version.
 */
public class SettingAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_setting_about_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar's own title is blanked so only the custom title view in the toolbar shows
        // text.
        getSupportActionBar().setTitle("");
        TextView title = (TextView) findViewById(R.id.a_setting_about_toolbar_title);
        title.setText("About");
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(title);

        ((TextView) findViewById(R.id.a_setting_about_appname)).setText(getString(R.string.config_appname));

        // If the package lookup fails the version stays empty and the label reads just "Version ".
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Flags 0 asks for basic package info only, which already carries versionName.
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) findViewById(R.id.a_setting_about_version)).setText("Version " + version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
