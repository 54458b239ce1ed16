/*
 * Decides which screen the app opens after launch and starts it. saveScreenFlags writes a string
 * of letters, one per setup step that applies: A always, then B to H in fixed order.
 * routeToNextScreen walks that string. While setup is incomplete it picks the letter after the
 * last stored screen code and opens that step; once setup is complete it chooses among
 * re-authentication, the profile form, pending-device screens, a notification target or home. A
 * step with nothing to show stores its code and calls routeToNextScreen again, so one call can
 * advance several letters.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import app.feed.ProfileExtraInfo;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.EmailVerificationActivity;
import com.lanlatro.ufaconnect.activities.FirstScreenIntroHelp;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.activities.MobileVerificaionActivity;
import com.lanlatro.ufaconnect.activities.MobileVerification;
import com.lanlatro.ufaconnect.activities.PendingActivity;
import com.lanlatro.ufaconnect.activities.ProfileActivity;
import com.lanlatro.ufaconnect.activities.SearchActivity;
import com.lanlatro.ufaconnect.activities.SettingMapsActivity;
import com.lanlatro.ufaconnect.activities.UnreadActivity;
import com.lanlatro.ufaconnect.activities.UserAppRoleChooserActivity;
import com.lanlatro.ufaconnect.authentication.AppAuthView;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.firebasesignin.FirebaseMobileVerification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class BaseContextHelper {
    /**
     * Used to build every intent and read config strings; starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK when it is not an Activity.
     */
    private Context context = null;

    public BaseContextHelper(Context cntxt) {
        this.context = cntxt;
    }

    private String getStoredNumber() {
        return new MessageSender(this.context).getLastScreenCode();
    }

    private String getStoredCode() {
        return new MessageSender(this.context).getScreenFlags();
    }

    private boolean isStoredFlagSet() {
        return new MessageSender(this.context).isSetupComplete();
    }

    /**
     * True when the stored auth expiry time parses to 0 milliseconds; routeToNextScreen then sends
     * auth-method-1 users back to AppAuthView. The parsed current time plays no part in the
     * result.
     */
    private boolean isTimestampZero() {
        long expTime = AppContext.instance.coreManager.parseUtcToMillis(AppContext.instance.coreManager.appAuthExpTime);
        String currentUtc = AppContext.instance.coreManager.getCurrentUtcTime();
        AppContext.instance.coreManager.parseUtcToMillis(currentUtc);
        return expTime == 0;
    }

    /**
     * Builds the destination for a tapped notification from
     * AppContext.instance.notificationExtras. An exception, such as missing extras, a null msgtype
     * or a phone number that is too short, lands in the catch and yields home with the subscribed
     * channels. A thread id that matches no row returns null, which routeToNextScreen also
     * replaces with home.
     */
    private Intent buildNotificationIntent() {
        Bundle extras = AppContext.instance.notificationExtras;
        Intent shunt;
        try {
            String messageType = extras.getString("msgtype");
            int switchOn = -1;
            // Because the hash switch is followed by equals, only a msgtype exactly equal to
            // KAST_CHAT selects case 0; every other value falls through to the unread list.
            switch (messageType.hashCode()) {
                case -1953531808:
                    if (messageType.equals("KAST_CHAT")) {
                        switchOn = 0;
                    }
                    break;
            }
            switch (switchOn) {
                case 0:
                    String threadid;
                    // ctt 5 takes the thread id from cmdid; any other ctt takes it from ctid.
                    if (extras.getInt("ctt") == 5) {
                        threadid = extras.getString("cmdid");
                    } else {
                        threadid = extras.getString("ctid");
                    }
                    Cursor chatthread = new MessageSender(AppContext.instance).getChatThread(threadid);
                    if (chatthread.getCount() > 0) {
                        shunt = new Intent(AppContext.instance, KastChatActivity.class);
                        shunt.putExtra("requestFrom", "Notification");
                        shunt.putExtra("pthreadid", chatthread.getLong(chatthread.getColumnIndex("_id")));
                        shunt.putExtra("kastid", chatthread.getLong(chatthread.getColumnIndex("KastID")));
                        shunt.putExtra("channelid", chatthread.getLong(chatthread.getColumnIndex("ChannelID")));
                        shunt.putExtra("threadtype", chatthread.getInt(chatthread.getColumnIndex("ThreadType")));

                        // Thread type sets the title and subtitle: 1 gives creator name over
                        // title, 2 title over channel name, 3 creator name over channel name, 4
                        // channel name over channel handle. Any other type is treated as
                        // one-to-one and also carries the destination DID.
                        if (chatthread.getInt(chatthread.getColumnIndex("ThreadType")) == 1 || chatthread.getInt(chatthread.getColumnIndex("ThreadType")) == 2) {
                            if (chatthread.getInt(chatthread.getColumnIndex("ThreadType")) == 1) {
                                shunt.putExtra("title", chatthread.getString(chatthread.getColumnIndex("ThreadCreatorName")));
                                shunt.putExtra("titlesub", chatthread.getString(chatthread.getColumnIndex("Title")));
                            } else {
                                shunt.putExtra("title", chatthread.getString(chatthread.getColumnIndex("Title")));
                                shunt.putExtra("titlesub", chatthread.getString(chatthread.getColumnIndex("ChannelName")));
                            }
                        } else if (chatthread.getInt(chatthread.getColumnIndex("ThreadType")) == 3 || chatthread.getInt(chatthread.getColumnIndex("ThreadType")) == 4) {
                            if (chatthread.getInt(chatthread.getColumnIndex("ThreadType")) == 3) {
                                shunt.putExtra("title", chatthread.getString(chatthread.getColumnIndex("ThreadCreatorName")));
                                shunt.putExtra("titlesub", chatthread.getString(chatthread.getColumnIndex("ChannelName")));
                            } else {
                                shunt.putExtra("title", chatthread.getString(chatthread.getColumnIndex("ChannelName")));
                                shunt.putExtra("titlesub", chatthread.getString(chatthread.getColumnIndex("ChannelHandle")));
                            }
                        } else {
                            shunt.putExtra("title", chatthread.getString(chatthread.getColumnIndex("ThreadCreatorName")));
                            shunt.putExtra("onetoonedestdid", chatthread.getString(chatthread.getColumnIndex("ThreadCreatorDID")));
                            String destno = chatthread.getString(chatthread.getColumnIndex("ThreadCreatorNo"));

                            // The full number is shown only when ChatThreadOneToOneStatus is 2.
                            if (chatthread.getInt(chatthread.getColumnIndex("ChatThreadOneToOneStatus")) == 2) {
                                shunt.putExtra("titlesub", destno);
                            } else {
                                // Mask the middle of the number, keeping the first four and last two characters
                                String prefix = destno.substring(0, 4);
                                String mid = destno;
                                mid = mid.substring(4, mid.length() - 2);
                                String suffix = destno.substring(destno.length() - 2, destno.length());
                                // Replaces each lowercase letter or digit in the middle with X.
                                // For example "12345678" gives prefix "1234", middle "56" becoming
                                // "XX" and suffix "78", so "1234XX78". A number shorter than six
                                // characters makes substring throw, which sends the whole method
                                // to the home fallback.
                                mid = mid.replaceAll("[[a-z][0-9]]", "X");
                                destno = prefix + mid + suffix;
                                shunt.putExtra("titlesub", destno);
                            }
                        }
                    } else
                        shunt = null;

                    chatthread.close();
                    break;

                default:
                    shunt = new Intent(AppContext.instance, UnreadActivity.class);
                    shunt.putExtra("requestFrom", "Notification");
                    break;
            }

            // Cleared only on the normal path, so the next routing goes home instead of rebuilding
            // this intent; after an exception the flag stays as it was.
            AppContext.instance.openedFromNotification = false;
        } catch (Exception ex) {
            shunt = new Intent(this.context, HomeActivity.class);
            shunt.putExtra("FragmentToPlace", "SubscribedChannel");
        }

        return shunt;
    }

    /**
     * Letters always follow the order A to H, so routeToNextScreen visits the steps in that order.
     * For example, intro help on and a required profile form, with every other condition off, give
     * "ABG".
     */
    public void saveScreenFlags() {
        String flagSet = "A";

        if (this.context.getString(R.string.config_hasintrohelp).equals("1"))
            flagSet += "B";

        // A mandatory flag from coreManager adds the step even when the config switch is not "1".
        if (this.context.getString(R.string.config_show_mobile_reg).equals("1") || AppContext.instance.coreManager.isMobileVerificationMandatory)
            flagSet += "C";

        if (this.context.getString(R.string.config_show_email_reg).equals("1") || AppContext.instance.coreManager.isEmailVerificationMandatory)
            flagSet += "D";

        if (AppContext.instance.coreManager.isLocationVerificationMandatory)
            flagSet += "E";

        if (AppContext.instance.coreManager.hasAppRoles)
            flagSet += "F";

        if (new MessageSender(this.context).profileFormRequired())
            flagSet += "G";

        // Step H is never added when the app code equals the literal here. Otherwise it needs the
        // gallery config on, hideGallery at 0 and theme 0 or 1.
        if (!this.context.getString(R.string.config_appcode).equals("LIMEKAST")) {
            if (this.context.getString(R.string.config_show_gallery).equals("1") && AppSettings.hideGallery == 0 && (AppSettings.appTheme == 0 || AppSettings.appTheme == 1))
                flagSet += "H";
        }

        new MessageSender(this.context).setScreenFlags(flagSet);
    }

    /**
     * Returns false while a mandatory step is still open: an unverified mobile, email or location,
     * or a required profile form that config shows. Otherwise, with auth method 1 and a stored
     * expiry, it returns true only while the expiry is not earlier than the current UTC time. A
     * parse failure, or any other case, returns true.
     */
    public boolean needsProfileUpdate() {
        if (AppContext.instance.coreManager.isMobileNoVerified == 0 && AppContext.instance.coreManager.isMobileVerificationMandatory)
            return false;
        else if (AppContext.instance.coreManager.isEmailVerificationMandatory && !AppContext.instance.coreManager.isEmailVerified)
            return false;
        else if (AppContext.instance.coreManager.isLocationVerificationMandatory && AppContext.instance.coreManager.isLocationVerified == 0)
            return false;
        else if (AppContext.instance.coreManager.settingsCache.formRequired && this.context.getString(R.string.config_showprofileform).equals("1"))
            return false;
        else if
                (
                AppContext.instance.coreManager.appAuthMethod == 1 &&
                        !AppContext.instance.coreManager.appAuthExpTime.isEmpty()
                )
        {
            String currentTimeStamp = AppContext.instance.coreManager.getCurrentUtcTime();
            String regExpiryTime = AppContext.instance.coreManager.appAuthExpTime;

            // Both timestamps must match this exact pattern; one that does not parse throws, and
            // the catch turns that into true.
            SimpleDateFormat iso_dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date dateUtc = iso_dateformat.parse(currentTimeStamp);
                Date dateExp = iso_dateformat.parse(regExpiryTime);

                return (dateExp.compareTo(dateUtc) >= 0);

            } catch (Exception ex) {
                return true;
            }
        }

        return true;
    }

    /**
     * Always returns true; the real effect is the activity it starts, and some branches start
     * none.
     */
    public boolean routeToNextScreen() {
        Intent intent;
        // Setup is finished: the first matching condition wins, so an expired auth beats a pending
        // form, and device status beats a notification.
        if (this.isStoredFlagSet()) {
            if (AppContext.instance.coreManager.appAuthMethod == 1 && this.isTimestampZero()) {
                intent = new Intent(this.context, AppAuthView.class);
                intent.putExtra("FromPending", true);
            } else if (
                    AppContext.instance.coreManager.settingsCache.formRequired
                            && AppContext.instance.coreManager.settingsCache.formRequired
                            && AppContext.instance.coreManager.settingsCache.formId != 0
                            && this.context.getString(R.string.config_showprofileform).equals("1")
                    )
            {
                AppContext.instance.coreManager.loadSettingsFromDb();
                AppContext.instance.coreManager.loadSettingsFromDb();
                intent = new Intent(this.context, ProfileActivity.class);
                intent.putExtra("FROM", ProfileActivity.ProfileSection.Flash.toString());
                intent.putExtra("needFormUpdate", true);

            } else if (
                    AppContext.instance.coreManager.deviceRegistrationStatus != 1
                            &&
                            AppContext.instance.coreManager.deviceRegistrationStatus != 2
                    )
            {
                // A registration status other than 1 or 2 opens the pending screen without the
                // multiple-device marker; the "device_blocked" pref below opens it with the marker
                // set.
                intent = new Intent(this.context, PendingActivity.class);
                intent.putExtra("isMultipleDeviceBlock", false);
            } else if (AppContext.prefs.getBoolean("device_blocked", false)) {
                intent = new Intent(this.context, PendingActivity.class);
                intent.putExtra("isMultipleDeviceBlock", true);
            } else if (AppContext.instance.openedFromNotification) {
                intent = buildNotificationIntent();
            } else {
                intent = new Intent(this.context, HomeActivity.class);
                intent.putExtra("FragmentToPlace", "SubscribedChannel");
            }

            // buildNotificationIntent returns null when the thread is not found, and home is used
            // instead.
            if (intent == null) {
                intent = new Intent(this.context, HomeActivity.class);
                intent.putExtra("FragmentToPlace", "SubscribedChannel");
            }

            // The context may not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
            // start an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } else {
            // The next step is the letter after the last stored screen code. For example, flags
            // "ABCG" with stored "C" give "G"; stored "G", the last letter, gives "", which
            // reaches the default case.
            String code = this.charAfter(this.getStoredCode(), this.getStoredNumber());

            switch (code) {
                case "A":
                    // Flags saved by saveScreenFlags begin with A, so "A" comes back only when the
                    // stored code is absent from the flags, as charAfter then returns the first
                    // letter; nothing is started.
                    intent = null;
                    break;

                case "B":
                    intent = new Intent(this.context, FirstScreenIntroHelp.class);
                    break;

                case "C":
                    // smsMethod 1 uses in-app verification, choosing MobileVerification when no
                    // type-1 profile extras exist and MobileVerificaionActivity when some do; any
                    // other method uses the Firebase screen.
                    if (AppContext.instance.coreManager.smsMethod == 1) {
                        ArrayList<ProfileExtraInfo> mobileExtra = new MessageSender(AppContext.instance).getProfileExtras(1);
                        if (mobileExtra == null || mobileExtra.size() == 0) {
                            intent = new Intent(this.context, MobileVerification.class);
                        } else
                            intent = new Intent(this.context, MobileVerificaionActivity.class);

                        intent.putExtra("FromPending", true);

                    } else {
                        intent = new Intent(this.context, FirebaseMobileVerification.class);
                        intent.putExtra("FromPending", true);
                    }
                    break;

                case "D":
                    // Auth method 1 replaces email verification with AppAuthView.
                    if (AppContext.instance.coreManager.appAuthMethod == 1) {
                        intent = new Intent(this.context, AppAuthView.class);
                        intent.putExtra("FromPending", true);

                    } else {
                        intent = new Intent(this.context, EmailVerificationActivity.class);
                        intent.putExtra("FromPending", true);
                    }
                    break;

                case "E":
                    intent = new Intent(this.context, SettingMapsActivity.class);
                    intent.putExtra("activityFrom", "Flash");
                    break;

                case "F":
                    AppContext.instance.coreManager.loadSettingsFromDb();
                    intent = new Intent(this.context, UserAppRoleChooserActivity.class);
                    intent.putExtra("requestFrom", "Registration");
                    break;

                case "G":
                    AppContext.instance.coreManager.loadSettingsFromDb();
                    AppContext.instance.coreManager.loadSettingsFromDb();

                    // With no profile fields, or no form configured for display, step G is skipped
                    // by storing "G" and recursing, which moves on to H or, when G is last, into
                    // the default case.
                    if (new MessageSender(this.context).hasProfileFields()) {
                        if (AppContext.instance.coreManager.settingsCache.formId != 0 && this.context.getString(R.string.config_showprofileform).equals("1")) {
                            intent = new Intent(this.context, ProfileActivity.class);
                            intent.putExtra("FROM", ProfileActivity.ProfileSection.Flash.toString());
                            intent.putExtra("needFormUpdate", false);
                        } else {
                            this.storeScreenCode("G");
                            this.routeToNextScreen();
                            return true;
                        }
                    } else {
                        this.storeScreenCode("G");
                        this.routeToNextScreen();
                        return true;
                    }
                    break;

                case "H":
                    if (
                            AppContext.instance.coreManager.deviceRegistrationStatus == 3
                                    ||
                                    AppContext.instance.coreManager.deviceRegistrationStatus == 4
                            )
                    {
                        // Device status 3 to 6 shows the pending screen instead of the gallery
                        // search; both status pairs build the same intent.
                        intent = new Intent(this.context, PendingActivity.class);
                        intent.putExtra("isMultipleDeviceBlock", false);
                    } else if (
                            AppContext.instance.coreManager.deviceRegistrationStatus == 5
                                    ||
                                    AppContext.instance.coreManager.deviceRegistrationStatus == 6
                            )
                    {
                        intent = new Intent(this.context, PendingActivity.class);
                        intent.putExtra("isMultipleDeviceBlock", false);
                    } else {
                        intent = new Intent(this.context, SearchActivity.class);
                        intent.putExtra("isFromIntro", true);
                    }
                    break;

                default:
                    // Past the last letter: setup is marked complete and the recursive call takes
                    // the setup-finished branch, as long as the stored flag reads back as set.
                    this.storeRedirectFlag(true);
                    this.routeToNextScreen();
                    return true;
            }

            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
            }
        }

        return true;
    }

    /**
     * Records the step just passed; charAfter uses it to find the next letter.
     */
    public void storeScreenCode(String code) {
        new MessageSender(this.context).setLastScreenCode(code);
    }

    // Returns the character that follows the first occurrence of target in s, or "" when there is none
    private String charAfter(String s, String target) {
        // When target is absent, indexOf gives -1 and the method returns the first character of s;
        // it returns "" when target is the last character.
        int pos = s.indexOf(target);

        if (s.length() > 0 && pos + 1 != s.length()) {
            return Character.toString(s.charAt(pos + 1));
        }

        return "";
    }

    /**
     * Sets the setup-complete flag that isStoredFlagSet reads, switching routeToNextScreen to its
     * first branch.
     */
    private void storeRedirectFlag(boolean flag) {
        new MessageSender(this.context).setSetupComplete(flag);
    }
}
