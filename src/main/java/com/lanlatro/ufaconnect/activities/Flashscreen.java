/*
 * Splash screen that runs app startup. onCreate records any deep-link target, blocks screenshots
 * when configured, hands extras that hold rawdata to a NotificationDataThread, queues a
 * device-opened message and lays out the logo, then requests permissions. If they are already
 * granted, or once the permission result arrives, continueStartup posts FlashscreenStartupTask to
 * run 1.5 seconds later. Registration goes through connectOrRetry and reports back through
 * onSuccess, which loads settings, starts the service and finishes this screen, or through
 * onError, which offers a retry. The shared core manager on AppContext holds the session state
 * that every step reads.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.ChatConnection;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppContextHolder;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.PermissionHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Flashscreen extends BaseActivity  implements ViewUtils.RegistrationListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The same core manager object as AppContext.instance.coreManager, captured when the activity
     * is constructed; in this class it is used only to lock orientation when the logo layout is
     * left unchanged.
     */
    public DataStore startupRouter= AppContext.instance.coreManager;

    ImageView flashImage;
    /**
     * Once set to 1, later calls to connectOrRetry skip registration. This class only ever moves
     * it from 0 to 1.
     */
    Integer requestState = 0;  // 0: not requested; 1: requested

    private void continueStartup() {
        // Passes false, the opposite of the call in onCreate that passes true when the logo layout
        // is not resized.
        AppContext.instance.coreManager.setOrientationLock(this,false);
        Handler handler = new Handler();
        // The splash stays up for 1500 ms before the startup task runs on this thread's handler.
        handler.postDelayed(new FlashscreenStartupTask(this), 1500); // flashscreen set time here
    }

    final void connectOrRetry() {
        // Without a network, an indefinite Snackbar (duration -2) offers Retry instead of
        // registering. With a network, registration starts at most once, and the spinner stays
        // visible until onSuccess or onError hides it.
        if (!AppContext.instance.coreManager.isNetworkConnected()) {
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.af_flashImg),
              getString(R.string.toast_nonw_fl), -2);
            snackbar.setAction("Retry", new FlashscreenClickListener(this));
            snackbar.show();
        } else {
            if(requestState==0) {
                AppContext.instance.coreManager.registerApp(this);
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                requestState =1;
            }
        }
    }
    final void showUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Flashscreen.this, R.style.MyAlertDialogStyle);
        // create the dialog and set its title
        builder.setTitle("App Upgrade Available");
        // set the dialogs icon
        builder.setIcon(R.drawable.logoblue);
        // set the dialogs message field
        if (AppContext.instance.coreManager.appUpdateInfo.isEmpty()) {
            builder.setMessage("Please upgrade App to the latest Version.");
        } else {
            builder.setMessage(AppContext.instance.coreManager.appUpdateInfo);

        }
        builder.setPositiveButton("Upgrade", new OpenUrlDialogListener(Flashscreen.this));
        // SKIP stays available unless the expiry date has already passed
        int expirymilliseconds=0;
        ViewUtils session=AppContext.instance.coreManager;
        // Type 2 updates and an empty expiry date always keep SKIP. Otherwise SKIP is removed only
        // when the expiry time is earlier than the current UTC time.
        if (session.appUpdateType==2 || session.minAppVersionExpiryDate.isEmpty()){
            expirymilliseconds=1;
        }else {
            String currentDateString = session.getCurrentUtcTime();
            String startPeriodString = session.minAppVersionExpiryDate;
            // The current time and the expiry date are parsed with the same pattern. An expiry in
            // any other layout throws and falls into the catch, which keeps SKIP.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date currentDate = format.parse(currentDateString);
                Date startPeriodDate = format.parse(startPeriodString);
                // An expiry strictly before now gives 0; an expiry equal to now or later gives 1.
                if (startPeriodDate.compareTo(currentDate) < 0) {
                    expirymilliseconds = 0;
                } else {
                    expirymilliseconds = 1;
                }
            } catch (Exception ex) {
                expirymilliseconds = 1;
            }
        }
        if (expirymilliseconds==1) {
            builder.setNegativeButton("SKIP", new ExitDialogListener(Flashscreen.this));
        }
        AlertDialog alertDialog = builder.create();
        // At last show the dialog
        alertDialog.show();
    }

    final void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted.
        notificationManager.cancelAll();
    }

    private void sendUserOpened () {
        // Nothing is sent until a device id exists. Type 77 appears both inside the envelope body
        // and as the type argument, labelled USER_OPENED.
        if (AppContext.instance.coreManager.deviceId!=null ) {
            String messagetext = "<lkkast>" + "<mtype>" + 77 + "</mtype>" + "<deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid>" + "</lkkast>";
            AppContext.instance.coreManager.queueOutgoingMessage(messagetext,77,"USER_OPENED",true,"");
        }
    }

    public void setupLayout() {
        // The logo gets new params sized like the imlayout view, with 80px margins in portrait and
        // 250px in landscape. These are the same values onConfigurationChanged applies after a
        // rotation.
        int imgwidth= findViewById(R.id.imlayout).getLayoutParams().width;
        int imgheight= findViewById(R.id.imlayout).getLayoutParams().height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                imgwidth, imgheight);
        layoutParams.setMargins(80, 80, 80, 80);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.setMargins(250, 250, 250, 250);
        }
        findViewById(R.id.af_flashImg).setLayoutParams(layoutParams);
        flashImage.setImageResource(R.drawable.flashscreenlogo);
        flashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
    public void handleIntentUri(){
        // A path of /subscribe/<name> stores the second segment, and a first segment that contains
        // @ is stored whole in AppContext.instance.subscribeTarget. Other paths leave it
        // unchanged. A link with no path segments, or /subscribe with nothing after it, throws
        // inside the try and shows the no-URL toast.
        if (getIntent()!=null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                try {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    final List<String> pathSegments = uri.getPathSegments();
                    if (pathSegments.get(0).equals("subscribe"))
                        {
                            String targetuser = pathSegments.get(1);  //channel name
                            AppContext.instance.subscribeTarget = targetuser;    //handle deeplink subscribe
                        }
                    else if (pathSegments.get(0).contains("@"))
                        {
                            String targetuser = pathSegments.get(0); //user name
                            AppContext.instance.subscribeTarget = targetuser;    //handle deeplink subscribe
                        }

                } catch (final Exception ex) {
                    AppContext.instance.coreManager.showToast(getString(R.string.toast_nourl), Toast.LENGTH_LONG);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On RESULT_OK for request code 1972, a device with no id and registration status 0
            // goes through connectOrRetry. An already registered device runs the audit check and
            // closes the splash.
            case 1972:
                if (resultCode == RESULT_OK){
                    ViewUtils session = AppContext.instance.coreManager;
                    if (session.deviceId == null && session.deviceRegistrationStatus == 0) {
                        connectOrRetry();
                    } else {
                        AppContext.instance.coreManager.isAuditPending();
                        finish();
                    }
                }
                    break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the setupLayout margins after rotation: 250px for landscape and 80px for any
        // other orientation. Android calls this only when the activity handles the configuration
        // change itself instead of being recreated.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                 int imgwidth = findViewById(R.id.imlayout).getLayoutParams().width;
                int imgheight = findViewById(R.id.imlayout).getLayoutParams().height;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        imgwidth, imgheight);
                layoutParams.setMargins(250, 250, 250, 250);
                findViewById(R.id.af_flashImg).setLayoutParams(layoutParams);
                break;
            default:
                 imgwidth = findViewById(R.id.imlayout).getLayoutParams().width;
                 imgheight = findViewById(R.id.imlayout).getLayoutParams().height;
                layoutParams = new RelativeLayout.LayoutParams(
                        imgwidth, imgheight);
                layoutParams.setMargins(80, 80, 80, 80);
                findViewById(R.id.af_flashImg).setLayoutParams(layoutParams);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntentUri();
        setContentView(R.layout.activity_flashscreen);
        flashImage = (ImageView) findViewById(R.id.af_flashImg);
        // A screenshot setting of 1 marks the window FLAG_SECURE, which blocks screenshots of this
        // screen.
        if (AppSettings.screenshotDisabled == 1) {
            if (Build.VERSION.SDK_INT >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        Bundle extras = getIntent().getExtras();
        // When the extras carry a rawdata key, the whole bundle is passed to a
        // NotificationDataThread, which is started here.
        if ((extras != null) && extras.containsKey("rawdata")) {
            NotificationDataThread handler = new NotificationDataThread(this, extras);
            handler.start();

        }
        sendUserOpened();
        // If the string resource flashscreen_imgsrc_change is "1", the resized logo layout is
        // used. Any other value keeps the layout file's image and calls setOrientationLock with
        // true, which continueStartup later reverses.
        if (getResources().getString(R.string.flashscreen_imgsrc_change).equals("1")) {
            setupLayout();
        } else {
            startupRouter.setOrientationLock(this, true);
        }
        PermissionHelper preq = new PermissionHelper(this,"",101);
        // A true result from requestAllPermissions lets startup continue at once. Otherwise
        // continueStartup waits for onRequestPermissionsResult, which continues whatever the grant
        // results are.
        if(preq.requestAllPermissions()) {
            continueStartup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        continueStartup();
    }

    @Override
    public void onSuccess() {
        findViewById(R.id.progress).setVisibility(View.GONE);
        AppContext.instance.coreManager.loadSettingsFromDb();
        AppContext.instance.coreManager.startLimeKastService();
        new ContextHelper(this).saveScreenFlags();
        new ContextHelper(this).storeScreenCode("A");
        AppContext.instance.coreManager.isAuditPending();
        finish();
    }
    @Override
    public void onError(String message) {
        // Failure hides the spinner and shows the message in an indefinite Snackbar with a Retry
        // action.
        findViewById(R.id.progress).setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.af_flashImg), message, -2);
        snackbar.setAction("Retry", new FlashscreenSkipListener(this));
        snackbar.show();
    }

    private void storeSubscribeTarget(String targetid) {
        // Does nothing for a null or empty target, or while AppContext.instance is null. Otherwise
        // it starts the service if AppContextHolder has no instance, flags a startup request and
        // stores the bundle that parseEncrypted returns (with 0 as the second argument) as pending
        // extras.
        if ((targetid != null) && !targetid.isEmpty() && (AppContext.instance!=null)) {
            if(AppContextHolder.instance ==null) {
                AppContext.instance.coreManager.startLimeKastService();
            }
            AppContext.instance.startupRequested =true;
            Bundle data = ChatConnection.getInstance(AppContext.instance).parseEncrypted(targetid,0L);
            AppContext.instance.pendingExtras=data;
        }
    }
}
