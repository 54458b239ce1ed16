/*
 * Shows a swipeable pager of the media items passed in the intent, starting at a given position,
 * with back, delete and share tools that act on the current item. currentPosition is the index
 * shared by the pager and the tools. Deleting rebuilds the adapter and broadcasts a media-delete
 * intent. Sharing hands the downloaded file to other apps through a FileProvider URI. The tool bar
 * is shown only when the intent marks the media as coming from the gallery.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import app.feed.MediaItem2;
import app.kast.ui.MediaDetailFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FullScreenImageAMainActivity extends BaseActivity implements View.OnClickListener{

    LayoutInflater layoutInflater;
    ArrayList<MediaItem2> mediaItems;
    ViewPager viewPager;
    View toolsView;
    boolean fromGallery;
    /**
     * Index into mediaItems of the item the delete and share tools act on.
     */
    int currentPosition = 0;
    MediaPagerAdapter pagerAdapter;
    boolean fromWebStore;

    void deleteCurrentMedia() {
        // The item is deleted through MessageSender before it leaves the list, so the array still
        // holds the item at currentPosition.
        new MessageSender(AppContext.instance).deleteMedia(
                new MediaItem2[]{mediaItems.get(currentPosition)});
        mediaItems.remove(currentPosition);
        // Deleting the last item leaves the screen. Otherwise the index moves one step forward and
        // wraps: deleting index 1 of 3 leaves 2 items, and index 2 wraps to 0.
        if (mediaItems.size() == 0) {
            onBackPressed();
        } else {
            currentPosition += 1;
            if (currentPosition >= mediaItems.size())
                currentPosition = 0;
            // A new adapter makes the pager rebuild its pages, so none built for the removed item
            // remain.
            pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition);
            updateButtonStates();
        }
        // The broadcast is sent on both paths, including when the screen is closing.
        AppContext.instance.broadcast(new Intent("LK.MEDIA.DELETE"), true);
    }

    void initToolsView() {
        toolsView = findViewById(R.id.tools);
        updateButtonStates();
    }

    void updateButtonStates() {
        // Outside the gallery the whole tool bar is hidden. Inside it, delete and share follow the
        // current item's deletable and shareable flags.
        if (fromGallery) {
            findViewById(R.id.delete).setEnabled(
                    mediaItems.get(currentPosition).deletable);
            findViewById(R.id.share).setEnabled(
                    mediaItems.get(currentPosition).shareable);
        } else {
            toolsView.setVisibility(View.GONE);
        }
    }

    public void shareCurrentMedia() {
        // Sharing needs downloadState 2 and a non-empty file path, and each failure shows its own
        // toast.
        if (mediaItems.get(currentPosition).downloadState == 2) {
            if (!mediaItems.get(currentPosition).filePath.isEmpty()) {
                File filelocation = new File(
                        mediaItems.get(currentPosition).filePath);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws.
                Uri path = FileProvider.getUriForFile(this,"com.lanlatro.ufaconnect.fileprovider", filelocation);

                if (mediaItems.get(currentPosition).mediaType==3) {
                    share.setDataAndType(path, "audio/*");
                } else {
                    share.setDataAndType(path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            mediaItems.get(currentPosition).filePath.substring(
                                    mediaItems.get(currentPosition).filePath.lastIndexOf(".") + 1,
                                    mediaItems.get(currentPosition).filePath.length())));

                }

                share.putExtra(Intent.EXTRA_STREAM, path);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Read permission is granted to every package that can handle the intent, in
                // addition to the grant flag on the intent itself.
                List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    this.grantUriPermission(packageName, path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(Intent.createChooser(share, "Share using"));
            } else {
                AppContext.instance.coreManager.showToast(getString(R.string.toast_kastsharemednodown), Toast.LENGTH_LONG);
            }
        } else {
            AppContext.instance.coreManager.showToast(getString(R.string.toast_kastsharenomed), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.delete:
                deleteCurrentMedia();
                break;
            case R.id.share:
                shareCurrentMedia();
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image_amain);
        // mediaData must be a serialized ArrayList of MediaItem2. A missing extra leaves the list
        // null, which getCount treats as zero pages.
        mediaItems = (ArrayList<MediaItem2>) getIntent()
                .getSerializableExtra("mediaData");
        // Defaults are position 0, gallery tools off and web-store flag off.
        currentPosition = getIntent().getIntExtra("mediaDataPosition", 0);
        fromGallery = getIntent().getBooleanExtra("mediaFromGallery", false);
        fromWebStore=getIntent().getBooleanExtra("iswebstore",false);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new FullScreenPageListener(this));
        // Runs after currentPosition and the flags are read, since updateButtonStates indexes
        // mediaItems with that position.
        initToolsView();
        if (AppSettings.screenshotDisabled == 1) {
            if (Build.VERSION.SDK_INT >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    private class MediaPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public MediaPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new MediaDetailFragment that receives its item under LM.DATA along
            // with the web-store flag.
            Bundle bundle = new Bundle();
            bundle.putSerializable("LM.DATA",
                    mediaItems.get(position));
            bundle.putBoolean("iswebstore",fromWebStore);
            Fragment frag = new MediaDetailFragment();
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public int getCount() {
            if (mediaItems == null)
                return 0;
            return mediaItems.size();
        }
    }


}
