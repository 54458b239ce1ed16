/*
 * Holds the app-wide configuration as static fields shared across the process. The values are
 * filled from server JSON, persisted through MessageSender into a settings row and a bottom-bar
 * tab table, and read back from those tables. applyServerSettings parses the JSON into the
 * statics, writes them with saveSettingsToDb, then reloads with loadSettingsFromDb, so the statics
 * end up matching what was stored, including the derived awsConfigured flag and the tab list.
 * Intro slides are kept in the default SharedPreferences instead of the database. Static helpers
 * use the current values to look up tab text by channel type and to recognise S3 URLs and strip
 * their bucket prefix.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppSettings {

    public static int nameFormat, appTheme, geoLocationFrequency;
    public static String updateUrl = "";
    public static String feedbackEmail = "";
    public static int groupBy;
    public static int mergeBroadcast;
    public static int screenshotDisabled;
    /**
     * Defaults to 1, the same fallback applyServerSettings uses for "smsmethod".
     */
    public static int smsMethod = 1;
    public static int awsBucketType;
    public static int hideGallery;
    public static int showBottomBar;
    public static int showChannelDesc;
    public static int showNewChatIcon = 1;
    public static int requireLocUpdate;
    /**
     * Defaults to 180, matching the "freqnsec" fallback in applyServerSettings.
     */
    public static int locUpdateFrequency = 180;
    public static String privacyUrl = "";
    public static String awsBucketName = "";
    public static String awsAccessKey = "";
    public static String awsSecretKey = "";
    public static String awsRegion = "";
    /**
     * Derived on every loadSettingsFromDb and never read from JSON; isAwsUrl returns false while
     * it is false.
     */
    public static boolean awsConfigured;

    /**
     * These initializers call getString on AppContext.instance, so that instance must exist before
     * this class is first touched, or class initialisation fails with a NullPointerException.
     */
    public static String appThemeColor = AppContext.instance.getString(R.string.app_theme_color);
    public static String buttonTextColor = AppContext.instance.getString(R.string.button_text_color);
    public static String navBgColor = AppContext.instance.getString(R.string.nav_bg_color);
    public static String navTextColor = AppContext.instance.getString(R.string.nav_item_color);
    public static String navIconColor = AppContext.instance.getString(R.string.nav_item_color);
    public static String defaultBgColor = "F5F5F5";
    public static int paymentEnabled = 0, auditRequired = 0, auditMaxCount = 100;
    /**
     * Cleared by ChatDeleteCallback when an audit upload gets a response or an error.
     */
    public static boolean busy = false;
    public static int auditMaxTime = 24;
    public static int sortMode = 1;
    public static String cipherAlgorithm = "AES-256-CBC";
    public static String cipherKey = "YOUR_CIPHER_KEY";
    public static String cipherIv = "01";

    /**
     * Stays null until a load or a server update supplies tabs; each of those replaces the whole
     * list instead of editing it.
     */
    public static ArrayList<TabItem> tabs;
    public static boolean hasIntro = false;

    /**
     * Returns the text of the first tab whose channelType equals type. For example, with tabs of
     * types 2 and 5, asking for 5 gives the second tab's text. It returns "" when there are no
     * tabs or no tab matches.
     */
    public static String tabTextForChannel(int type) {
        if (tabs == null || tabs.isEmpty()) {
            return "";
        }
        for (TabItem item : tabs) {
            if (item.channelType == type) {
                return item.text;
            }
        }
        return "";
    }

    public static int tabCount() {
        if (tabs == null) {
            return 0;
        }
        return tabs.size();
    }

    /**
     * Reads only the first settings row. If the cursor is empty, every static keeps its previous
     * value, but awsConfigured, the tabs and the intro slides are still re-derived below.
     */
    private void loadSettingsFromDb() {
        MessageSender db = new MessageSender(AppContext.instance);
        Cursor ac = db.getSettingsCursor();
        if (ac.moveToFirst()) {
            nameFormat = ac.getInt(ac.getColumnIndex("NameFormat"));
            appTheme = ac.getInt(ac.getColumnIndex("AppTheame"));
            geoLocationFrequency = ac.getInt(ac.getColumnIndex("GeoLocationFrequency"));
            privacyUrl = ac.getString(ac.getColumnIndex("PrivacyURL"));
            feedbackEmail = ac.getString(ac.getColumnIndex("FeedbackEmail"));
            groupBy = ac.getInt(ac.getColumnIndex("GroupBy"));
            showBottomBar = ac.getInt(ac.getColumnIndex("ShowBottomBar"));
            mergeBroadcast = ac.getInt(ac.getColumnIndex("MergeBroadcast"));
            hideGallery = ac.getInt(ac.getColumnIndex("HideGallery"));
            // Forced to 0 on every load, whatever was saved from the server.
            showChannelDesc = 0;
            updateUrl = ac.getString(ac.getColumnIndex("ClintUpdateURL"));
            awsBucketName = ac.getString(ac.getColumnIndex("AWSBucketName"));
            awsSecretKey = ac.getString(ac.getColumnIndex("AWSSecretKey"));
            awsAccessKey = ac.getString(ac.getColumnIndex("AWSAccessKey"));
            awsRegion = ac.getString(ac.getColumnIndex("AWSRegion"));
            screenshotDisabled = ac.getInt(ac.getColumnIndex("isScreenshotDisabled"));
            smsMethod = ac.getInt(ac.getColumnIndex("SmsMethod"));
            // Unlike the surrounding reads, these use getColumnIndexOrThrow, so a table without
            // these columns raises IllegalArgumentException.
            requireLocUpdate = ac.getInt(ac.getColumnIndexOrThrow("RequireLocUpdate"));
            locUpdateFrequency = ac.getInt(ac.getColumnIndexOrThrow("LocUpdateFrequency"));
            showNewChatIcon = ac.getInt(ac.getColumnIndex("EnableNewChatIcon"));
            awsBucketType = ac.getInt(ac.getColumnIndex("AWSBucketType"));
            paymentEnabled = ac.getInt(ac.getColumnIndex("IsPaymentEnabled"));
            auditRequired = ac.getInt(ac.getColumnIndex("isAuditRequired"));
            auditMaxCount = ac.getInt(ac.getColumnIndex("AuditMaxCount"));
            auditMaxTime = ac.getInt(ac.getColumnIndex("AuditMaxTime"));
        }
        ac.close();
        // The region is not part of this check; only the access key, bucket name and secret key
        // must be non-empty.
        awsConfigured = !awsAccessKey.isEmpty() && !awsBucketName.isEmpty() && !awsSecretKey.isEmpty();
        Cursor tc = new MessageSender(AppContext.instance).getBottomBarTabs();
        // The list is replaced only when the table has rows; an empty table leaves the current
        // list, even an empty one, untouched.
        if (tc.moveToFirst()) {
            if (tabs != null) {
                tabs.clear();
                tabs = null;
            }
            tabs = new ArrayList<>();
            do {
                TabItem ti = new TabItem();
                ti.text = tc.getString(tc.getColumnIndex("TabText"));
                ti.sortOrder = tc.getInt(tc.getColumnIndex("SortOrder"));
                ti.channelType = tc.getInt(tc.getColumnIndex("ChannelType"));
                ti.icon = tc.getString(tc.getColumnIndex("TabICN"));
                ti.selectedIcon = tc.getString(tc.getColumnIndex("TabSelectedICN"));
                tabs.add(ti);
            } while (tc.moveToNext());
        }
        tc.close();
        // Example: the server sends tabbars whose statuses are all 0. applyServerSettings leaves
        // an empty list, nothing is inserted, the reload keeps that empty list, and this step
        // resets appTheme to 0.
        if (tabs != null && tabs.size() == 0) {
            appTheme = 0;
        }

        loadIntroSlides();

    }

    /**
     * The bottom-bar table is cleared first, so after the call it holds exactly one row per
     * current tab, or none when tabs is null.
     */
    public void saveSettingsToDb() {
        AppDatabase db = new MessageSender(AppContext.instance);
        db.clearBottomBar();
        ContentValues ac = new ContentValues();
        //global settings
        ac.put("NameFormat", nameFormat);
        ac.put("AppTheame", appTheme);
        ac.put("GeoLocationFrequency", geoLocationFrequency);
        ac.put("ClintUpdateURL", updateUrl);
        ac.put("FeedbackEmail", feedbackEmail);
        ac.put("GroupBy", groupBy);
        ac.put("MergeBroadcast", mergeBroadcast);
        ac.put("HideGallery", hideGallery);
        ac.put("ShowChannelDesc", showChannelDesc);
        ac.put("ShowBottomBar", showBottomBar);
        ac.put("AWSBucketName", awsBucketName);
        ac.put("AWSSecretKey", awsSecretKey);
        ac.put("AWSAccessKey", awsAccessKey);
        ac.put("AWSRegion", awsRegion);
        ac.put("RequireLocUpdate", requireLocUpdate);
        ac.put("LocUpdateFrequency", locUpdateFrequency);
        ac.put("EnableNewChatIcon", showNewChatIcon);
        //colors
        ac.put("AppThemeColor", appThemeColor);
        ac.put("NavBGColor", navBgColor);
        ac.put("NavTextColor", navTextColor);
        ac.put("NavIconColor", navIconColor);
        ac.put("DefaultBGColor", defaultBgColor);
        ac.put("ButtinTextColor", buttonTextColor);
        ac.put("IsPaymentEnabled", paymentEnabled);
        ac.put("isAuditRequired", auditRequired);
        ac.put("AuditMaxCount", auditMaxCount);
        ac.put("AuditMaxTime", auditMaxTime);
        ac.put("isScreenshotDisabled", screenshotDisabled);
        ac.put("SmsMethod", smsMethod);
        ac.put("AWSBucketType", awsBucketType);

        // Settings are written before the tab rows; the tabs go through insertBottomBar one row at
        // a time.
        db.updateSettings(ac);
        if (tabs != null) {
            for (TabItem ti : tabs) {
                ContentValues tc = new ContentValues();
                tc.put("TabText", ti.text);
                tc.put("SortOrder", ti.sortOrder);
                tc.put("ChannelType", ti.channelType);
                tc.put("TabICN", ti.icon);
                tc.put("TabSelectedICN", ti.selectedIcon);
                db.insertBottomBar(tc);
            }
        }
    }

    public static boolean isAwsUrl(String url) {
        return awsConfigured && (
                url.contains(awsBucketName + ".s3.amazonaws.com") ||
                        url.contains(awsRegion + ".s3.amazonaws.com/" + awsBucketName) ||
                        url.contains("s3-" + awsRegion + ".amazonaws.com/" + awsBucketName)
        );
    }

    /**
     * The Resources argument is not used; loading comes only from the database and preferences.
     */
    public void load(Resources res) {
        loadSettingsFromDb();


    }

    /**
     * Each absent key falls back to the default given here, so a partial JSON overwrites earlier
     * values instead of keeping them. A null json changes nothing and saves nothing.
     */
    public void applyServerSettings(JSONObject json) {
        if (json == null) {
            return;
        }
        geoLocationFrequency = json.optInt("Geo Location Frequency", 0);
        nameFormat = json.optInt("nameformat", 0);
        appTheme = json.optInt("theme", 0);
        updateUrl = json.optString("update_url", "");
        feedbackEmail = json.optString("feedbackemail", "");
        groupBy = json.optInt("groupby", 0);
        mergeBroadcast = json.optInt("mergebroadcast", 0);
        hideGallery = json.optInt("hidegallery", 0);
        showBottomBar = json.optInt("displaybbar", 1);
        showChannelDesc = json.optInt("showchanneldescription", 0);
        showNewChatIcon = json.optInt("shownewchaticon", 1);
        requireLocUpdate = json.optInt("reqlocfreq", 0);
        locUpdateFrequency = json.optInt("freqnsec", 180);
        paymentEnabled = json.optInt("payment_enabled", 0);
        auditRequired = json.optInt("isauditrequired", 0);
        auditMaxCount = json.optInt("auditmaxcount", 0);
        auditMaxTime = json.optInt("auditmaxtime", 0);
        screenshotDisabled = json.optInt("isScreenshotDisabled", 0);
        smsMethod = json.optInt("smsmethod", 1);
        awsBucketType = json.optInt("awsbuckettype", 0);
        // Tabs are parsed only for a non-zero theme. With theme 0 the existing list is kept and
        // saved again unchanged.
        if (appTheme != 0) {
            JSONArray tabsJson = json.optJSONArray("tabbars");
            if (tabsJson == null) {
                //no tab bars given: switch back to the default theme
                appTheme = 0;
            } else {
            if (tabs != null) {
                tabs.clear();
                tabs = null;
            }
            tabs = new ArrayList<>();
            for (int i = 0; i < tabsJson.length(); i++) {
                JSONObject oi = tabsJson.optJSONObject(i);
                TabItem ti = new TabItem();
                // optString returns "" for a missing name, so a tab without a name gets empty
                // text.
                ti.text = oi.optString("name").trim();
                ti.sortOrder = oi.optInt("sortvalue", 0);
                ti.channelType = oi.optInt("channeltype", 0);
                // The icon is stored wrapped in braces, so a missing icon becomes "{}".
                ti.icon = "{" + oi.optString("icon").trim() + "}";
                ti.selectedIcon = "{" + oi.optString("selectedicon").trim() + "}";
                // Only tabs with status 1 are kept; the other entries are parsed and then dropped.
                if (oi.optInt("status", 0) == 1) {
                    tabs.add(ti);
                }
            }
            }
        }
        // Without "s3_settings" the previous AWS values stay in place and are saved again.
        if (json.has("s3_settings")) {
            applyS3Settings(json.optJSONObject("s3_settings"));
        }
        saveIntroData(json.optJSONArray("app_intro_details"));
        // Saving before loading lets the reload recompute awsConfigured and apply the empty-tab
        // theme reset from the stored data.
        saveSettingsToDb();
        loadSettingsFromDb();
        // The notifier restarts only when the server sent "reqlocfreq", the reloaded value is 1,
        // and an approved subscription exists. Stopping first means the restart picks up the new
        // frequency.
        if (json.has("reqlocfreq")) {
            if (requireLocUpdate == 1) {
                if (new MessageSender(AppContext.instance).hasApprovedSubscription()) {
                    AppContext.instance.stopNotifier();
                    AppContext.instance.startNotifier();
                }
            }
        }

    }

    /**
     * A missing key becomes "". A missing bucket, access key or secret key therefore turns
     * awsConfigured off at the next load.
     */
    private void applyS3Settings(JSONObject json) {
        if (json == null) {
            return;
        }
        awsBucketName = json.optString("buc", "");
        awsAccessKey = json.optString("accesskey", "");
        awsSecretKey = json.optString("seckey", "");
        awsRegion = json.optString("region", "");
    }

    /**
     * Inverts a JSON object of arrays into a single-quoted text map. For example, {"news":[1,2]}
     * builds "{'1' : 'news','2' : 'news',}", and the replace below trims it to "{'1' : 'news','2'
     * : 'news'}". An empty object gives "{}".
     */
    public void storeTabMapping(String sJson) {
        try {
            JSONObject json = new JSONObject(sJson);
            // maps every listed message type to the key it was listed under
            String strChannelToMsgTypes = "{";
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONArray arr = (JSONArray) json.get(key);
                for (int i = 0; i < arr.length(); i++) {
                    strChannelToMsgTypes += "'" + arr.get(i) + "' : '" + key + "',";
                }
            }
            strChannelToMsgTypes += "}";
            strChannelToMsgTypes = strChannelToMsgTypes.replace(",}", "}");
            MessageSender db = new MessageSender(AppContext.instance);
            db.setAckMsgJson(strChannelToMsgTypes);
            AppContext.instance.coreManager.loadSettingsFromDb();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One bottom-bar tab, built either from a database row or from a "tabbars" entry. It is an
     * inner class, so it is created from instance methods.
     */
    public class TabItem {
        public String text = "";
        public String icon = "";
        public String selectedIcon = "";
        public int sortOrder = 0;
        public int channelType = 0;
        public int flags = 0;
    }

    /**
     * Rebuilds the intro arrays from preferences. If the flag is false, the arrays keep their
     * previous contents. A parse failure clears hasIntro before the arrays are reallocated.
     */
    void loadIntroSlides() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.instance);
        hasIntro = prefs.getBoolean("HasIntro", false);
        if (hasIntro) {
            String tData = prefs.getString("inroData", "");
            try {
                JSONArray introData = new JSONArray(tData);
                introImages = new String[introData.length()];
                introTexts = new String[introData.length()];
                for (int i = 0; i < introData.length(); i++) {
                    JSONObject slide = introData.optJSONObject(i);
                    introTexts[i] = slide.optString("intro_text");
                    introImages[i] = slide.optString("android_slider_image");
                }
            } catch (JSONException je) {
                hasIntro = false;
            }
        }
    }

    /**
     * Parallel arrays: index i of each one describes the same slide.
     */
    public static String[] introTexts, introImages;

    /**
     * hasIntro is only ever set to true here. An empty array is still stored and keeps the
     * previous flag, so a later load with a true flag yields zero-length arrays.
     */
    void saveIntroData(JSONArray data) {
        if (data == null) {
            return;
        }
        if (data.length() > 0) {
            hasIntro = true;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.instance);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("HasIntro", hasIntro);
        editor.putString("inroData", data.toString());
        editor.apply();
    }

    public static String extractS3Path(String url) {
        String basePath = "";
        if (url.contains(awsBucketName + ".s3.amazonaws.com")) {
            basePath = url.substring(0, url.indexOf(awsBucketName + ".s3.amazonaws.com")) +
                awsBucketName + ".s3.amazonaws.com/";
        } else if (url.contains(awsRegion + ".s3.amazonaws.com/" + awsBucketName)) {
            basePath = url.substring(0, url.indexOf(awsRegion + ".s3.amazonaws.com/" + awsBucketName)) +
                awsRegion + ".s3.amazonaws.com/" + awsBucketName + "/";
        } else if (url.contains("s3-" + awsRegion + ".amazonaws.com/" + awsBucketName)) {
            basePath = url.substring(0, url.indexOf("s3-" + awsRegion + ".amazonaws.com/" + awsBucketName)) +
                "s3-" + awsRegion + ".amazonaws.com/" + awsBucketName + "/";
        }
        // Returns "" when no form matches, so callers cannot tell that case apart from a URL with
        // nothing after the prefix.
        if (basePath.equals("")) {
            return "";
        }
        return url.substring(url.indexOf(basePath) + basePath.length());
    }

}
