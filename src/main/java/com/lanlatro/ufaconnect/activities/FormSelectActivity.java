/*
 * Lets the user pick a form for a channel and returns it to the calling screen. onCreate styles
 * the toolbar and applies the screenshot block. setupListView then reads the channel id, and
 * loadForms fills the list with the forms stored for that channel. Tapping a row sends that
 * FormAsset back with RESULT_OK under the fromItem extra and closes the screen.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import app.feed.FormAsset;
import app.ui.adapter.ChannelListAdapter;

import java.util.ArrayList;

public class FormSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView contentList;
    ChannelListAdapter formAdapter;
    long channelId;

    public void returnSelectedForm(FormAsset fa) {
        // A null selection finishes without setting a result, so the caller receives the default
        // cancelled result.
        if (fa != null) {
            Intent intent = new Intent();
            intent.putExtra("fromItem", fa);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    void setupListView() {
        contentList = (ListView) findViewById(R.id.contentList);
        contentList.setEmptyView(findViewById(R.id.empty));
        // A missing serverChannelID gives 0. loadForms reads channelId, so this method must run
        // first.
        channelId = getIntent().getLongExtra("serverChannelID", 0);
        contentList.setOnItemClickListener(this);
    }

    void loadForms() {
        int thisChannelType = getIntent().getIntExtra("channelType", 0);
        ArrayList<FormAsset> items = new MessageSender(this).getFormsForChannel(channelId);
        // Channel types 7 and 3 show only their stored forms. Every other type also gets a
        // placeholder Default entry with zero ids at position 0. A null list skips the insert and
        // is passed to the adapter as it is.
        if ((items != null) && (thisChannelType != 7) && (thisChannelType != 3)) {
            items.add(0, new FormAsset(0, 0L, 0L, "", "", "", "", "Default", 0, 0, 0));
        }
        formAdapter = new ChannelListAdapter(this, items);
        contentList.setAdapter(formAdapter);
        formAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_select);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!= null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) this.findViewById(R.id.a_h_toolbar_title)).setText(R.string.select_form);
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarOverflowTint(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.a_h_toolbar_title));
        // The app codes USTR and USTE replace the toolbar background set just above with their own
        // drawable.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
        if (AppSettings.screenshotDisabled == 1) {
            if (Build.VERSION.SDK_INT >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        setupListView();
        loadForms();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items come straight from the adapter, so position 0 may be the Default placeholder.
        returnSelectedForm((FormAsset) parent.getItemAtPosition(position));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow acts like back, which finishes without a result.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
