package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.os.Bundle;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;

/**
 * A start screen whose only action is the logout button.
 */
public class FirstActivity extends BaseActivity {

    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        findViewById(R.id.a_first_logout).setOnClickListener(new FirstActivityLogoutListener(this));
    }
}
