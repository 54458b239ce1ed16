package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.activities.base.BaseActivity;

public class ChatVideoEditorActivity extends BaseActivity {
}
