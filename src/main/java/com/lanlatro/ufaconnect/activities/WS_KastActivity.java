/*
 * Shows a channel's kasts in a swipeable pager, one WsKastFragment per kast, starting at the kast
 * whose id came in the intent. loadHistory fetches further pages of history, and onResponse
 * appends each page to kasts and refreshes the adapter. The loading flag keeps one request in
 * flight, and once a failure sets it, it stops further paging. A share submenu offers media, text
 * or a cropped screenshot of the window. requestPermission holds back new prompts through
 * permissionPending until onRequestPermissionsResult passes the answer to permissionHandler.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.kast.shared.callbacks.ActionCallback;
import app.kast.shared.listeners.PermissionListener;
import app.kast.ui.WsKastFragment;
import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.PermissionHelper;
import com.lanlatro.ufaconnect.views.AudioPlayer;
import com.lanlatro.ufaconnect.views.AudioPlayerView;
import com.lanlatro.ufaconnect.views.VideoViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class WS_KastActivity extends android.support.v7.app.AppCompatActivity implements ActionCallback, ImageUploadCallback, android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Used for two things: the latest server page in onResponse and the one-item array that the
     * pager adapter builds for each fragment.
     */
    JSONArray pageData;
    /**
     * All kasts loaded so far, in pager order; the adapter takes its count and pages from it, and
     * onResponse replaces it with a longer copy.
     */
    JSONArray kasts;
    int currentIndex, chatType;
    long channelId;
    String title;
    public String chatMobileNumber;
    int shareable;
    long kastId;
    Typeface iconTypeface;
    /**
     * Working result of the merge in onResponse, which is then assigned back to kasts.
     */
    JSONArray mergedKasts;
    /**
     * Created directly in onCreate and used in this class only to hold totalCount, limit and
     * searchText.
     */
    WebStoreActivity webStore;
    /**
     * Next page number to request; the intent may start it above 0, and only a reply to page 0
     * records the server's total.
     */
    int pageNo;
    boolean shareMenuOpen = false;
    /**
     * True from sending a request until a successful reply, and left true after a failure, which
     * makes loadHistory do nothing from then on.
     */
    boolean loading = false;
    android.support.v4.view.ViewPager pager;
    WS_KastActivity.KastPagerAdapter pagerAdapter;
    long kastChannelId;
    String url, channelName, description, channelHandle;
    /**
     * Content kind of the selected kast's url, which decides the MIME type in shareMedia: 1 image,
     * 2 video, 3 audio, 4 PDF, and 0 when the key is missing.
     */
    int urlContent;
    public PermissionListener permissionHandler;
    boolean permissionPending =false; // stops permision dialogs stacking

    @Override
    public void onResponse(String tag, JSONObject result, String folder) {
        int status = result.optInt("status_value");
        if(status == 1)
        {

            // Example: a first reply with total 40 sets totalCount to 40 and moves pageNo from 0
            // to 1; later pages leave the total alone.
            if(pageNo == 0) {
                this.webStore.totalCount = result.optInt("total", 0);
            }
            pageNo++;
            pageData = result.optJSONArray("data");
            mergedKasts = this.kasts;
            // A successful response without "data" keeps the kasts loaded so far.
            if(pageData != null) {
                // Copies the loaded kasts and then the new page into a fresh array; for example,
                // 10 loaded kasts plus a page of 5 give 15 entries in that order.
                JSONArray merged = new JSONArray();
                for (int i = 0; i< mergedKasts.length(); i++){
                    try {
                        merged.put(mergedKasts.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                for (int j = 0; j< pageData.length(); j++){
                    try {
                        merged.put(pageData.get(j));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mergedKasts = merged;
            }else
            {
                mergedKasts = this.kasts;
            }
            // Clearing loading lets the next loadHistory call ask for page pageNo.
            loading = false;
            kasts = mergedKasts;
            pagerAdapter.notifyDataSetChanged();
        }
        else
        {
            //show toast error message from server
            if(status == -1) {
                String errorText = result.optString("status_text");
                AppContext.instance.coreManager.showToast(errorText, Toast.LENGTH_LONG);
            }
            // A failed status sets the total to -1 and leaves loading true, so loadHistory sends
            // nothing more; only status -1 has its status_text shown.
            pagerAdapter.notifyDataSetChanged();
            this.webStore.totalCount = -1;
            loading = true;


        }

    }

    /**
     * Closes the share submenu at once, without the fade that toggleShareMenu uses, and sets GONE
     * so the submenu takes no layout space.
     */
    public void hideShareMenu()
    {
        findViewById(R.id.a_kast_sharesubmenu).setAnimation(null);
        findViewById(R.id.a_kast_sharesubmenu).setVisibility(View.GONE);
        shareMenuOpen = false;
    }

    /**
     * Requests the next history page for kastChannelId with webStore's page size and search text;
     * does nothing while a request is pending or after a failure.
     */
    void loadHistory() {
        if(loading == false) {

            try {
                JSONObject mobParam = new JSONObject();
                mobParam.put("channelid", kastChannelId);
                mobParam.put("limit", webStore.limit);
                mobParam.put("pageno", pageNo);
                mobParam.put("searchtext", webStore.searchText);


                JSONObject request = new JSONObject();
                request.put("_mob_command", "WebstoreGetWebstoreHistory");
                request.put("MobParam", mobParam);

                // When offline, the error runnable runs on the UI thread and loading stays false,
                // so a later call can try again.
                if (!AppContext.instance.coreManager.isNetworkConnected()) {
                    this.runOnUiThread(new WsKastNetworkErrorRunnable(this));
                } else {
                    // This activity is the callback, so the reply arrives in onResponse or
                    // onError; loading is set right after execute to block repeated requests.
                    ServerRequest serverRequest = new ServerRequest(this, false, request.toString(), null, this);
                    serverRequest.execute();
                    loading = true;
                }




            } catch (JSONException e) {
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ws__kast);

        if(AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Intent intent = getIntent();
        // The intent supplies the channel details, the selected kast id, the starting page number
        // and the JSON text of the kasts already loaded, which becomes kasts.
        channelName = intent.getStringExtra("channelname");
        kastId = intent.getLongExtra("kastID", 0);
        channelId = intent.getLongExtra("channelID", 0);
        channelHandle = intent.getStringExtra("channelhandle");
        pageNo = intent.getIntExtra("pageno", 0);
        String jsonarray = intent.getStringExtra("jsonarray");
        try {
            kasts = new JSONArray(jsonarray);
            for (int i = 0; i < kasts.length(); i++) {
                // Each kast with the selected id overwrites the fields below, so with duplicates
                // the last one wins; missing keys give empty strings or 0.
                if (kasts.optJSONObject(i).optLong("kastid") == kastId) {
                    chatType = kasts.optJSONObject(i).optInt("kastchattype");
                    title = kasts.optJSONObject(i).optString("title");
                    chatMobileNumber = kasts.optJSONObject(i).optString("chatmobilenumber");
                    shareable = kasts.optJSONObject(i).optInt("isshareable");
                    url = kasts.optJSONObject(i).optString("url");
                    urlContent = kasts.optJSONObject(i).optInt("urlcontent", 0);
                    description = kasts.optJSONObject(i).optString("description", "");
                    kastChannelId = kasts.optJSONObject(i).optLong("channelid");
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        webStore = new WebStoreActivity();

        Toolbar webstore_toolbar = (Toolbar) findViewById(R.id.ws_kast_toolbar);
        setSupportActionBar(webstore_toolbar);

        // getSupportActionBar returns null when no bar is set, hence the check; the title is
        // cleared because the channel name goes into the toolbar's own TextView.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(0);
            getSupportActionBar().setTitle("");
        }


        TextView txtTitle = (TextView) findViewById(R.id.ws_kast_toolbar_title);
        txtTitle.setText(channelName);

        ViewUtils.applyToolbarBackground(webstore_toolbar);
        ViewUtils.applyToolbarOverflowTint(webstore_toolbar);
        ViewUtils.applyToolbarNavigationTint(webstore_toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.ws_kast_toolbar_title));
		
		// Two specific app codes replace the toolbar background with a drawable of their own.
		if(getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE"))
			webstore_toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        // The adapter and pager are set up before the start page is chosen, and the page-change
        // listener receives this activity.
        pagerAdapter = new KastPagerAdapter(getSupportFragmentManager());

        pager = (android.support.v4.view.ViewPager) findViewById(R.id.ws_pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new WsKastPageChangeListener(this));

        // The first kast with the selected id becomes the start page; with no match, currentIndex
        // keeps its default of 0.
        for (int i = 0; i < kasts.length(); i++) {
            if (kasts.optJSONObject(i).optInt("kastid") == kastId) {
                currentIndex = i;
                break;
            }
        }

        pager.setCurrentItem(currentIndex);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kast_fragment_menu, menu);
        // The editing items of the shared kast menu are hidden here; share is shown only when the
        // kast's isshareable is non-zero.
        menu.findItem(R.id.menu_item_delete).setVisible(false);
        menu.findItem(R.id.menu_item_duplicate).setVisible(false);
        menu.findItem(R.id.menu_item_info).setVisible(false);
        menu.findItem(R.id.menu_item_edit).setVisible(false);
        menu.findItem(R.id.menu_item_saveasdraft).setVisible(false);

        if(shareable == 0)
        {
            menu.findItem(R.id.menu_item_share).setVisible(false);
        }
        else {
            menu.findItem(R.id.menu_item_share).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        //Stop media player if active
        stopMedia();
    }

    /**
     * Releases each of the three shared static players that is active and resets its controls.
     * Each check stands alone, so any combination of players is stopped. Any exception is caught,
     * so onDestroy still completes.
     */
    public void stopMedia() {
        try {
            if (AudioPlayerView.mediaPlayer != null) {
                AudioPlayerView.activePlayer.releasePlayer();

                AudioPlayerView.resetAllControls();

            }

            if(VideoViewHolder.mediaPlayer != null)
            {
                VideoViewHolder.activeInstance.releasePlayer();

                VideoViewHolder.resetPlaybackViews();
            }

            if(AudioPlayer.mediaPlayer != null)
            {
                AudioPlayer.activePlayer.releasePlayer();
                AudioPlayer.resetStoppedControls();
            }
        }catch (Exception e)
        {

        }
    }
    /**
     * Home acts as back, and share toggles and then sets up the submenu; both then fall through to
     * super, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id)
        {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_item_share:


                toggleShareMenu();
                // toggleShareMenu runs first and flips shareMenuOpen; setupShareMenu keeps the
                // already toggled state.
                setupShareMenu();


                break;

        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens or closes the share submenu with a fade and flips shareMenuOpen; a kast that can't be
     * shared only gets a toast, and the state stays as it was.
     */
    public void toggleShareMenu()
    {
        if(shareable == 0)
        {
            AppContext.instance.coreManager.showToast(getString(R.string.toast_kastnoshare), Toast.LENGTH_SHORT);
            return;
        }

        if(shareMenuOpen == false)
        {
            android.view.animation.AnimationSet shareMenuFadeIn = (android.view.animation.AnimationSet) android.view.animation.AnimationUtils.loadAnimation(this, R.anim.fabfadein);
            findViewById(R.id.a_kast_sharesubmenu).setVisibility(View.VISIBLE);
            findViewById(R.id.a_kast_sharesubmenu).setAnimation(shareMenuFadeIn);
            shareMenuOpen = true;
        }
        else {
            android.view.animation.AnimationSet shareMenuFadeOut = (android.view.animation.AnimationSet) android.view.animation.AnimationUtils.loadAnimation(this, R.anim.fabfadeout);
            findViewById(R.id.a_kast_sharesubmenu).setAnimation(shareMenuFadeOut);
            // Closing here sets INVISIBLE, so the submenu keeps its layout space.
            findViewById(R.id.a_kast_sharesubmenu).setVisibility(View.INVISIBLE);
            shareMenuOpen = false;
        }

    }

    public void setupShareMenu()
    {
        // The icon typeface is applied to the three share buttons before the shareable check, so
        // it is set even when sharing is refused.
        Button sharebtn = (Button) findViewById(R.id.a_kast_share_mediabtn);
        sharebtn.setTypeface(iconTypeface);

        sharebtn = (Button) findViewById(R.id.a_kast_share_textbtn);
        sharebtn.setTypeface(iconTypeface);

        sharebtn = (Button) findViewById(R.id.a_kast_share_screenbtn);
        sharebtn.setTypeface(iconTypeface);

        if(shareable == 0)
        {
            AppContext.instance.coreManager.showToast(getString(R.string.toast_kastnoshare), Toast.LENGTH_SHORT);
            return;
        }

        // Reached with the state just flipped by toggleShareMenu, which is kept as it is.
        if(shareMenuOpen == true)
        {
            android.view.animation.AnimationSet shareMenuFadeIn = (android.view.animation.AnimationSet) android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fabfadein);
            findViewById(R.id.a_kast_sharesubmenu).setVisibility(View.VISIBLE);
            findViewById(R.id.a_kast_sharesubmenu).setAnimation(shareMenuFadeIn);
            shareMenuOpen = true;
        }
        else {
            shareMenuOpen = false;
        }

        // Each call attaches new listeners to the media, text and screen share buttons and to
        // their text labels, replacing the ones set earlier.
        findViewById(R.id.a_kast_share_mediabtn).setOnClickListener(new WsKastClickListener(this));

        findViewById(R.id.a_kast_share_mediabtntxt).setOnClickListener(new WsKastRetryClickListener(this));


        findViewById(R.id.a_kast_share_textbtn).setOnClickListener(new WsKastStartClickListener(this));

        findViewById(R.id.a_kast_share_textbtntxt).setOnClickListener(new WsKastStopClickListener(this));


        findViewById(R.id.a_kast_share_screenbtn).setOnClickListener(new WsKastClickListener2(this));

        findViewById(R.id.a_kast_share_screenbtntxt).setOnClickListener(new WsKastRetryClickListener2(this));

    }

    public void shareMedia()
    {
        String urlstr = url;
        if(urlstr.isEmpty()) {
            AppContext.instance.coreManager.showToast(getString(R.string.toast_kastsharenomed), Toast.LENGTH_LONG);
            return;
        }

        if(urlstr.isEmpty()){
            AppContext.instance.coreManager.showToast(getString(R.string.toast_kastsharemednodown), Toast.LENGTH_LONG);
            return;
        }
		
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri shareduri = Uri.parse(urlstr);
        

        if(urlContent == 1) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, shareduri);
            sendIntent.setType("image/jpeg");
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
        }
        else if(urlContent == 3) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, shareduri);
            sendIntent.setType("audio/*");
        }
        else if(urlContent == 2) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, shareduri);
            sendIntent.setType("video/*");
        }
        else if(urlContent == 4) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, shareduri);
            sendIntent.setType("application/pdf");
        }


        // Besides the flag on the intent, read access to the URI is granted explicitly to each app
        // that resolves the intent, so the receiver can open a content URI.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resInfoList=getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, shareduri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivity(Intent.createChooser(sendIntent, "Share using"));
    }
      /**
       * Shares the title and the description as plain text with a blank line between them; a kast
       * without a description contributes an empty string.
       */
      public void shareText()
    {
        String shareText =  title + "\n\n" + description;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share using"));
    }

    /**
     * The screenshot is written to the shared image store to get a URI for the stream; the text
     * carries the channel name, the app name and the deep-link URL followed by the channel handle.
     */
    public void shareScreenshot()
    {
        Bitmap reportImage = captureScreen(this);

        String subject =  "From Channel- '" +channelName+"' on '"+AppContext.instance.coreManager.appName +"'.\nTap here to subscribe channel " + getString(R.string.config_deeplinkurl)+channelHandle;

        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), reportImage, "title", null));
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("image/png");
        startActivity(Intent.createChooser(sendIntent, "Share using"));
        // The bitmap is recycled after the chooser starts, because the copy that is shared is the
        // one already written to the store.
        reportImage.recycle();
    }

    /**
     * Captures the whole decor view through its drawing cache and crops away the area above the
     * visible content frame.
     */
    private Bitmap captureScreen(Activity activity) {
        View v1 = activity.getWindow().getDecorView();
        // Turning the cache off and on again makes buildDrawingCache capture the current screen
        // rather than an older cache.
        v1.setDrawingCacheEnabled(false);
        v1.setDrawingCacheEnabled(true);
        v1.buildDrawingCache();
        Bitmap bm = v1.getDrawingCache();

        // Example: a 1080 by 1920 display whose visible frame starts at 72 gives a 1080 by 1848
        // image taken from row 72 down.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height;

        height = activity.getWindowManager().getDefaultDisplay().getHeight();

        // only the view from the top of the actual content
        int contentTop = frame.top;

        // here is the cutting
        Bitmap screenshot = Bitmap.createBitmap(bm, 0, contentTop, width, height - contentTop);
        // The cache is released once the cropped bitmap has been made from it.
        v1.destroyDrawingCache();

        return screenshot;

    }

    /**
     * Any result, granted or not, clears permissionPending so the next request can prompt, and the
     * raw result goes to the handler when one is set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionPending = false;
        if (this.permissionHandler != null)
            this.permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns whether the permission is already granted: 104 location, 105 camera, 103 storage,
     * and false for any other code. While a request is pending, every call returns false without
     * asking.
     */
    public boolean requestPermission(int permissionId) {
        if (this.permissionPending)
            return false;

        boolean granted;
        // The plain break in case 103 leaves only the switch and falls into the storage check
        // below, while break checkStorage skips that check.
        checkStorage: {
            switch (permissionId) {
                case 103:
                    granted = false;
                    break;

                case 104:
                    this.permissionPending = true;
                    granted = new PermissionHelper(this, android.Manifest.permission.ACCESS_FINE_LOCATION, 104).ensurePermission();
                    break checkStorage;
                case 105:
                    this.permissionPending = true;
                    PermissionHelper permHelper = new PermissionHelper(this, android.Manifest.permission.CAMERA, 105);
                    granted = permHelper.ensurePermission();
                    break checkStorage;

                default:
                    granted = false;
                    break checkStorage;
            }
            // Only 103 gets here: it asks for storage access.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.permissionPending = true;
                granted = new PermissionHelper(this, android.Manifest.permission.READ_EXTERNAL_STORAGE, 103).ensurePermission();
            }
        }

        // An immediate grant clears the pending flag; otherwise the flag stays set until
        // onRequestPermissionsResult. Code 103 below Jelly Bean returns false without setting the
        // flag.
        if (granted)
            this.permissionPending = false;

        return granted;
    }
    @Override
    public void onFinish() {
    }
    /**
     * Because the signatures match, this one method serves both as the activity's onStart and as
     * the upload callback's onStart.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onProgress(String tag, long bytesSent, long total) {
      
    }


    @Override
    public void onResult(String tag, Bundle bResult) {
       
    }
    
    /**
     * A transport error is handled like a failed status: the total becomes -1 and loading stays
     * true, so paging stops.
     */
    @Override
    public void onError(String tag, int status, String text, String folder) {
        
        this.webStore.totalCount = -1;
        loading = true;
    }
    
    /**
     * Builds a new WsKastFragment for each position from kasts; as a state adapter it may destroy
     * pages that are off screen and rebuild them through getItem.
     */
    private class KastPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        private KastPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            Bundle arg = new Bundle();
            // Each fragment gets a one-item JSON array under the key "jasonarray" plus the
            // activity's channelId; building it overwrites the activity's pageData field.
            pageData = new JSONArray();
            pageData.put(kasts.optJSONObject(position));
            arg.putString("jasonarray", pageData.toString());
            arg.putLong("channelid", channelId);

            android.support.v4.app.Fragment fragment = new WsKastFragment();
            fragment.setArguments(arg);

            return fragment;
        }

        @Override
        public int getCount() {
            // Both branches return kasts.length(); the notifyDataSetChanged calls in onResponse
            // make the pager pick up the longer list.
            if (kasts.length() == 0) {
                return 0;
            } else {
                return kasts.length();
            }
        }
    }
}
