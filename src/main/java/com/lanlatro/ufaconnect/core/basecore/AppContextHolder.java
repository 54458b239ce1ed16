/*
 * Base background service that keeps the chat connection alive and starts the app's other service.
 * onCreate records the static instance and, five seconds later, runs ServiceStartTask to start
 * LimeKastService unless serviceRunning is already set. onStartCommand sets that flag, meets the
 * Android O foreground rule, registers the connectivity and connection-lost receivers, restores
 * stored state and runs CoreInitTask on a new thread to connect. The static
 * XmppMessageService.connection is the shared link that needsReconnect, onDestroy and
 * onTaskRemoved inspect. onDestroy and onTaskRemoved undo the receiver registrations and clear
 * serviceRunning.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.ChatConnection;
import com.lanlatro.ufaconnect.core.LimeKastService;
import com.lanlatro.ufaconnect.core.MessageSender;

public abstract class AppContextHolder extends Service {
    /**
     * Set in onStartCommand and cleared on destroy or task removal; startKastService starts
     * nothing while it is true.
     */
    public static boolean serviceRunning;
    /**
     * Points at the live service between onCreate and onDestroy, null otherwise.
     */
    public static AppContextHolder instance;
    public ChatConnection coreInstance;
    /**
     * Created in onStartCommand, so it is null before the first start command; CoreInitTask treats
     * that null as permission to connect.
     */
    public MessageSender connectionMonitor;
    private BroadcastReceiver connectivityReceiver = new ConnectivityChangeReceiver(this);
    private BroadcastReceiver xmppLostReceiver = new XmppConnectionLostReceiver(this);

    public AppContextHolder() {
    }

    /**
     * Returns the channel id that NotificationCompat.Builder needs. On Android O and later it
     * creates a channel named after the app, and the platform allows an existing id to be created
     * again. Earlier versions get "", because channels do not exist there.
     */
    private String ensureNotificationChannel() {
        String channelId;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channelId = getString(R.string.config_appcode);
            CharSequence channelName = getString(R.string.config_appname);
            String channelDescription = getString(R.string.config_appname);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.setShowBadge(true);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            channelId = "";
        }

        return channelId;
    }

    /**
     * Starts the notifier only when GPS or network location is on and tracking is enabled in
     * stored settings. When both providers are off it asks coreManager to request location
     * instead, whatever the tracking setting.
     */
    public void checkLocationProviders() {
        LocationManager originator = (LocationManager) AppContext.instance.getSystemService(Context.LOCATION_SERVICE);

        if (
           originator.isProviderEnabled(LocationManager.GPS_PROVIDER) || originator.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
           )
        {
            if(new MessageSender(AppContext.instance).isLocationTrackingEnabled()) {
                AppContext.instance.startNotifier();
            }
        }
        else {
            AppContext.instance.coreManager.requestLocationIfDisabled();
        }
    }

    /**
     * Broadcasts the action named in the restart config string, for whatever receiver listens on
     * it.
     */
    public void requestRestart() {
        Intent broadcastIntent = new Intent(getResources().getString(R.string.config_restartsrvintent));
        sendBroadcast(broadcastIntent);
    }

    /**
     * On Android O a service launched with startForegroundService must call startForeground soon
     * afterwards. So a low-priority (-1) notification is posted under id 101 and removed at once
     * with stopForeground(true), leaving the service running without a lasting notification.
     */
    void startForegroundNotice() {
        String channelId = ensureNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setOngoing(false);
        builder.setPriority(-1);
        builder.setCategory("msg");
        startForeground(101, builder.build());
        stopForeground(true);
    }

    /**
     * Returns true when it had to start a reconnect, either because no connection object exists
     * yet or because the connection has dropped. The reconnect runs asynchronously, so the
     * connection is not ready when this returns.
     */
    public boolean needsReconnect() {
        if (XmppMessageService.connection == null) {
            reconnectAsync();
            return true;
        }

        if (!XmppMessageService.connection.isConnected()) {
            //Disconnected from the server
            reconnectAsync();
            return true;
        }

        return false;
    }

    /**
     * Connecting does network work, so it runs on a fresh thread instead of the service's main
     * thread.
     */
    public void reconnectAsync() {
        Thread initThread = new Thread(new CoreInitTask(this));
        initThread.start();
    }

    void startKastService() {
        if (!serviceRunning) {
            Intent startIntent = new Intent(getApplicationContext(), LimeKastService.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            } else {
                startService(startIntent);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();

        Handler sHandler;
        sHandler = new Handler();
        // Delayed by five seconds on the main looper; startKastService then checks serviceRunning,
        // which onStartCommand may have set in the meantime.
        sHandler.postDelayed(new ServiceStartTask(this), 5000);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
        instance = null;

        if (XmppMessageService.connection != null && XmppMessageService.connection.isConnected())
            XmppMessageService.connection.disconnect();

        // unregisterReceiver throws for a receiver that was never registered, for example when
        // onStartCommand never ran, and the empty catch lets teardown continue.
        try {
            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(xmppLostReceiver);
        } catch (Exception ex) {}

        serviceRunning = false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Set before any other setup, so a pending ServiceStartTask sees the service as running.
        serviceRunning = true;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundNotice();
        }

        connectionMonitor = new MessageSender(getApplicationContext());

        // Routes network-change broadcasts to connectivityReceiver.
        IntentFilter xmppIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, xmppIntentFilter);

        IntentFilter xmppLostFilter = new IntentFilter("onXmppConnectionLost");
        registerReceiver(xmppLostReceiver, xmppLostFilter);

        // Runs before reconnectAsync, so the stored service state is in place when the connection
        // thread starts.
        new MessageSender(this).updateServiceStatus(2);
        new MessageSender(this).initServiceState();
        new MessageSender(this).restoreServiceState();

        reconnectAsync();

        checkLocationProviders();
        new MessageSender(this).syncServiceState();
        // START_STICKY asks Android to recreate the service after it is killed and to call
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only a logged-in connection is torn down here. In every case a restart broadcast follows
        // once the app's task is removed.
        if (XmppMessageService.connection != null && connectionMonitor.isLoggedIn()) {
            XmppMessageService.connection.disconnect();
            try {
                unregisterReceiver(connectivityReceiver);
                unregisterReceiver(xmppLostReceiver);
            } catch (Exception ex) {}

            serviceRunning = false;
        }

        requestRestart();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
