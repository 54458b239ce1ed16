package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

import app.ui.adapter.IntroPagerAdapter;

/**
 * The intro help pages (screen "B" of the start). A dot per page shows where the pager stands;
 * the done button marks the intro as seen and goes on.
 */
public class FirstScreenIntroHelp extends BaseActivity {

    Activity activity = this;
    ViewPager pager;
    IntroPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_screen_intro_help);

        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        pager = (ViewPager) findViewById(R.id.a_fsih_pager);
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new FirstScreenIntroPageChangeListener(this));

        LinearLayout dots = (LinearLayout) findViewById(R.id.a_fsih_dots);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TextView dot = new TextView(this);
            dot.setText("\u2022");
            dot.setTextSize(24);
            dot.setPadding(6, 0, 6, 0);
            dots.addView(dot);
        }
        selectDot(0);

        findViewById(R.id.a_fsih_done).setOnClickListener(new FirstScreenHelpClickListener(this));
    }

    /** Highlights the dot of the page shown and dims the others. */
    public void selectDot(int position) {
        LinearLayout dots = (LinearLayout) findViewById(R.id.a_fsih_dots);
        for (int i = 0; i < dots.getChildCount(); i++) {
            View dot = dots.getChildAt(i);
            dot.setAlpha(i == position ? 1.0f : 0.4f);
        }
    }
}
