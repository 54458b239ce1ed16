package com.lanlatro.ufaconnect.activities.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base class of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {
}
