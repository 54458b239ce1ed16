/*
 * Shows a document in a WebView under a styled toolbar. onCreate sets the layout, builds the
 * toolbar, loads the "mediaurl" extra and then attaches a ReaderWebViewClient. It also sets
 * FLAG_SECURE when screenshots are disabled in settings. An address starting with "https:" is
 * loaded as given; any other value is treated as a local file path and turned into a file URI.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import java.io.File;

public class ReaderViewActivity extends BaseActivity {
    WebView webView;
    ProgressDialog progressDialog;


    private void initReaderView() {
        webView = (WebView) findViewById(R.id.reader_view);
        webView.getSettings().setJavaScriptEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("PDF");
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(false);
        // Not cancellable, so the back key does not dismiss it; some code must call dismiss.
        progressDialog.setCancelable(false);

        String mediaUrl = getIntent().getStringExtra("mediaurl");
        String fileUrl = mediaUrl.startsWith("https:") ? mediaUrl : Uri.fromFile(new File(mediaUrl)).toString();

        // Loads the document that the opener names (AppContext.openReader's "mediaurl": a local path or an https URL).
        webView.loadUrl(fileUrl);
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new ReaderWebViewClient(this));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.reader_toolbar);

        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so all action bar setup is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // A resource id of 0 tells the action bar to use the theme's default up indicator.
            getSupportActionBar().setHomeAsUpIndicator(0);
            // The built-in title is cleared so only the custom reader_toolbar_title TextView shows
            // text.
            getSupportActionBar().setTitle("");
        }

        TextView toolbarTitle = (TextView) findViewById(R.id.reader_toolbar_title);
        toolbarTitle.setText(R.string.reader_view);

        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        ViewUtils.styleTextAsHeading(findViewById(R.id.reader_toolbar_title));

        // For the app codes USTR and USTE, the uster drawable replaces the background applied by
        // ViewUtils above.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")){
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_view);

        // setupToolbar runs after setContentView because it looks views up by id. The web view
        // client is attached only after loadUrl has been called.
        setupToolbar();
        initReaderView();
        setupWebViewClient();

        // Block screenshots when secure mode is enabled
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
