/*
 * Full-screen viewer for one image. onCreate may block screenshots, wires the back button to
 * finish, and loads the image. A non-empty "mediaPath" goes through MediaHelper.loadImageFile and
 * takes priority over "url", which Glide loads. With neither, the image view stays empty.
 */
package com.lanlatro.ufaconnect.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.MediaHelper;

/**
 * Shows one image full screen: the local file "mediaPath" when there is one, otherwise the
 * image at "url".
 */
public class MediaPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);

        // FLAG_SECURE keeps the window out of screenshots. It is set only when the setting is 1
        // and the device runs API 11 or later.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView image = (ImageView) findViewById(R.id.a_media_player_image);
        String mediaPath = getIntent().getStringExtra("mediaPath");
        String url = getIntent().getStringExtra("url");
        if (mediaPath != null && !mediaPath.isEmpty()) {
            new MediaHelper(this).loadImageFile(image, mediaPath);
        } else if (url != null && !url.isEmpty()) {
            Glide.with(this).load(url).into(image);
        }
    }
}
