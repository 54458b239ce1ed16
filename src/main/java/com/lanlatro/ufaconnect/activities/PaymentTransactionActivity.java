/*
 * Activity that shows a ShoppingBagFragment under a styled toolbar. onCreate sets the layout,
 * configures the toolbar with an up arrow and an empty title, then places the fragment in the
 * pt_container frame. When screenshots are disabled in settings, the window is marked secure. The
 * up arrow uses the normal back behaviour.
 */
package com.lanlatro.ufaconnect.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import app.kast.ui.ShoppingBagFragment;

public class PaymentTransactionActivity extends BaseActivity {

    FrameLayout container;

    /**
     * Uses container's id, so container must be assigned first; showContainerFragment does that
     * before calling here.
     */
    private void showFragment(Fragment baseFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, and no back stack entry is
        // added.
        ft.replace(container.getId(), baseFragment);
        ft.commit();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.pt_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        ViewUtils.applyToolbarBackground(toolbar);

        View tvTitle = (View) findViewById(R.id.pt_toolbar_title);
        ViewUtils.styleTextAsHeading(tvTitle);

        ViewUtils.applyToolbarNavigationTint(toolbar);
    }

    private void showContainerFragment() {
        container = (FrameLayout) findViewById(R.id.pt_container);
        ShoppingBagFragment shoppingBagFragment = new ShoppingBagFragment();
        showFragment(shoppingBagFragment);
    }

    /**
     * Only delegates to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_transaction);

        setupToolbar();
        showContainerFragment();
        if (AppSettings.screenshotDisabled == 1) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    //select navigation button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow calls onBackPressed; with no fragment transactions on the back stack, that
        // finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
