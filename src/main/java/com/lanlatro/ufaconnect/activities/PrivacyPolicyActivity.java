/*
 * Shows the page at AppSettings.privacyUrl in a WebView with JavaScript on, handled by a
 * PrivacyPolicyWebClient that is given this activity. onCreate blocks screenshots when configured,
 * styles the toolbar, shows a spinner dialog the user cannot cancel, and then starts the page
 * load.
 */
package com.lanlatro.ufaconnect.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

public class PrivacyPolicyActivity extends BaseActivity {
    /**
     * Shown in onCreate before the page starts loading; neither back nor an outside touch can
     * dismiss it.
     */
    ProgressDialog loadingDialog;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.a_setting_privacypolicy_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(0);
            getSupportActionBar().setTitle("");
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.a_setting_privacypolicy_toolbar_title));
        ViewUtils.applyToolbarNavigationTint(toolbar);

        ((TextView) findViewById(R.id.a_setting_privacypolicy_toolbar_title)).setText(getString(R.string.privacy));
        // For the USTR and USTE app codes, this drawable overrides the toolbar background set
        // above.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPolicyPage() {
        if (!AppSettings.privacyUrl.startsWith("http://") && !AppSettings.privacyUrl.startsWith("https://"))
            AppSettings.privacyUrl = "http://" + AppSettings.privacyUrl;

        final WebView browser = (WebView) findViewById(R.id.wv_privacypolicy_link);
        //Use JavaScript
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setWebViewClient(new PrivacyPolicyWebClient(this));
        // Load a Url

        browser.loadUrl(AppSettings.privacyUrl);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting_about, menu);
        return true;
    }

    /**
     * Home finishes the activity and still falls through; the action_settings item is consumed
     * with true and does nothing else.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        int id1 = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id1 == android.R.id.home) {

            finish();
        }
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }


        // The toolbar is styled before the dialog appears, and loadPolicyPage runs last, so the
        // dialog is already showing when loading begins.
        setupToolbar();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Please Wait...");
        loadingDialog.show();
        loadPolicyPage();
    }

}
