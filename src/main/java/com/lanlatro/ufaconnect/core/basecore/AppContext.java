/*
 * Acts as the process-wide application object. onCreate registers it for the lifecycle callbacks
 * of every activity, stores it in the static instance, opens the shared preferences, builds the
 * DataStore and loads settings, then installs a crash handler. It also posts AlarmSchedulerTask to
 * set or cancel the repeating service alarm. Much state is static, such as registrations and the
 * screen and busy flags, and other classes reach the app through instance, so instance must be set
 * before anything reads it. Each resumed activity queues a ConnectionCheckTask. Plain broadcast
 * and receiver calls are routed through LocalBroadcastManager, while the *Local helpers with
 * isLocal false reach the framework versions.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.activities.PendingActivity;
import com.lanlatro.ufaconnect.activities.ReaderViewActivity;
import com.lanlatro.ufaconnect.activities.SubscriberListActivity;
import com.lanlatro.ufaconnect.core.CoreSettings;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.receivers.SpecialSearchManager;
import com.lanlatro.ufaconnect.receivers.TextSearchManager;
import com.lanlatro.ufaconnect.utils.FormDownloader;
import com.lanlatro.ufaconnect.utils.LocationTracker;
import com.lanlatro.ufaconnect.utils.ServiceAlarmStarter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import app.download.DownloadManager;
import app.feed.KeyValue;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Abstract, so the running application class is a concrete subclass; onCreate registers this
 * object for its own activity lifecycle callbacks.
 */
public abstract class AppContext extends Application implements Application.ActivityLifecycleCallbacks {
    public static final String logTag = LKApp.class.getSimpleName();
    public static String currentScreen = "";
    /**
     * Assigned in onCreate before initCore runs; tasks such as ConnectionCheckTask and
     * CrashReporter reach the app through it, so it is null until onCreate starts.
     */
    public static AppContext instance = null;
    public static long lastActivityTime = 0L;
    public static boolean isVisible = false;
    public static boolean started = false;
    public static SpecialSearchManager networkReceiver = null;
    public static TextSearchManager alarmReceiver = null;
    public static long lastPingTime = 0L;
    public static String sharedPrefName = "LKSharedPref";
    /**
     * Opened in onCreate from sharedPrefName in private mode; null before that.
     */
    public static SharedPreferences prefs;
    /**
     * Holds the device id followed by a millisecond clock reading while the notifier runs;
     * resetSession empties it.
     */
    public String sessionId = "";
    public long sessionStartTime = 0L;
    public int launchCount = 0;
    public boolean networkAvailable = false;
    public boolean inBackground = false;
    public boolean loggedIn = false;
    public LocationTracker notifier;
    public Bundle pendingExtras = null;
    public String pendingRequestId;
    public DataStore coreManager;
    // Set by the launcher from a deep link; the pending subscribe request waits in pendingExtras.
    public String subscribeTarget = "";
    public boolean startupRequested = false;
    // Set when the app was opened from a notification; routing reads the notification's extras.
    public boolean openedFromNotification = false;
    public Bundle notificationExtras = null;
    public int newKastFlag = 0;
    public int unreadBadge = 0;
    public boolean isPaymentScreenVisible = false;
    // A one-off location fix was requested and its result is still awaited.
    public boolean locationPending = false;
    // Chat thread and kast on screen; notifications for them are not shown.
    public static String activeChatThreadId = "";
    public static long activeKastId = 0L;
    public static boolean registering = false;
    public static boolean subscribing = false;
    public static long busyChannelId = 0L;
    public static boolean kastInProgress = false;
    public static long pendingKastId = 0L;
    public static boolean uploadInProgress = false;
    public static long uploadTimestamp = 0L;
    /**
     * Process-wide keyed values; addRegistration keeps at most one entry per key, and every lookup
     * is a linear scan.
     */
    public static ArrayList<KeyValue> registrations = new ArrayList<KeyValue>();
    /**
     * The handler in place before installCrashHandler; CrashReporter passes each crash on to it
     * after logging.
     */
    Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * A null argument matches nothing, since equals(null) is false.
     */
    public static boolean containsRegistration(String key) {
        for (KeyValue item : registrations)
            if (item.key.equals(key)) {
                return true;
            }
        return false;
    }

    /**
     * The first item stored for a key wins: adding (a,1) and then (a,2) leaves the value 1, and
     * the second item is dropped rather than replacing it.
     */
    public static void addRegistration(KeyValue item) {
        // Add if not duplicate
        for (KeyValue KeyValue : registrations)
            if (KeyValue.key.equals(item.key))
                return;
        registrations.add(item);
    }

    /**
     * Removes only the first entry with the key, by index; returning straight after the removal
     * keeps the loop from going on over the changed list.
     */
    public static void removeRegistration(String key) {
        int found = 0;
        for (KeyValue item : registrations) {
            if (item.key.equals(key)) {
                registrations.remove(found);
                return;
            }
            found++;
        }
    }

    /**
     * Returns null both for an absent key and for a stored null value; containsRegistration tells
     * the two apart.
     */
    public static Object getRegistrationValue(String key) {
        for (KeyValue KeyValue : registrations)
            if (KeyValue.key.equals(key))
                return KeyValue.value;
        return null;
    }

    /**
     * Needs instance already set, because the settings load reads resources through it.
     */
    public void initCore(){
        coreManager = new DataStore(this);
        coreManager.loadSettingsFromDb();
        new CoreSettings().load(instance.getResources());
    }

    private void  installCrashHandler() {
        // Must be read before the new handler replaces it, or the previous handler would be lost
        // to CrashReporter.
        defaultExceptionHandler= Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
    }

    public void resetSession() {
        sessionId = "";
        sessionStartTime = 0;
    }

    /**
     * Request code 0 and flags 0 give the same PendingIntent for ServiceAlarmStarter on every
     * call, so cancel matches the alarm set earlier and a repeat call replaces it rather than
     * adding another.
     */
    final void scheduleAlarm() {
        long interval;
        interval = 300000; //5 mins
        Intent serviceIntent;
        Context context;
        context = getApplicationContext();
        serviceIntent = new Intent(context, ServiceAlarmStarter.class);
        PendingIntent serviceRunnerIntent;
        serviceRunnerIntent = PendingIntent.getService(context, 0,
                serviceIntent, 0);
        AlarmManager alm;
        alm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Only the resource value "1" starts the alarm, first firing now and then once per
        // interval; any other value cancels it.
        if (getString(R.string.service_alarm_required).equals("1")) {
            alm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
                    .getTimeInMillis(), interval, serviceRunnerIntent);
        } else {
            alm.cancel(serviceRunnerIntent);
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK starts PendingActivity in a fresh task and removes the existing
     * screens, so only the block screen remains; the extra true marks the multiple-device case.
     */
    @SuppressLint("WrongConstant")
    public void showMultipleDeviceBlock() {
        Intent i = new Intent(instance.getApplicationContext(), PendingActivity.class);
        i.putExtra("isMultipleDeviceBlock", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        instance.startActivity(i);
    }

    /**
     * Same as showMultipleDeviceBlock, but the extra is false.
     */
    @SuppressLint("WrongConstant")
    public void showDeviceBlock() {
        Intent i = new Intent(instance.getApplicationContext(), PendingActivity.class);
        i.putExtra("isMultipleDeviceBlock", false);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        instance.startActivity(i);
    }


    /**
     * Cancels only the notifications posted with ids 1 and 2; any others stay.
     */
    public void cancelNotifications() {
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
        manager.cancel(2);
    }

    // The chat screen has closed: its thread's messages notify again.
    public void markChatLeft() {
        activeChatThreadId = "";
    }

    /**
     * Does nothing while a tracker exists. Otherwise it creates a session id if none is set, and
     * only then configures and connects the tracker.
     */
    public void startNotifier() {
        if (this.notifier == null) {
            if (this.sessionId == null || this.sessionId.isEmpty()) {
                newSession();
            }

            this.notifier = new LocationTracker(this);
            this.notifier.configure(100, AppSettings.locUpdateFrequency);
            this.notifier.connect();
        }
    }

    /**
     * The session is cleared only when a tracker was running; the next startNotifier then creates
     * a fresh session.
     */
    public void stopNotifier() {
        if (notifier != null) {
            notifier.disconnect();
            notifier = null;

            resetSession();
        }
    }

    /**
     * Requires coreManager to be loaded. The device id "abc" with a clock reading of 12345 ms
     * gives "abc12345".
     */
    public void newSession() {
        sessionId = coreManager.deviceId;
        sessionId += String.valueOf(System.currentTimeMillis());
        sessionStartTime = System.currentTimeMillis();
    }

    /**
     * Sets the launcher badge to the unread count, or removes it when the count is zero; any
     * exception while counting or badging is swallowed.
     */
    public void updateBadgeCount() {
        try {
            MessageSender repository = new MessageSender(this);
            int count = repository.getUnreadCount();
            if (count > 0) {
                ShortcutBadger.applyCount(this, count);
            } else {
                ShortcutBadger.removeCount(this);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Every resume posts a new check on the main looper ten seconds later; earlier checks are not
     * cancelled, so quick screen changes queue several.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Handler h = new Handler(instance.getMainLooper());
        h.postDelayed(new ConnectionCheckTask(this), 10000L);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    public boolean isPlayServicesAvailable(Context context) {
        return isPlayServicesAvailable(context, false);
    }

    /**
     * Only SUCCESS counts as usable. For any other result, and with showErrors set, the Play
     * services error text is shown as a short toast through coreManager.
     */
    public boolean isPlayServicesAvailable(Context context, boolean showErrors) {
        boolean usable = false;
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int Result = api.isGooglePlayServicesAvailable(context);
        if (Result == ConnectionResult.SUCCESS) {
            usable = true;
        } else {
            if (showErrors) {
                String msg = api.getErrorString(Result);
                instance.coreManager.showToast(msg, Toast.LENGTH_SHORT);
            }
            usable = false;
        }

        return usable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Iconify.with(new FontAwesomeModule())
                .with(new MaterialCommunityModule())
                .with(new MaterialModule());

        // The returned flag is not used.
        ShortcutBadger.isBadgeCounterSupported(this);
        started = false;
        // Must precede initCore, which reads resources through instance.
        instance = this;
        prefs = getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);

        initCore();
        DownloadManager.ensureInstance();
        // Downloads the form client only when it is not stored offline and a version is known; an
        // empty version skips the download.
        if (!instance.coreManager.jsAvailableOffline && !instance.coreManager.jsMobileClintVersion.isEmpty()) {
            new FormDownloader(instance, instance.coreManager.jsClintUrl, instance.coreManager.jsMobileClintVersion);
        }

        // Installed after core setup, so a crash during initCore reaches only the previous
        // handler.
        installCrashHandler();

        // new Handler() binds to the main looper here, because Application.onCreate runs on the
        // main thread.
        Handler h = new Handler();
        h.postDelayed(new AlarmSchedulerTask(this), 1500L);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * With isLocal true the call goes to the overridden sendBroadcast and stays in-process through
     * LocalBroadcastManager; with false it uses the framework version, a system-wide broadcast.
     */
    public void broadcast(Intent intent, boolean isLocal) {
        if (isLocal)
            sendBroadcast(intent);
        else
            super.sendBroadcast(intent);
    }

    /**
     * Returns null in both branches, so a sticky intent from the framework registration is never
     * passed back.
     */
    public Intent registerReceiverLocal(BroadcastReceiver receiver, IntentFilter filter, boolean isLocal)
{
    if (isLocal)
        registerReceiver(receiver, filter);
    else
        super.registerReceiver(receiver, filter);

    return null;
}


    public void unregisterReceiverLocal(BroadcastReceiver receiver, boolean isLocal) {
        if (isLocal)
            unregisterReceiver(receiver);
        else
            super.unregisterReceiver(receiver);
    }

    /**
     * Ordinary register, send and unregister calls on the application go to LocalBroadcastManager,
     * so receivers registered this way only see local broadcasts.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        return null;
    }

    @Override
    public void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(instance).sendBroadcast(intent);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Scales by the horizontal physical dpi over 160 and rounds; for example, 10 dp at 320 xdpi
     * gives 10 × 2 = 20 px.
     */
    public int toPixels(int dimensionDp) {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float fpixels = dimensionDp * (metrics.xdpi / 160F);
        int pixels = (int) (Math.round(fpixels));
        return pixels;
    }

    /**
     * Clears the web session data, drops the app database, then deletes the cache and files
     * directories along with their contents, because deleteRecursively also removes its argument.
     */
    public void clearCache() {
        coreManager.clearWebSessionData();
        deleteDatabase(AppDatabase.databaseName);
        File cacheDir = getCacheDir();
        deleteRecursively(cacheDir);
        File filesDir = getFilesDir();
        deleteRecursively(filesDir);
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; the results
     * of delete are ignored.
     */
    public void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }


    /**
     * Expects "kastId-channelId" with both parts numeric. For example, "12-7" gives local ids 12
     * and 7, which are mapped to server ids before opening. A zero in either part does nothing,
     * and a missing dash or a non-number throws.
     */
    public void openSubscriberFromId(String id) {

        long kastId = Long.parseLong(id.split("-")[0]);
        long channdleId = Long.parseLong(id.split("-")[1]);

        if (kastId != 0 && channdleId != 0) {
            long serverKastId = new MessageSender(instance).getServerKastId(kastId);
            long serverChannelId = new MessageSender(instance).getServerChannelId(channdleId);

            openKast(serverKastId, serverChannelId);
        }
    }

    /**
     * NEW_TASK is required because the activity is started from the application context rather
     * than from an activity.
     */
    public void openKast(long serverKastID, long serverChannelID) {
        Intent chanelKastSearchIntent = new Intent(instance.getApplicationContext(), KastActivity.class);
        chanelKastSearchIntent.putExtra("requestFrom", "AutoSubmitForm");
        chanelKastSearchIntent.putExtra("kastID", serverKastID);
        chanelKastSearchIntent.putExtra("channelID", serverChannelID);
        chanelKastSearchIntent.putExtra("chanel_kast_search", "");
        chanelKastSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(chanelKastSearchIntent);
    }

    public void openReader(Context context, String url) {
        Intent intent = new Intent(context, ReaderViewActivity.class);
        intent.putExtra("mediaurl", url);
        context.startActivity(intent);
    }

    // A payment finished while its screen was closed: the receipt is shown as a message.
    public void showPaymentReceipt(Bundle transaction) {
        // Missing fields become empty text, and duration 1 is Toast.LENGTH_LONG. TransactionID
        // "T1", Amount "5" and Currency "USD" show "Payment T1: 5 USD".
        coreManager.showToast("Payment " + transaction.getString("TransactionID", "") + ": "
                + transaction.getString("Amount", "") + " " + transaction.getString("Currency", ""), 1);
    }

    public void openSubscriberList(Context context, long channelServerID, long kastServerID, boolean showLocation) {
        // The intent is built on the application but started through the caller's context.
        Intent i = new Intent(this, SubscriberListActivity.class);
        i.putExtra("serverChannelID", channelServerID);
        i.putExtra("serverKastID", kastServerID);
        i.putExtra("showlocation", showLocation);
        context.startActivity(i);
    }

    /**
     * Replaces each control character except line feed and carriage return (tab included), plus
     * DEL and any CDATA start or end marker, with one space. For example, "a]]>b" becomes "a b",
     * so the text can sit inside a CDATA section without ending it early.
     */
    public String sanitizeXml(String content) {
        // remove any illegal XML characters
        content = content.replaceAll("[\\x00-\\x09\\x0B\\x0C\\x0E-\\x1F\\x7F]", " ");
        content = content.replaceAll("<!\\[CDATA\\[", " ");
        content = content.replaceAll("]]>", " ");

        return content;
    }

}
