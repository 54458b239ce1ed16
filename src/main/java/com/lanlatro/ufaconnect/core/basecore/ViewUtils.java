/*
 * Keeps one device's app settings in memory, registers the device with the server, builds and
 * queues XML acknowledgements for delivery over XMPP, and bundles UI styling and date, size and
 * network helpers. Registration runs registerApp, then ServerRequest, then onResponse, then
 * saveChannelFromJson, which writes the LK_Settings row. loadSettingsFromDb copies that row back
 * into the public fields. queueOutgoingMessage and sendReceiptForType then use deviceId, the ack
 * user ids and xmppServerDomain, so settings must be loaded before acknowledgements are sent.
 * State is shared through instance fields, the static handler, AppContext.instance.coreManager and
 * the static fields of AppSettings.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.CoreSettings;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.LimeKastService;

import app.feed.ItemState;
import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base that also acts as the ImageUploadCallback for its own registration request, so
 * server replies arrive in onResponse and onError. Most fields stay at their defaults until
 * loadSettingsFromDb finds a stored settings row.
 */
public abstract class ViewUtils implements ImageUploadCallback
{
    /**
     * Told how registration ended: onSuccess after the server reply has been saved, onError with
     * text that can be shown to the user.
     */
    public interface RegistrationListener
    {
        void onSuccess();
        void onError(String msg);
    }

    public interface MessageStatusListener
    {
        void onStatusChanged(String uid, int status, String chatType, String extra);
    }

    /**
     * Static, so all instances share it. It is created on the main looper by the first successful
     * direct send in queueOutgoingMessage and is never reset in this class, so only that first
     * send posts the delayed HandlerTimeoutRunnable.
     */
    static Handler handler;

    Context context;

    public String appCode;
    public String appName;
    /**
     * Fixed in the constructor and sent as appversion in both the heartbeat XML and the
     * registration request.
     */
    private String appVersion;
    public String xmppUserId = "";
    public String xmppPwd = "";
    public String xmppServer;
    public int isMobileNoVerified = 0;
    public String mobileNo = "";
    /**
     * These three flags default to 1 and are overwritten from the settings row.
     * queueOutgoingMessage drops messages when sendMessages is 0, but it checks the copy held by
     * AppContext.instance.coreManager, not this instance.
     */
    public int receiveMessages = 1;
    public int sendMessages = 1;
    public int accessWebservices = 1;

    public int isIntroEscaped=0;

    /**
     * Set to true by registerApp. Nothing in this class sets it back to false.
     */
    public boolean registering = false;

    public String deviceId;
    public String deviceKey;
    /**
     * Parsed from the AckMsgJson column. Keys are ack type numbers written as strings, and values
     * are user names that queueOutgoingMessage joins with "@" and xmppServerDomain. When it is
     * null, every ack goes to xmppSystemAckUser.
     */
    public JSONObject ackMsgJson;
    public String userEmail;
    public long userAppRole;
    public boolean isMobileVerificationMandatory = false;
    public boolean isEmailVerificationMandatory = false;
    public boolean isLocationVerificationMandatory = false;
    public boolean isEmailVerified = false;
    public int deviceRegistrationStatus = 0;
    public String deviceRegStatusMsg = "";
    public boolean hasAppRoles = false;

    public String jsClintUrl="";
    public String jsMobileClintVersion = "0";
    public boolean  jsAvailableOffline=false;

    /**
     * Rebuilt from the profile cursor on every loadSettingsFromDb call. isAudienceMatch reads its
     * countryCode through AppContext.instance.coreManager.
     */
    public ItemState settingsCache = null;

    public String profilePhotoUrl;
    public String profilePhotoUrlUpload;
    public String profilePhotoMPath; //Local path of the profile photo

    public String locationLat;
    public String locationLong;
    public String locationUpdatedOn;
    public int isLocationVerified;

    public String urlSearch;
    public String urlPollSubmit;
    public String urlLocationUpdate;
    public String urlSpecialChannel;

    private String xmppSystemAckUser; //Default XMPP recipient of outgoing acks
    public String xmppServerDomain;
    public int xmppServerPort;
    /**
     * These four fields and the delivery ack user are filled from the registration reply keys
     * deliveryack, readack, callbackack, urlack and locationack, and loaded back here.
     */
    private String xmppDeliveryAckUserId;
    private String xmppReadAckUserId;
    private String xmppCallBackAckUserId;
    private String xmppLocationClickAckUserId;
    private String xmppSourceClickAckUserId;

    public long systemChannelId;
    public String webUserId;
    public String webPwd;

    /**
     * Stored by registerApp and used by onResponse and onError. onResponse checks it for null, but
     * onError calls it directly.
     */
    protected RegistrationListener listener = null;

    /**
     * getDisplayName uses this first when nameFormat is 0 and it is not blank. setAppUserName
     * changes only this in-memory copy.
     */
    private String appUserName = "";
    /**
     * Built on the first requestLocationSettings call and kept, so the location settings check
     * runs at most once per instance.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Compared with the installed versionCode in isUpgradeRequired. It stays 0 when no settings
     * row exists, and then no upgrade is ever reported.
     */
    public int minAppVersion;
    public String minAppVersionExpiryDate;
    public String urlAppUpgrade;
    public int appUpdateType;
    public String appUpdateInfo;
    public String deviceBlockInfo;
    public String firstName;
    public String lastName;
    public int appAuthMethod = 0;
    public String appAuthDetails = "";
    public String appAuthExpTime = "";
    public int smsMethod = 1;

    public int isScreenshotDisabled = 0;
    public int awsBucketType = 0;

    public int showChatType;
    public int galleryIsList;
    public boolean isAppMuted = false;
    public boolean isNotificationEnabled = true;
    public int channelSearchMethod;
    // Server-side id of this device's user, stored as ServerDeviceID at registration.
    public long userId;
    public boolean fromPending = false;
    public boolean formUpdated = false;

    /**
     * Reads fixed configuration from string resources. The three numeric resources go through
     * Integer.parseInt, so a non-numeric value throws NumberFormatException and construction
     * fails.
     */
    public ViewUtils(Context con)
    {
        context = con;
        appCode = context.getResources().getString(R.string.config_appcode);
        appName = context.getResources().getString(R.string.config_appname);
        appVersion = "4.8";
        channelSearchMethod = Integer.parseInt(context.getResources().getString(R.string.config_channelsearchmethod));
        showChatType = Integer.parseInt(context.getResources().getString(R.string.show_chat_type));
        galleryIsList = Integer.parseInt(context.getResources().getString(R.string.config_gallery_is_list));
    }

    /**
     * Builds an id as the random number, then the current millisecond time, then the same random
     * number again. For example, with random 4321 and time 1234567890123 it returns
     * "432112345678901234321". Two calls in the same millisecond give the same id if they draw the
     * same random number.
     */
    public static String createUniqueId()
    {
        // Math.random() * 9999 + 1000 lies in [1000, 10999), so after floor the prefix and suffix
        // are 4 or 5 digits, from 1000 to 10998.
        double m = Math.floor(Math.random() * 9999 + 1000);
        long new_nanos = System.currentTimeMillis();
        StringBuilder uid = new StringBuilder();
        uid.append(Long.toString(Math.round(m)));
        uid.append(Long.toString(new_nanos));
        uid.append(Long.toString(Math.round(m)));
        return uid.toString();
    }

    // Request location services from Google API.
    private void requestLocationSettings(){
        // The null check makes this a one-time setup, and later calls do nothing even if location
        // is still off. The connection and failure callbacks receive this instance.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new ConnectionCallbacksListener(this))
                    .addOnConnectionFailedListener(new ConnectionFailureListener(this)).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // The request asks for updates every 30 000 ms and accepts them as often as every 5
            // 000 ms, at balanced power accuracy. The settings check compares these needs with the
            // device's current location settings.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            builder.setAlwaysShow(true); //this is the key ingredient

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new LocationSettingsCallback(this));
        }
    }

    /**
     * Copies the single LK_Settings row into the fields, rebuilds settingsCache from the profile
     * table, then starts background sync when Play services are present. Calling it again
     * refreshes everything and starts another sync thread, so callers such as checkAppStatus
     * should expect that side effect.
     */
    public void loadSettingsFromDb() {
        AppDatabase dbHelper = new MessageSender(context);
        Cursor cursor = dbHelper.getSettings();

        // With no settings row, as before registration, every field keeps its current value and
        // only the profile cache and sync below still run.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing, so a
            // schema without any of these columns makes the whole load fail.
            deviceId = cursor.getString(cursor.getColumnIndexOrThrow("DeviceID"));
            deviceKey = cursor.getString(cursor.getColumnIndexOrThrow("DeviceKey"));
            userId = cursor.getLong(cursor.getColumnIndex("ServerDeviceID"));
            isMobileNoVerified = cursor.getInt(cursor.getColumnIndexOrThrow("IsMobileNoVerified"));
            mobileNo = cursor.getString(cursor.getColumnIndexOrThrow("MobileNo"));

            appUserName = cursor.getString(cursor.getColumnIndexOrThrow("AppUserName"));

            locationLat = cursor.getString(cursor.getColumnIndexOrThrow("LocationLat"));
            locationLong = cursor.getString(cursor.getColumnIndexOrThrow("LocationLong"));

            xmppUserId = cursor.getString(cursor.getColumnIndexOrThrow("XmppUserID"));
            xmppPwd = cursor.getString(cursor.getColumnIndexOrThrow("XmppPWD"));
            xmppServer = cursor.getString(cursor.getColumnIndexOrThrow("XmppServer"));
            urlSearch = cursor.getString(cursor.getColumnIndexOrThrow("URLSearch"));
            urlPollSubmit = cursor.getString(cursor.getColumnIndexOrThrow("URLPollSubmit"));
            urlLocationUpdate = cursor.getString(cursor.getColumnIndexOrThrow("URLLocationUpdate"));
            systemChannelId = cursor.getLong(cursor.getColumnIndexOrThrow("SystemChannelID"));

            isLocationVerified = cursor.getInt(cursor.getColumnIndexOrThrow("IsLocationVerified"));
            locationUpdatedOn = cursor.getString(cursor.getColumnIndexOrThrow("LocationUpdatedOn"));

            xmppServerDomain = cursor.getString(cursor.getColumnIndexOrThrow("XmppServerDomain"));
            xmppServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("XmppServerPort"));

            xmppDeliveryAckUserId = cursor.getString(cursor.getColumnIndexOrThrow("XmppDeliveryAckUserID"));
            xmppReadAckUserId = cursor.getString(cursor.getColumnIndexOrThrow("XmppReadAckUserID"));
            xmppCallBackAckUserId = cursor.getString(cursor.getColumnIndexOrThrow("XmppCallBackAckUserID"));
            xmppLocationClickAckUserId = cursor.getString(cursor.getColumnIndexOrThrow("XmppLocationClickAckUserID"));
            xmppSourceClickAckUserId = cursor.getString(cursor.getColumnIndexOrThrow("XmppSourceClickAckUserID"));

            urlSpecialChannel = cursor.getString(cursor.getColumnIndexOrThrow("URLSpecialChannel"));
            webUserId = cursor.getString(cursor.getColumnIndexOrThrow("WebUserID"));
            webPwd = cursor.getString(cursor.getColumnIndexOrThrow("WebPwd"));
            xmppSystemAckUser = cursor.getString(cursor.getColumnIndexOrThrow("xmppSystemAckUser"));

            minAppVersion = cursor.getInt(cursor.getColumnIndexOrThrow("MinAppversion"));
            minAppVersionExpiryDate = cursor.getString(cursor.getColumnIndexOrThrow("MinAppversionExperiryDate"));
            urlAppUpgrade = cursor.getString(cursor.getColumnIndexOrThrow("URLAppUpgrade"));
            appUpdateType = cursor.getInt(cursor.getColumnIndexOrThrow("AppUpdateType"));
            appUpdateInfo = cursor.getString(cursor.getColumnIndexOrThrow("AppUpdateInfo"));

            receiveMessages = cursor.getInt(cursor.getColumnIndexOrThrow("ReceiveMessages"));
            sendMessages = cursor.getInt(cursor.getColumnIndexOrThrow("SendMessages"));
            accessWebservices = cursor.getInt(cursor.getColumnIndexOrThrow("AccessWebservices"));
            deviceBlockInfo = cursor.getString(cursor.getColumnIndexOrThrow("DeviceBlockInfo"));

            isIntroEscaped = cursor.getInt(cursor.getColumnIndexOrThrow("IsIntroEscaped"));

            profilePhotoMPath = cursor.getString(cursor.getColumnIndexOrThrow("ProfilePhotoMPath"));
            profilePhotoUrl = cursor.getString(cursor.getColumnIndexOrThrow("ProfilePhotoURL"));
            profilePhotoUrlUpload = cursor.getString(cursor.getColumnIndexOrThrow("ProfilePhotoURLUpload"));

            // Integer columns become booleans only when they equal 1. Any other stored value, 0
            // included, reads as false.
            isEmailVerificationMandatory = (cursor.getInt(cursor.getColumnIndex("isEmailVerificationMandatory")) == 1) ? true : false;
            isLocationVerificationMandatory = (cursor.getInt(cursor.getColumnIndex("isLocationVerificationMandatory")) == 1) ? true : false;
            isMobileVerificationMandatory = (cursor.getInt(cursor.getColumnIndex("isMobileVerificationMandatory")) == 1) ? true : false;
            isEmailVerified = (cursor.getInt(cursor.getColumnIndex("isEmailVerified")) == 1) ? true : false;
            userEmail = cursor.getString(cursor.getColumnIndex("UserEmail"));
            userAppRole = cursor.getLong(cursor.getColumnIndex("UserAppRole"));
            deviceRegistrationStatus = cursor.getInt(cursor.getColumnIndex("DeviceRegistrationStatus"));
            deviceRegStatusMsg = cursor.getString(cursor.getColumnIndex("DeviceRegStatusMsg"));
            hasAppRoles = (cursor.getInt(cursor.getColumnIndex("HasAppRoles")) == 1) ? true : false;

            jsClintUrl = cursor.getString(cursor.getColumnIndexOrThrow("JSClintUrl"));
            jsMobileClintVersion = cursor.getString(cursor.getColumnIndexOrThrow("JsMobileClintVersion"));
            jsAvailableOffline = (cursor.getInt(cursor.getColumnIndexOrThrow("JSAvailableOffline")) == 1) ? true : false;

            firstName = cursor.getString(cursor.getColumnIndexOrThrow("FirstName"));
            lastName = cursor.getString(cursor.getColumnIndexOrThrow("LastName"));

            isAppMuted = (cursor.getInt(cursor.getColumnIndexOrThrow("IsAppMuted"))==1) ? true:false;
            isNotificationEnabled = (cursor.getInt(cursor.getColumnIndexOrThrow("IsNotificationEnabled"))==1) ? true:false;

            appAuthMethod = cursor.getInt(cursor.getColumnIndexOrThrow("AppAuthMethod"));
            appAuthDetails = cursor.getString(cursor.getColumnIndexOrThrow("AppAuthDetails"));
            appAuthExpTime = cursor.getString(cursor.getColumnIndexOrThrow("AppAuthExpTime"));
            smsMethod = cursor.getInt(cursor.getColumnIndexOrThrow("SmsMethod"));
            isScreenshotDisabled = cursor.getInt(cursor.getColumnIndexOrThrow("isScreenshotDisabled"));
            awsBucketType = cursor.getInt(cursor.getColumnIndexOrThrow("AWSBucketType"));

            // If AckMsgJson is not valid JSON, the exception is ignored and ackMsgJson keeps its
            // previous value, null by default, which sends every ack to xmppSystemAckUser.
            try {
                ackMsgJson = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("AckMsgJson")));
            } catch (JSONException e){}

            if(jsMobileClintVersion.isEmpty()) //Unknown js version is sent as 0 (zero)
                jsMobileClintVersion = "0";
        }

        cursor.close();

        // Each call replaces the cache with a new ItemState, so references to the old one held
        // elsewhere stop receiving updates.
        settingsCache = new ItemState();
        Cursor cur = dbHelper.getProfileCursor();
        settingsCache.loadFromCursor(cur);
        cur.close();

        // Sync starts only when Play services are available, because startBackgroundSync runs
        // TokenFetchTask on its own thread.
        if(AppContext.instance.isPlayServicesAvailable(AppContext.instance)) {
            startBackgroundSync();
        }
    }

    /**
     * Returns true when a network is connected. Otherwise it shows the no-network toast and
     * returns false, so callers can simply return on false.
     */
    public boolean ensureNetwork()
    {
        if(!isNetworkConnected())
        {
            showToast(context.getString(R.string.toast_nonw), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when both the GPS and network providers are off; then it has also started
     * the location settings check. When either provider is on it returns false and does nothing.
     */
    public boolean requestLocationIfDisabled() {
        LocationManager locationManager = (LocationManager)AppContext.instance.getSystemService( Context.LOCATION_SERVICE );
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(!gpsEnabled && !networkEnabled) {
            // notify user
            requestLocationSettings();
            return true;
        }

        return false;
    }

    /**
     * Builds the message type 8 heartbeat with OS, maker, model, app and database versions and the
     * current UTC time, with the caller's uid placed in the date element. Values are added without
     * escaping, and escaping is left to queueOutgoingMessage.
     */
    public String buildHeartbeatXml(String uid) {
        String xml = "";
        try {
            xml = "<lkkast><mtype>8</mtype><deviceid>" + deviceId + "</deviceid><devicetype>3</devicetype>" +
                    "<osversion>" + System.getProperty("os.name") + "-" + System.getProperty("os.version") + "</osversion>" +
                    "<devicemake>" + Build.MANUFACTURER + "</devicemake>" +
                    "<devicemodel>" + Build.MODEL + "</devicemodel>" +
                    "<appversion>" + appVersion + "</appversion>" +
                    "<dbversion>" + AppDatabase.dbVersion + "</dbversion><lastseen>" + getCurrentUtcTime() +
                    "</lastseen><date>" + uid + "</date><appcode>" + appCode + "</appcode><appname>" + appName + "</appname></lkkast>";
        } catch(Exception ex) {
            // If building the full form throws, the same message is built with devicetype,
            // osversion, devicemake and devicemodel left empty, so a heartbeat is still produced.
            xml = "<lkkast><mtype>8</mtype><deviceid>" + deviceId + "</deviceid><devicetype></devicetype>"+
                    "<osversion></osversion>" +
                    "<devicemake></devicemake>" +
                    "<devicemodel></devicemodel>" +
                    "<appversion>" + appVersion + "</appversion>" +
                    "<dbversion>" + AppDatabase.dbVersion + "</dbversion><lastseen>" + getCurrentUtcTime() + "</lastseen><date>" + uid + "</date>"+
                    "<appcode>" + appCode + "</appcode><appname>" + appName + "</appname></lkkast>";
        }

        return xml;
    }

    /**
     * Sends a new push token as a message type 10 ack only when it is non-empty and differs from
     * the one stored locally. After queueing, it stores the token with flag 1, so the same token
     * is not sent again.
     */
    public void sendTokenToServer(String token) {
        if(token != null && !token.isEmpty()) {
            AppDatabase db = new MessageSender(AppContext.instance);
            if (!token.equals(db.getFcmToken())) {
                // The registered device id is read from AppContext.instance.coreManager, not this
                // instance. Without it, the token cannot be tied to a device, so TokenDeleteTask
                // runs at minimum priority instead and the token is not stored.
                if (AppContext.instance.coreManager.deviceId != null) {
                    String uidVal = "Token_" + token;
                    // The uid "Token_" plus the token, together with isUnique true, lets
                    // insertPendingAck treat a repeated token as the same pending record.
                    AppContext.instance.coreManager.queueOutgoingMessage(buildNotifRegXml(token), 10, uidVal, true, "");
                    db.updateFcmToken(token, 1);
                } else {
                    Thread thread = new Thread(new TokenDeleteTask(this));
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                }
            }
        }
    }

    /**
     * Returns 1 for Wi-Fi, 3 for mobile data while roaming, 2 for other mobile data and 0 for no
     * connection. Wi-Fi is checked first, so a device on both reports 1.
     */
    public int getConnectionType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return 1;
        }

        NetworkInfo mNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Roaming is tested before plain mobile, because a roaming connection also passes the
        // plain isConnected test and would otherwise report 2.
        if (mNetwork != null && mNetwork.isConnected() && mNetwork.isRoaming()) {
            return 3;
        } else if(mNetwork != null && mNetwork.isConnected()) {
            return 2;
        }

        return 0;
    }

    /**
     * Returns the current time in UTC as "yyyy-MM-dd HH:mm:ss", the same pattern that
     * formatLocalTime, formatMessageTime and parseUtcToMillis parse back.
     */
    public String getCurrentUtcTime()
    {
        final String NEW_FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(NEW_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(new Date());
    }

    /**
     * When nameFormat is 0, it returns the first of appUserName (if not blank), firstName (if not
     * null, even when empty), lastName (if not null), else "". Otherwise it joins first and last
     * name with a space, for example "X" and "Y" give "X Y".
     */
    public String getDisplayName() {
        if(AppSettings.nameFormat == 0) { //username or firstname
            return appUserName != null && !appUserName.trim().isEmpty() ? appUserName :
                    firstName != null ? firstName :
                            lastName != null ? lastName :
                                    "";
        } else {	//firstname lastname
            // Only when both names are null or blank does the second format fall back to
            // appUserName, which may itself be empty.
            return (firstName == null || firstName.trim().isEmpty()) && (lastName == null || lastName.trim().isEmpty()) ? appUserName :
                    firstName + " " + lastName;
        }
    }

    /**
     * Turns a UTC "yyyy-MM-dd HH:mm:ss" string into device local time in the form "h:mm a,  MMM
     * dd-yyyy", keeping the two spaces after the comma.
     */
    public String formatLocalTime(String timeStr)
    {
        final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
        final String NEW_FORMAT = "h:mm a,  MMM dd-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        SimpleDateFormat sdfLocal = new SimpleDateFormat(NEW_FORMAT);
        Date oldDate = new Date();
        try {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            oldDate = sdf.parse(timeStr);
            sdfLocal.setTimeZone(TimeZone.getDefault());
            timeStr = sdfLocal.format(oldDate);
        }
        catch (ParseException e) {

        }
        // When parsing fails, timeStr is never reassigned, so the input comes back unchanged
        // rather than as an empty string.
        return timeStr;
    }

    /**
     * Builds an ack whose mtype equals the type (1 delivered, 2 read, 3 callback, 4 source link, 5
     * map) and queues it only if the database says that message still needs that ack. Any other
     * type does nothing.
     */
    public void sendReceiptForType(int type, long msgId, long channelId) {

        String destinationAckUserId;
        String content;

        switch (type) {
            case 1:
                //Send message delivered
                content = "<lkkast><mtype>1</mtype><deviceid>" + deviceId + "</deviceid><kastid>" + Long.toString(msgId) + "</kastid></lkkast>";
                destinationAckUserId = xmppDeliveryAckUserId;

                if(new MessageSender(context).needsDeliveryAck(msgId, channelId)) {
                    // Delivery receipts also need the delivery_receipt_req resource to be exactly
                    // "1". This is a build-time switch, so on a build where it is off no delivery
                    // ack is ever queued.
                    if(context.getResources().getString(R.string.delivery_receipt_req).equals("1")) {
                        // Delivery and read acks are queued with isUnique false, while types 3 to
                        // 5 pass true, leaving the duplicate handling to insertPendingAck.
                        queueOutgoingMessage(content, type, "DEL_RECP", false, "");
                    }
                }

                break;
            case 2:
                //Send message read
                content = "<lkkast><mtype>2</mtype><deviceid>" + deviceId + "</deviceid><kastid>" + Long.toString(msgId) + "</kastid></lkkast>";
                destinationAckUserId = xmppReadAckUserId;

                if(new MessageSender(context).needsReadAck(msgId, channelId)) {
                    queueOutgoingMessage(content, type, "READ_RECP", false, "");
                }
                break;
            case 3:
                //Send call back acknowledgement
                content = "<lkkast><mtype>3</mtype><deviceid>" + deviceId + "</deviceid><kastid>" + Long.toString(msgId) + "</kastid></lkkast>";
                destinationAckUserId = xmppCallBackAckUserId;

                if(new MessageSender(context).needsCallbackAck(msgId, channelId)) {
                    queueOutgoingMessage(content, type, "CALLBACK_RECP", true, "");
                }
                break;
            case 4:
                //Send source link tapped acknowledgement
                content = "<lkkast><mtype>4</mtype><deviceid>" + deviceId + "</deviceid><kastid>" + Long.toString(msgId) + "</kastid></lkkast>";
                destinationAckUserId = xmppSourceClickAckUserId;

                if(new MessageSender(context).needsSourceClickAck(msgId, channelId)) {
                    queueOutgoingMessage(content, type, "INFOSOURCE_RECP", true, "");
                }
                break;
            case 5:
                //Send map clicked acknowledgement
                content = "<lkkast><mtype>5</mtype><deviceid>" + deviceId + "</deviceid><kastid>" + Long.toString(msgId) + "</kastid></lkkast>";
                destinationAckUserId = xmppLocationClickAckUserId;

                if(new MessageSender(context).needsLocationClickAck(msgId, channelId)) {
                    queueOutgoingMessage(content, type, "KASTLOCVIEW_RECP", true, "");
                }
                break;
        }
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException otherwise, so theme colors must already be in that form.
     */
    public static ColorDrawable colorDrawableFromHex(String colorHex) {
        int colorVal = Color.parseColor(colorHex);
        return (new ColorDrawable(colorVal));
    }

    /**
     * Escapes the content, picks the recipient, stores a pending ack row, marks chat messages as
     * pending, and then tries a direct send. The stored row keeps the message even when the direct
     * send fails, and a failed send updates its status instead of deleting it.
     */
    public void queueOutgoingMessage(String content, int ackType, String uid, boolean isUnique, String chatType) {
        AppContext escape = AppContext.instance;
        // Escaping happens before both the database insert and the send, so the stored and sent
        // content are the same string.
        String content_escaped = escape.sanitizeXml(content);

        // This check comes after escaping but before any database write, so nothing is stored when
        // sending is turned off.
        if(AppContext.instance.coreManager.sendMessages == 0)
            //If the user/device is not allowed to send messages to the server, then don't queue the I/P message
            return;

        // A missing key in ackMsgJson makes get throw before the assignment, so the system ack
        // user stays. If ackType 2 maps to "r" and the domain is "d", the recipient is "r@d".
        String  destinationAckUserId = xmppSystemAckUser;
        if(ackMsgJson !=null){
            try {
                destinationAckUserId = (String) ackMsgJson.get(String.valueOf(ackType));
                destinationAckUserId += "@" + xmppServerDomain;
            } catch (JSONException e) {}
        }

        ContentValues values = new ContentValues();
        values.put("UID", uid);
        values.put("Content",content_escaped);
        values.put("AckType",ackType);
        values.put("ToJID",destinationAckUserId);
        values.put("ExtraInfo", chatType);

        // recordId ties the later status update and the send callback to this stored row.
        long recordId = new MessageSender(context).insertPendingAck(values, isUnique);

        //Mark the associated chat type message as send pending if applicable
        markAckPending(content_escaped, ackType, uid, chatType);

        //Attempt sending directly to the server
        boolean sendSuccessful = XmppMessageService.sendChatMessage(destinationAckUserId, content_escaped, recordId, ackType, uid, chatType,new ConnectionCallbackAdapter(this));

        // On a failed direct send the row is marked with status 2, and it stays in the pending
        // table.
        if (sendSuccessful == false) {
            //Sending failed, update the status of the queued record
            MessageSender db = new MessageSender(AppContext.instance);
            db.updateAckStatus(recordId, 2, 0);
        } else {
            // The 20 s delayed runnable is posted only when the shared handler is first created,
            // so later successful sends do not post another one.
            if (handler == null) {
                Log.v("CONFIG", "new Handler");
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new HandlerTimeoutRunnable(this), 1000 * 20); //start handler after 20 seconds
            }
        }
    }

    /**
     * Only ack types 25 and 26, the chat message types here, are marked. Their message gets
     * delivery status 0 and a status broadcast goes out. content is not read.
     */
    public void markAckPending(String content, int ackType, String uid, String chatType){
        switch (ackType) {
            case 25:
                new MessageSender(context).setMessageDeliveryStatus(uid, 0);
                broadcastChatStatus(chatType, uid, 0);
                break;
            case 26:
                new MessageSender(context).setMessageDeliveryStatus(uid, 0);
                broadcastChatStatus(chatType, uid, 0);
                break;
        }
    }

    /**
     * The counterpart of markAckPending: types 25 and 26 get delivery status 1 and a status
     * broadcast, and other types are ignored.
     */
    public void markAckDone(String content, int ackType, String uid, String chatType){
        switch (ackType) {
            case 25:
                new MessageSender(context).setMessageDeliveryStatus(uid, 1);
                broadcastChatStatus(chatType, uid, 1);
                break;
            case 26:
                new MessageSender(context).setMessageDeliveryStatus(uid, 1);
                broadcastChatStatus(chatType, uid, 1);
                break;
        }
    }

    /**
     * Runs TokenFetchTask on a new minimum-priority thread, so the caller is not blocked. Each
     * call starts another thread.
     */
    public void startBackgroundSync() {
        Thread thread = new Thread(new TokenFetchTask(this));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * True only when an active network exists and reports connected. A network that is still
     * connecting counts as not connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Decides whether a channel message is new. Without a channel id, or with id 0, it is always
     * processed. Otherwise its uid must be missing, empty, 0, or greater than the uid stored for
     * that channel.
     */
    public boolean shouldProcessChannelMessage(Bundle message) {
        //If channel ID not present, or channel id is defaul 0, freshKast must be provided otherwise don't process
        boolean freshChannel = (!message.containsKey("serverchannelid") || message.getLong("serverchannelid") == 0);

        if(!freshChannel) {
            //Get the local database channelid for the server channel id
            Double kid;
            // The stored channel uid and the message uid are compared as doubles parsed from
            // strings, so a non-numeric value in either throws NumberFormatException.
            Double ckid = Double.parseDouble(new MessageSender(AppContext.instance).getChannelUniqueId(message.getLong("serverchannelid")));

            if(message.containsKey("uid")){
                if(message.getString("uid").isEmpty()){
                    kid = Double.parseDouble("0");
                } else {
                    kid = Double.parseDouble(message.getString("uid"));
                }
            } else {
                kid = Double.parseDouble("0");
            }

            // For example, with a stored uid of 1500, a message uid of 1501 is processed, while
            // 1500 or 1499 returns false.
            if(kid == Double.parseDouble("0") || kid > ckid) {
                //If kast id is absent, or higher than channelkastid, then it's processed
                return true;
            } else {
                //If kid > ckid its fresh kast; however if same then its duplicate, so don't process
                return false;
            }
        } else {
            return true;   //If freshKast is present then its the first kast for a fresh channel
        }
    }
    /**
     * Same uid rule as shouldProcessChannelMessage, but against the uid stored for the kast id
     * within its channel. After that, a KAST message for a channel whose type is 8 is always
     * refused, even if it is fresh.
     */
    public boolean isKastAllowed(Bundle message) {
        //If kast ID not present, or kast id is defaul 0, the kast is allowed
        boolean freshKast = (!message.containsKey("serverkastid") || message.getLong("serverkastid") == 0);
        boolean allowed = false;

        if(!freshKast) {
            Double kid;
            // Both server kast and channel ids are needed to find the stored uid. A missing
            // serverchannelid reads as 0 from the Bundle.
            String uniqueMsgId = new MessageSender(AppContext.instance).getUniqueMsgId(message.getLong("serverkastid"), message.getLong("serverchannelid"));

            Double ckid = Double.parseDouble(uniqueMsgId);

            if(message.containsKey("uid")){
                if(message.getString("uid").isEmpty()){
                    kid = Double.parseDouble("0");
                } else {
                    kid = Double.parseDouble(message.getString("uid"));
                }
            } else {
                kid = Double.parseDouble("0");
            }

            if(kid == Double.parseDouble("0") || kid > ckid) {
                allowed = true;
            }
        } else {
            allowed = true;
        }

        //Check if message is alert channel
        if(message.containsKey("msgtype") && message.getString("msgtype").equals("KAST")){
            MessageSender lk = new MessageSender(AppContext.instance);
            // This check runs after the freshness result, so it can turn an allowed message into a
            // refused one, but never the other way round.
            if(lk.getChannelType(message.getLong("serverchannelid")) == 8)
                allowed = false;
        }

        return allowed;
    }
	
    /**
     * Starts the background service only if AppContextHolder says it is not already running.
     * Calling it repeatedly is harmless while that flag is kept up to date.
     */
    public void startLimeKastService() {
        if(!AppContextHolder.serviceRunning) {
            Intent intent = new Intent(context, LimeKastService.class);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                // From API 26, startForegroundService is required to start it from the background,
                // and Android then requires the service to call startForeground shortly after
                // starting.
                context.startForegroundService(intent);
            }else{
                context.startService(intent);
            }
        }
    }

    /**
     * Stops the service only when the running flag is set, so the flag must be kept in step with
     * the service's real state.
     */
    public void stopLimeKastService() {
        if(AppContextHolder.serviceRunning) {
            Intent intent = new Intent(context, LimeKastService.class);
            context.stopService(intent);
        }
    }

    /**
     * Builds the message type 10 token registration XML. The device id and date come from
     * AppContext.instance.coreManager, not this instance.
     */
    private String buildNotifRegXml(String deviceToken) {
        StringBuilder message = new StringBuilder();
        message.append("<lkkast><mtype>10</mtype>");
        message.append("<deviceid>").append(AppContext.instance.coreManager.deviceId).append("</deviceid>");
        message.append("<notifkey>").append(deviceToken).append("</notifkey>");
        message.append("<date>").append(AppContext.instance.coreManager.getCurrentUtcTime()).append("</date>");
        message.append("</lkkast>");
        return message.toString();
    }

    /**
     * Returns the Wi-Fi MAC address, or null if any step throws. If Wi-Fi is off, it turns Wi-Fi
     * on just long enough to read the address and then turns it off again.
     */
    @SuppressLint("HardwareIds")
    public String getWifiMacAddress() {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String macAddr;

            if(wifiManager.isWifiEnabled()){
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                macAddr = wInfo.getMacAddress();
            } else {
                // setWifiEnabled changes the device's real Wi-Fi state, so this path briefly
                // switches radios on a device where Wi-Fi was off.
                wifiManager.setWifiEnabled(true);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                macAddr = wInfo.getMacAddress();

                wifiManager.setWifiEnabled(false);
            }

            return macAddr;
        } catch (Exception ex) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public String getDeviceIdentifier() {
        String deviceId;

        // From API 26, getSerial is used only when READ_PHONE_STATE is granted. Without the
        // permission, and on older versions, it falls back to Build.SERIAL.
        String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ? Build.SERIAL
                : Build.getSerial() : Build.SERIAL;

        //ANDROID ID
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        //WIFI MAC ADDRESS
        String macAdd = getWifiMacAddress();
        if(macAdd!=null){
            macAdd = macAdd.replace(":","");
        }

        if(serial == null)
            serial = "S";
        if(androidId == null)
            androidId = "I";
        if(macAdd == null)
            macAdd = "M";

        deviceId = serial + androidId + macAdd;

        // "SIM" is exactly the three placeholder letters, so this branch runs only when all three
        // sources are null.
        if(deviceId.equals("SIM")) { //none of the above ids could be obtained, so generate a random one
            Random random = new Random();
            // nextInt(8888889) returns 0 to 8888888, so each part is 1111111 to 9999999, always 7
            // digits. For example, 1234567 and 7654321 give "RN12345677654321", 16 characters.
            // This id is not stored here, so it differs on every call.
            int i1 = random.nextInt(8888889) + 1111111;
            int i2 = random.nextInt(8888889) + 1111111;
            deviceId = "RN" + Integer.toString(i1) + Integer.toString(i2);
        }

        return deviceId;
    }

    /**
     * Maps the telephony network type to "2G", "3G" or "4G". Only LTE counts as 4G, and any type
     * not listed, including newer ones, returns "Unknown".
     */
    public String getNetworkGeneration() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";

            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return "Unknown";
        }
    }

    /**
     * Delegates entirely to ContextHelper.routeToNextScreen with this instance's context.
     */
    public boolean isAuditPending() {
        ContextHelper cc = new ContextHelper(context);
        return cc.routeToNextScreen();
    }

    /**
     * Sends the stored audit trail once the count or age limit in AppSettings is reached. It sends
     * only when auditing is on, a network is connected and AppSettings.busy is clear, so only one
     * upload runs at a time.
     */
    public void sendAuditLog() throws UnsupportedEncodingException {
        //Send the audit trail only when auditing is on, network is available and no upload is running
        if(AppSettings.auditRequired == 1 && isNetworkConnected() && !AppSettings.busy) {
            // The Bundle carries count and jsonString. An empty or blank jsonString blocks sending
            // even when count is positive.
            Bundle contextData = new MessageSender(context).getAuditTrailJson();
            if(contextData.getInt("count") > 0 && !contextData.getString("jsonString").trim().isEmpty()) {
                //Get the last audit sent on value
                long lastSentOn = new MessageSender(context).getLastAuditSentOn();
                boolean dbReady = false;
                // A lastSentOn of 0 means no send has been recorded, so only the count limit
                // applies. After that, either the count or the time limit is enough.
                if(lastSentOn!=0){
                    long sentticks = System.currentTimeMillis();
                    long diff = sentticks - lastSentOn;
                    // auditMaxTime is in hours. For example, 24 hours is 24*60*60*1000 =
                    // 86,400,000 ms. The log is sent once that much time has passed since the last
                    // send, or once the pending count reaches auditMaxCount.
                    dbReady = ((diff>=(AppSettings.auditMaxTime * 60 * 60 * 1000)) || (contextData.getInt("count") >= AppSettings.auditMaxCount)) ? true:false;
                } else {
                    dbReady = (contextData.getInt("count") >= AppSettings.auditMaxCount) ? true:false;
                }

                if(dbReady) {
                    if (deviceId != null) {
                        // busy is set before the request starts and cleared here only when
                        // building the JSON fails. Clearing it after the request is left to
                        // ChatDeleteCallback.
                        AppSettings.busy = true;

                        try {
                            JSONObject jsonRequest = new JSONObject();
                            jsonRequest.put("deviceid", deviceId);
                            // The log JSON is URL-encoded as UTF-8 before being placed inside the
                            // JSON request, so the server receives it as an escaped string, not a
                            // nested object.
                            jsonRequest.put("logjson", URLEncoder.encode(contextData.getString("jsonString"),"UTF-8"));

                            JSONObject dataRequest = new JSONObject();
                            dataRequest.put("_mob_command", "AppInsertClientAuditLog");
                            dataRequest.put("MobParam", jsonRequest);

                            new ServerRequest(context, false, dataRequest.toString(), null, new ChatDeleteCallback(this, contextData)).execute();
                        } catch (JSONException e) {
                            AppSettings.busy = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the bundled formlib/mobileclient.js into the app-private FormLib directory,
     * overwriting any earlier copy. The success flag from copyAsset is not checked.
     */
    protected void copyFormLibAssets() {
        AssetManager am = context.getAssets();
        String formLibPath = context.getDir("FormLib", Context.MODE_PRIVATE) + File.separator + "mobileclient.js";
        copyAsset(am, "formlib/mobileclient.js", formLibPath);
    }

    /**
     * Returns true after a full copy. Any exception, such as a missing asset or unwritable path,
     * returns false, possibly leaving an empty or partial file at toPath.
     */
    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            // createNewFile returns false when the file exists, and the FileOutputStream then
            // truncates it, so the copy always replaces old content.
            new File(toPath).createNewFile();
            OutputStream out = new FileOutputStream(toPath);
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch(Exception ex) {
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are written,
     * so the last partial chunk is handled. Neither stream is closed here.
     */
    private static void copyStream(InputStream src, OutputStream dest) throws IOException {
        byte[] buff = new byte[1024];
        int read;
        while((read = src.read(buff)) != -1) {
            dest.write(buff, 0, read);
        }
    }

    /**
     * Sets the flags, works out country and language, builds the device id, and posts an
     * AppRegistration request with this as callback. The outcome reaches the listener through
     * onResponse or onError.
     */
    public void registerApp(RegistrationListener listener) {
        this.listener = listener;
        registering = true;

        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //Check current location and get country code
        String countryCode;
        //Get the country code of the current location
        if (telManager != null) {
            // On phones that are not CDMA, getNetworkCountryIso can be empty when no network is
            // registered, and an empty country code is then sent.
            if(telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = Locale.getDefault().getCountry().toUpperCase();    //CDMA phones use the locale's country
            } else {
                countryCode = telManager.getNetworkCountryIso().toUpperCase();
            }
        } else {
            countryCode = Locale.getDefault().getCountry().toUpperCase();    //no telephony manager, use the locale's country
        }

        String languageCode;
        //get language code
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // toLanguageTag gives a tag such as "en-US". On older versions the tag is built by
            // hand from the language and the country found above, for example "en" and "IN" give
            // "en-IN".
            languageCode = Locale.getDefault().toLanguageTag();
        } else {
            languageCode = Locale.getDefault().getLanguage() + "-" + countryCode;
        }

        AppContext.registering = true;
        MessageSender db = new MessageSender(context);

        showToast(context.getString(R.string.toast_connecting) + " " + appName + "....", Toast.LENGTH_SHORT);

        String deviceId;
        // Only this one app code is sent without a prefix. Any other code is put in front, for
        // example "ABC" with identifier "RN1111111222222" gives "ABCRN1111111222222".
        if(appCode.equals("LIMEKAST")){
            deviceId = getDeviceIdentifier(); //LIMEKAST app code is not prefixed to the device id
        } else {
            deviceId = appCode + getDeviceIdentifier();
        }

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("device", deviceId);
            jsonRequest.put("devicetype", 3);
            jsonRequest.put("notificationkey", "");
            jsonRequest.put("isoccode", countryCode);
            jsonRequest.put("isolang", languageCode);
            jsonRequest.put("appcode", appCode);
            jsonRequest.put("appversion", appVersion);

            JSONObject dataRequest = new JSONObject();
            dataRequest.put("_mob_command", "AppRegistration");
            dataRequest.put("MobParam", jsonRequest);

            // This local deviceId shadows the field. It is passed to execute, and onResponse
            // stores the account value it receives as DeviceID.
            new ServerRequest(AppContext.instance, true, dataRequest.toString(), null, this).execute(deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String code, JSONObject response, String account) {
        try {
            // Status values 1, 2 and 3 all count as accepted and lead to saving the data object.
            // -1 passes the server's status_text to the listener. Any other value, or a malformed
            // reply, gives the generic not-registered message.
            if (response.getInt("status_value") == 1 || response.getInt("status_value") == 2 || response.getInt("status_value") == 3) {

                boolean success = saveChannelFromJson(response.getJSONObject("data"), account);
                if(listener != null) {
                    if(success) {
                        listener.onSuccess();
                    } else {
                        listener.onError(context.getString(R.string.toast_devicenoreg));
                    }
                }
            } else if (response.getInt("status_value") == -1) { //Typically would occur when user has blocked the device from server side
                //Registration Failed
                if(listener != null) {
                    listener.onError(response.getString("status_text"));
                }
            } else {
                if(listener != null) {
                    listener.onError(context.getString(R.string.toast_devicenoreg));
                }
            }
        } catch (JSONException e) {
            if(listener != null) {
                listener.onError(context.getString(R.string.toast_devicenoreg));
            }
        }
    }

    /**
     * Replaces the local channels with the master channel from the reply, writes a new LK_Settings
     * row, a blank profile, role mappings, server settings and custom profile fields, copies the
     * form library and starts sync. Returns false if any required key is missing.
     */
    protected boolean saveChannelFromJson(JSONObject response, String serverDeviceId) {
        boolean success = true;
        MessageSender db = new MessageSender(context);

        //If previous channel exists in the local db, delete them
        db.deleteChannels();

        // Channels are cleared before any field is read, so after a failed parse they are still
        // gone, even though this returns false.
        try {
            Long channelId;
            Bundle bundle;

            //First step is to populate default channel based on registration info
            bundle = new Bundle();
            // Keys read with getString or getLong are required and throw JSONException when
            // missing. Keys read with optInt, optString or optJSONArray fall back to defaults.
            bundle.putLong("serverChannelID", response.getLong("channelid"));
            bundle.putString("channelName", response.getString("channelname"));
            bundle.putString("channelHandle" , response.getString("channelhandle"));

            bundle.putString("AccountHandle", response.getString("channelhandle"));
            bundle.putString("channelDescription", response.getString("channeldescription"));
            bundle.putString("channelIconURL" , response.getString("channellogo"));
            bundle.putInt("isMobileVerifcationRequired", 0); //defaulted to false
            bundle.putInt("SubsApprRequired", 0);

            bundle.putString("pwd", "");
            bundle.putInt("authorType",0);
            bundle.putString("channelcategory" , "Master Channel");
            bundle.putInt("isshareable", 0);
            bundle.putInt("islocr",0);
            bundle.putInt("ChannelType", 1);
            // The local row id returned for the master channel becomes SystemChannelID in the
            // settings row below, linking the two.
            channelId = db.insertChannel(bundle, true);

            //Second step is update the channels saved
            ContentValues values = new ContentValues();
            // ServerDeviceID holds the server's id for the device, which loadSettingsFromDb loads
            // into userId. DeviceID holds the id this app built and sent at registration.
            values.put("ServerDeviceID", response.getString("deviceid"));
            values.put("DeviceID", serverDeviceId);
            values.put("DeviceKey", response.getString("devicekey"));
            values.put("IsMobileNoVerified", "0");
            values.put("XmppUserID", response.getString("xusername"));
            values.put("XmppPWD", response.getString("xpassword"));
            values.put("XmppServer", response.getString("xserver"));
            values.put("GCMKey", "");
            values.put("SystemChannelID", channelId);
            values.put("URLSearch", response.getString("urlsearch"));
            values.put("URLSubscribe", response.getString("urlsubscribe"));
            values.put("URLUnSubscribe", response.getString("urlunsubscribe"));
            values.put("URLMobileVerification", response.getString("urlverifymobile"));
            values.put("URLMobileSendToServer", response.getString("urladdmobilenumber"));
            values.put("URLMobileSendCodeToServer", response.getString("urlmobileverification"));
            values.put("URLLocationUpdate", response.getString("urllocationupdate"));
            values.put("URLPollSubmit", response.getString("urlpollsubmit"));
            values.put("XmppServerDomain", response.getString("xserverdomain"));
            values.put("XmppServerPort", response.getString("xserverport"));
            values.put("XmppXSLRequired", response.getString("xsslrequired"));

            //Xmpp receipt user ids
            values.put("XmppDeliveryAckUserID", response.getString("deliveryack"));
            values.put("XmppReadAckUserID", response.getString("readack"));
            values.put("XmppCallBackAckUserID", response.getString("callbackack"));
            values.put("XmppSourceClickAckUserID", response.getString("urlack"));
            values.put("XmppLocationClickAckUserID", response.getString("locationack"));

            values.put("xmppSystemAckUser", response.getString("systemack"));

            values.put("WebUserID", response.getString("webuserid"));
            values.put("WebPwd", response.getString("webpwd"));
            values.put("URLSpecialChannel", response.getString("urlspecialchannel"));
            values.put("URLChannelCategory", response.getString("urlchannelcategorydetails"));
            values.put("URLNewKast", response.getString("urlkastmessage"));
            values.put("URLNewPoll", response.getString("urlkastpoll"));
            values.put("ProfilePhotoURLUpload", response.getString("urlprofilephoto"));
            values.put("ChatMediaURL", response.getString("urlchatmedia"));

            values.put("isEmailVerificationMandatory", response.optInt("isemailneedtobeverified", 0));
            values.put("isLocationVerificationMandatory", response.optInt("islocationneedtobeverified", 0));
            values.put("isMobileVerificationMandatory", response.optInt("ismobilenumberneedtobeverified", 0));
            values.put("DeviceRegistrationStatus", response.optInt("status", 0));

            values.put("UrlEmailRegistration", response.optString("urladdemail"));
            values.put("UrlEmailVerification", response.optString("urlemailverification"));
            values.put("UserAppRole", 0);
            values.put("HasAppRoles", 0);

            values.put("UrlAppRoleUpdate", response.optString("urlapproleupdate"));
            values.put("GetChannelSubscribersUrl", response.optString("urlchannelsubscribers"));
            values.put("SendAuditUrl", response.optString("urlsendaudit"));
            values.put("WebStoreUrl", response.optString("urlwebstorehistory"));
            values.put("InsertKastCommentseUrl", response.optString("urlinsertkastcomments"));
            values.put("GetKastCommentsUrl", response.optString("urlgetkastcommentss"));
            values.put("AppAuthMethod", response.optInt("authmethod", 0));
            values.put("AppAuthDetails", response.optString("authdetails"));
            values.put("SmsMethod", response.optInt("smsmethod", 1));
            values.put("isScreenshotDisabled", response.optInt("isScreenshotDisabled", 0));
            values.put("AWSBucketType", response.optInt("awsbuckettype", 0));

            // A new row is inserted each time, so this assumes LK_Settings is empty at
            // registration. loadSettingsFromDb reads only the first row.
            SQLiteDatabase dbase = db.getWritableDatabase();
            dbase.insert("LK_Settings", null, values);

            insertDefaultProfile(db);

            db.saveAppRoleFormMapping(response.optJSONArray("approle_form_mapping"));
            db.saveAppRoleCategories(response.optJSONArray("approlecat"));

            JSONObject appsettings = response.optJSONObject("appsettings");
            CoreSettings lk = new CoreSettings();
            // A null appsettings object, when the key is absent, is passed straight to
            // applyServerSettings.
            lk.applyServerSettings(appsettings);

            db.saveProfileCustomFields(response.optJSONArray("profilecustomfields"));

            // These last two steps run only when every required key above was present, because a
            // JSONException skips them.
            copyFormLibAssets();

            //Finally start the background sync
            startBackgroundSync();
        } catch (JSONException e) {
            success = false;
        }
        return success;
    }

    /**
     * Inserts an empty profile row with zero form, version and role ids, so the profile cursor
     * read by loadSettingsFromDb has a row after registration. It writes through getDatabase2, not
     * getWritableDatabase.
     */
    protected void insertDefaultProfile(MessageSender helper) {
        ContentValues values = new ContentValues();
        values.put("FullName", "");
        values.put("FirstName", "");
        values.put("LastName", "");
        values.put("CountryCode", "");
        values.put("MobileNum", "");
        values.put("Email", "");
        values.put("Latitude", "");
        values.put("Longitude","");
        values.put("FormData", "");
        values.put("FormVersion", 0);
        values.put("FormID", 0);
        values.put("AppRoleID", 0);

        SQLiteDatabase dbase = helper.getDatabase2();
        dbase.insert("ProfileTable", null, values);
    }

    @Override
    public void onError(String code, int errorCode, String errorMessage, String userId) {
        String msg;

        // Error codes 601 and 602 carry a message from the server that can be shown. Every other
        // failure is reported as a timeout.
        if(errorCode == 601 || errorCode == 602) {
            msg = errorMessage; //Get custom error message from server
        } else {
            msg = context.getString(R.string.toast_timeout);
        }

        listener.onError(msg);
    }

    /**
     * Left empty: registration needs only the final response, so progress, start and finish events
     * are ignored.
     */
    @Override
    public void onProgress(String command, long percentCompleted, long totalBytes) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    public void setAppUserName(String val) {
        appUserName = val;
    }

    /**
     * True when the server's minimum supported version is above the installed version code.
     */
    public boolean isUpgradeRequired() {
        int installed;
        try {
            // Compares against the integer versionCode, not appVersion. For example, a minimum of
            // 48 with 47 installed gives true.
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no upgrade is reported, so a lookup error never blocks
            // the user.
            return false;
        }
        return minAppVersion > installed;
    }

    /**
     * Applies a changed minimum version, upgrade info or device block from the server: the
     * settings are reloaded, a blocked device gets the block screen, and a version below the
     * minimum gets the launcher, whose startup shows the upgrade prompt.
     */
    public void checkAppStatus() {
        // Reloading first makes sure deviceBlockInfo and minAppVersion reflect the latest stored
        // settings. This also refreshes the profile cache and may start another sync thread.
        loadSettingsFromDb();
        // A block takes precedence, so a blocked device never reaches the upgrade check.
        if (deviceBlockInfo != null && !deviceBlockInfo.isEmpty()) {
            AppContext.instance.showDeviceBlock();
        } else if (isUpgradeRequired()) {
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity. A null
            // launch intent skips the restart.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Locking keeps the current orientation family but still lets the sensor flip it 180 degrees.
     * Unlocking returns control to the user's rotation setting.
     */
    public void setOrientationLock(Activity act, boolean lock) {
        if(lock) {
            if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Broadcasts action KAST.CHAT.MSG_STAT with extras ctid, status and cmuid. Status 0 means
     * pending and 1 means done, as set by markAckPending and markAckDone. Nothing is sent when
     * AppContext.instance is null.
     */
    public void broadcastChatStatus(String chatType, String uid, int status) {
        if(AppContext.instance != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("KAST.CHAT.MSG_STAT");
            broadcastIntent.putExtra("ctid", chatType);
            broadcastIntent.putExtra("status", status);
            broadcastIntent.putExtra("cmuid", uid);

            AppContext.instance.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * True when the user is subscribed, invited, in a listed country, or using a listed language.
     * When the result is false and the channel exists locally, the channel is also deleted, so
     * calling this can change the database.
     */
    public boolean isAudienceMatch(Bundle kast) {
        //Check if the audience defined for the kast matches with module level info
        //ie: if audience has isinvited:false, then do nothing...or if supportedcode present, must contain user country... or if preferredlang present should contain matching lang
        AppDatabase db = new MessageSender(context);
        boolean subscribed = db.isChannelSubscribed(kast.getLong("serverchannelid"));
        if(subscribed)
            return true;    //If user has subscribed to the channel already, then no need for audience check
        
        // The variable is reused here to mean invited. It is only used to skip the country and
        // language checks.
        subscribed = db.isChannelInvited(kast.getLong("serverchannelid"));
        
        boolean audOkay = true;
        String code = AppContext.instance.coreManager.settingsCache.countryCode;
        String lang = Locale.getDefault().getLanguage();
        String[] codes = {};

        // && binds tighter than ||, so this reads (isinvited key present and equal to 1) or
        // invited in the database.
        if (kast.containsKey("isinvited") && kast.getInt("isinvited") == 1 || subscribed) { //User is invited to a channel
            audOkay = true;
        } else {
            // A non-empty comma list of country codes makes the kast restricted. It passes only if
            // the user's profile country matches one entry exactly, with no trimming, so "IN, US"
            // does not match "US".
            if (kast.getString("supportedccodes") != null && !kast.getString("supportedccodes").equals("")) {
                codes = kast.getString("supportedccodes").split(",");
                audOkay = false;
                for (String val : codes) {
                    if (code.equals(val)) {
                        audOkay = true;
                        break;
                    }
                }
            }

            // Languages are checked when no country list exists or the country did not match. For
            // example, codes "IN,US" with country "FR", langs "en,fr" and language "fr" give true.
            if (kast.getString("supportedlangs") != null && !kast.getString("supportedlangs").equals("") && (codes.length == 0 || !audOkay)) { //If the ccodes match, then lang is irrelevant... else validate against lang settings once again || ccode mismatch, then check if lang is allowed
                String[] langs = kast.getString("supportedlangs").split(",");
                for (String val : langs) {
                    // Each entry overwrites audOkay, and the loop stops on the first match. With
                    // no match the result is false, even when the country list was absent.
                    audOkay = lang.equals(val);
                    if (audOkay) {
                        break;
                    }
                }
            }
        }
        
        // Removing the local channel keeps messages for an audience the user does not belong to
        // out of the channel list.
        if(!audOkay && db.hasChannel(kast.getLong("serverchannelid"))){
            db.deleteChannel(kast.getLong("serverchannelid"));
        }
        
        return audOkay;
    }

    //show toast msg
    public void showToast(String msg, int time) {
        // Inflates the toast_template layout so every toast has the app's own look. time should be
        // Toast.LENGTH_SHORT or LENGTH_LONG.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toast_template, null);
        TextView toastMsg = (TextView)view.findViewById(R.id.toast_msg);
        toastMsg.setText(msg);
        Toast toast = new Toast(context);
        toast.setDuration(time);
        toast.setView(view);
        toast.show();
    }

    //configure the background section of a toolbar
    public static void applyToolbarBackground(Toolbar toolbar){
        //configure toolbar bg color
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            // setBackground exists only from API 16, so older versions use the deprecated
            // setBackgroundDrawable with the same drawable.
            toolbar.setBackground(colorDrawableFromHex(AppSettings.navBgColor));
        } else {
            toolbar.setBackgroundDrawable(colorDrawableFromHex(AppSettings.navBgColor));
        }
    }

    //configure the navigation icon of a toolbar
    public static void applyToolbarNavigationTint(Toolbar toolbar){
        //Get navigation drawable
        Drawable navigationIcon = toolbar.getNavigationIcon();
        // Toolbars without a navigation icon are left untouched. Wrapping and mutating give this
        // toolbar its own copy, so the tint does not spread to other users of the same drawable
        // resource.
        if(null != navigationIcon){
            //make a drawable mutable
            Drawable mutableDrawable = DrawableCompat.wrap(navigationIcon);
            //tint the navigation icon with the theme nav icon color
            DrawableCompat.setTint(mutableDrawable.mutate(), Color.parseColor(AppSettings.navIconColor));
            //set color after applying filter
            toolbar.setNavigationIcon(mutableDrawable);
        }
    }

    //configure the overflow icon of a toolbar
    public static void applyToolbarOverflowTint(Toolbar toolbar){
        //Get overflow drawable
        Drawable overflowIcon = toolbar.getOverflowIcon();
        // Same wrap, mutate and tint steps as for the navigation icon, but for the overflow menu
        // icon.
        if(null != overflowIcon){
            //make a drawable mutable
            Drawable mutableDrawable = DrawableCompat.wrap(overflowIcon);
            //tint the overflow icon with the theme nav icon color
            DrawableCompat.setTint(mutableDrawable.mutate(), Color.parseColor(AppSettings.navIconColor));
            //set color after applying filter
            toolbar.setOverflowIcon(mutableDrawable);
        }
    }

    //Configure the text color of a textview as per theme nav icon color
    public static void styleTextAsSubheading(View view){
        // The view must be a TextView, or the cast throws ClassCastException. The typeface family
        // is kept and only made bold.
        TextView obj = (TextView) view;
        obj.setTextColor(Color.parseColor(AppSettings.navIconColor));
        obj.setTypeface(obj.getTypeface(), Typeface.BOLD);
    }

    //Configure the text color of a textview as per theme nav text color
    public static void styleTextAsHeading(View view){
        TextView obj = (TextView) view;
        obj.setTextColor(Color.parseColor(AppSettings.navTextColor));
        obj.setTypeface(obj.getTypeface(), Typeface.BOLD);
    }

    //Paint the status bar black
    public void applyStatusBarStyle(Activity act) {
        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared. Below API 21 nothing changes.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(act.getResources().getColor(R.color.black));
        }
    }

    /**
     * Removes all WebView cookies, using the newer API from 22 and CookieSyncManager before that.
     */
    public void clearWebSessionData() {
        if(Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(AppContext.instance);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
        // Clears the whole default SharedPreferences file, not only web data, so every value
        // stored there is lost.
        PreferenceManager.getDefaultSharedPreferences(AppContext.instance).edit().clear().apply();
    }

    /**
     * 0 gives "unknown", and values from 1 to 1024, and negative ones, give "1 KB". Larger values
     * are divided by 1024 once, or twice when the first quotient reaches 1024, with integer
     * truncation.
     */
    public String formatFileSize(long kbSize) {
        if(kbSize > 1024) {
            int mbSize = (int)kbSize/1024;
            if(mbSize>=1024)
                return (mbSize/1024) + " MB";
            else
                return mbSize + " KB";
        } else if(kbSize == 0){
            return "unknown";
        } else {
            return "1 KB";
        }
    }

    /**
     * Formats a UTC "yyyy-MM-dd HH:mm:ss" string in local time as "Today h:mm", "Yesterday h:mm"
     * or the full date. Parse failure leaves 0, the epoch, which is then formatted as a full date.
     */
    public String formatMessageTime(String timeStr)
    {
        Calendar theDate = Calendar.getInstance();
        final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        new Date();
        long theLong = 0;
        try {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            theLong = sdf.parse(timeStr).getTime();
        }
        catch (ParseException e) {

        }

        // Calendar fields below are read in the device time zone, so "today" is decided by local
        // time, not UTC.
        theDate.setTimeInMillis(theLong);

        Calendar today = Calendar.getInstance();

        CharSequence s1 = "Today " + DateFormat.format("h:mm aa", theDate);
        CharSequence s2 = "Yesterday " + DateFormat.format("h:mm aa", theDate);
        CharSequence s3 = DateFormat.format("MMM dd-yyyy h:mm a", theDate); // Dec 12-2018 12:30 AM

        // Yesterday needs the same month and year and a day of the month exactly one lower. Across
        // a month or year boundary the full date form is used instead.
        if(today.get(Calendar.DAY_OF_MONTH) == theDate.get(Calendar.DAY_OF_MONTH) && today.get(Calendar.MONTH) == theDate.get(Calendar.MONTH) && today.get(Calendar.YEAR) == theDate.get(Calendar.YEAR)){    // This is Today
            return s1.toString();
        }else if ((today.get(Calendar.DAY_OF_MONTH) - theDate.get(Calendar.DAY_OF_MONTH)) == 1 && today.get(Calendar.MONTH) == theDate.get(Calendar.MONTH) && today.get(Calendar.YEAR) == theDate.get(Calendar.YEAR)){ // this is yesterday
            return s2.toString();
        }else{
            return s3.toString();
        }
    }

    /**
     * Applies theme colors from AppSettings by style code 1 to 10. Codes outside that range do
     * nothing, and every exception is swallowed, so a bad color string or wrong view type can
     * leave a view styled only in part.
     */
    public static void applyViewStyle(View parentView, int styleType) {
        try {
            switch(styleType) {
                case 1: //Apply text color
                    ((TextView) parentView).setTextColor(Color.parseColor(AppSettings.appThemeColor));
                    break;
                case 2: //Apply picker button style
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                        parentView.setBackground(colorDrawableFromHex(AppSettings.appThemeColor));
                    } else {
                        parentView.setBackgroundDrawable(colorDrawableFromHex(AppSettings.appThemeColor));
                    }
                    ((TextView) parentView).setTextColor(Color.parseColor(AppSettings.buttonTextColor));
                    break;
                // Cases 3 and 5 need a background whose current drawable is a GradientDrawable,
                // such as a shape. Other backgrounds throw, and the catch ignores the error.
                case 3: //apply button style
                    ((GradientDrawable)parentView.getBackground().getCurrent()).setColor(Color.parseColor(AppSettings.appThemeColor));
                    ((GradientDrawable)parentView.getBackground().getCurrent()).setStroke(1, Color.parseColor(AppSettings.appThemeColor));
                    ((TextView) parentView).setTextColor(Color.parseColor(AppSettings.buttonTextColor));
                    ((TextView) parentView).setTypeface(((TextView) parentView).getTypeface(), Typeface.BOLD);
                    break;
                case 4: //Apply Icon style
                    // mutate keeps the color filter off other views that share the same background
                    // drawable.
                    parentView.getBackground().mutate().setColorFilter(Color.parseColor(AppSettings.appThemeColor), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 5: //apply link style
                    ((GradientDrawable)parentView.getBackground().getCurrent()).setStroke(1, Color.parseColor(AppSettings.appThemeColor));
                    break;
                // Unselected tab text uses navTextColor, while the indicator and selected tab text
                // use navBgColor, on an appThemeColor strip.
                case 6: //style tab layout
                    ((TabLayout)parentView).setSelectedTabIndicatorColor(Color.parseColor(AppSettings.navBgColor));
                    ((TabLayout)parentView).setTabTextColors(Color.parseColor(AppSettings.navTextColor), Color.parseColor(AppSettings.navBgColor));
                    parentView.setBackgroundColor(Color.parseColor(AppSettings.appThemeColor));
                    break;
                case 7: //style checkbox
                    if(Build.VERSION.SDK_INT < 21) {
                        CompoundButtonCompat.setButtonTintList((CheckBox) parentView, ColorStateList.valueOf(Color.parseColor(AppSettings.appThemeColor)));
                    } else {
                        ((CheckBox)parentView).setButtonTintList(ColorStateList.valueOf(Color.parseColor(AppSettings.appThemeColor)));
                    }
                    break;
                case 8: //Apply image holder style
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                        parentView.setBackground(colorDrawableFromHex(AppSettings.appThemeColor));
                    } else {
                        parentView.setBackgroundDrawable(colorDrawableFromHex(AppSettings.appThemeColor));
                    }
                    break;
                case 9: //Apply Icon style - SELECTOR
                    // StateListDrawable uses the first state set that matches, so the three themed
                    // states must come before the empty default set, which matches everything.
                    StateListDrawable res = new StateListDrawable();
                    res.addState(new int[] { android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor(AppSettings.appThemeColor))); //Pressed state
                    res.addState(new int[] { android.R.attr.state_focused}, new ColorDrawable(Color.parseColor(AppSettings.appThemeColor))); //Focused state
                    res.addState(new int[] { android.R.attr.state_selected}, new ColorDrawable(Color.parseColor(AppSettings.appThemeColor))); //Selected state
                    // The default state uses a fixed color resource, not the theme, so only
                    // pressed, focused and selected items show the theme color.
                    res.addState(new int[] {}, new ColorDrawable(AppContext.instance.getResources().getColor(R.color.bottom_bar_icon_color)));  	//default state
                    parentView.setBackgroundDrawable(res);
                    break;
                case 10: //Apply toolbar background
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                        parentView.setBackground(colorDrawableFromHex(AppSettings.navBgColor));
                    } else {
                        parentView.setBackgroundDrawable(colorDrawableFromHex(AppSettings.navBgColor));
                    }
                    break;
            }
        } catch(Exception ex) {

        }
    }

    /**
     * Darkness is 1 minus weighted brightness over 255. White gives 0 and is light, black gives 1,
     * and pure red gives 0.701, so both are dark. Gray 128 gives 0.498, just under the 0.5 cutoff,
     * so it counts as light.
     */
    public static boolean isDarkColor(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/255;
        if(darkness<0.5){
            return false; // It's a light color
        }else{
            return true; // It's a dark color
        }
    }

    /**
     * Multiplies dp by the screen density. For example, 16 dp at density 2.0 returns 32 px.
     */
    public static float dpToPixels(final Context context, final float dp)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Parses a UTC "yyyy-MM-dd HH:mm:ss" string to epoch milliseconds. An empty string or an
     * unparsable one both return 0, so 0 also means no valid time.
     */
    public long parseUtcToMillis(String utcTime) {
        if(utcTime.isEmpty())
            return 0;

        final String UTC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(UTC_DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date = sdf.parse(utcTime);
            return date.getTime();
        } catch (ParseException e) {

        }

        return 0;
    }

}
