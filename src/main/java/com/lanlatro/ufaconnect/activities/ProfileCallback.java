/*
 * Receives calls from the profile page's JavaScript bridge and carries them out on the
 * ProfileActivity. Most calls that touch the UI or answer the page are wrapped in small runnables
 * and posted to the activity's handler, and they are dropped when that handler is null. Profile
 * values sent back to the page are URL-encoded, with spaces written as %20. Other calls look up
 * channels, forms, posts or shopping bags through a new MessageSender each time and report the
 * outcome with toasts. Several bridge methods have empty bodies.
 */
package com.lanlatro.ufaconnect.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.JsBridge;
import com.lanlatro.ufaconnect.utils.ProfileDataProvider;

import app.feed.FormAsset;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

class ProfileCallback implements JsBridge.JsBridgeListener {
    final ProfileActivity activity;

    ProfileCallback(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public void getUserProfileData(String reqId, String actionCode, int fieldIndex) {
        String profileFieldValue = "";
        try {
            String fieldValue = new ProfileDataProvider(AppContext.instance).getProfileField(fieldIndex);
            // URLEncoder turns a space into '+' and a real '+' into %2B, so swapping '+' for %20
            // afterwards affects only spaces: "Ann Lee" becomes "Ann+Lee" and then "Ann%20Lee". If
            // encoding fails, the value stays empty.
            profileFieldValue = URLEncoder.encode(fieldValue, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ignored) {}

        // Replies run on the handler's looper thread; with no handler the request is dropped and
        // the page gets no answer. The other handler-posting methods below follow the same rule.
        if(this.activity.handler != null) {
            this.activity.handler.post(new ProfileFieldSendRunnable(this, profileFieldValue, reqId, actionCode));
        }
    }

    @Override
    public void getUserProfile(String reqId, String actionCode) {
        String profileFieldValue = "";
        try {
            // Same encoding as above, applied to the whole profile text returned by
            // buildProfileXml.
            String profileData = new ProfileDataProvider(AppContext.instance).buildProfileXml();
            profileFieldValue = URLEncoder.encode(profileData, "UTF-8").replace("+", "%20");
        }
        catch(UnsupportedEncodingException ignored) {

        }
        if(this.activity.handler != null) {
            this.activity.handler.post(new MessageSendRunnable(this, profileFieldValue, reqId, actionCode));
        }
    }

    @Override
    public void getSubmissionStatus(String reqId, String status) {

        if(this.activity.handler != null) {
            activity.handler.post(new ProfileSubmitRunnable(this, reqId, status));
        }
    }

    @Override
    public void getS3PresignedUrl(String reqId, String fileName, String fileType, String actionCode) {
        if(this.activity.handler != null) {
            activity.handler.post(new PendingUploadRunnable(this, reqId, fileType, fileName, actionCode));
        }
    }

    @Override
    public void getLocalKeyValue(String reqId, String actionCode, String key, String defaultValue) {
        if(this.activity.handler != null) {
            // Only the arguments are captured here; the runnable does the work when the handler
            // runs it.
            this.activity.handler.post(new PendingSendRunnable(this, key, reqId, actionCode, defaultValue));
        }
    }

    @Override
    public void setLocalKeyValue(String key, String value) {
        if(this.activity.handler != null) {
            this.activity.handler.post(new PendingPairRunnable(this, key, value));
        }
    }

    @Override
    public void deleteLocalKeyValue(String key) {
        if(this.activity.handler != null) {
            this.activity.handler.post(new PendingStatusRunnable(this, key));
        }
    }

    @Override
    public void submitFormData(String formData) {
        // The payload goes into the shared settings cache because FormDataSubmitRunnable receives
        // only this callback, so the cache must be set before the post.
        AppContext.instance.coreManager.settingsCache.formData = formData;

        if(this.activity.handler != null) {
            this.activity.handler.post(new FormDataSubmitRunnable(this));
        }
    }

    @Override
    public void onPageLoaded() {
        if(this.activity.handler != null) {
            this.activity.handler.post(new ProfileRunnable(this));
        }
    }

    @Override
    public void onDataLoaded() {
        if(this.activity.handler != null) {
            // ProfileViewUpdater runs one second after the page reports that its data has loaded.
            this.activity.handler.postDelayed(new ProfileViewUpdater(this), 1000);
        }
    }

    @Override
    public void hideSubmitButton(Boolean hide) {
        if(this.activity.handler != null) {
            this.activity.handler.post(new FormSubmitVisibilityRunnable(this, hide));
        }
    }

    @Override
    public void checkConnectivity(String message) {
        // The page supplies the message text, and it is shown only when there is no network
        // connection.
        if(!AppContext.instance.coreManager.isNetworkConnected()) {
            AppContext.instance.coreManager.showToast(message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void closeForm() {
        // Unlike most calls here, this one is not posted to the handler.
        this.activity.appCompatContext.finish();
    }

    @Override
    public void updateSubmitStatus(String status, int code) {

    }

    @Override
    public void openGateway2(String gateway, String amount, String currency, String reference) {

    }

    @Override
    public void openForm(String channelId, String formCode) {
        // Each lookup creates a new MessageSender; the server id is resolved from the local id.
        long channelLocalId = (long)new MessageSender(AppContext.instance).getChannelLocalId(channelId);
        long channelServerId = new MessageSender(AppContext.instance).getChannelServerId(channelLocalId);

        long formId = new MessageSender(AppContext.instance).getFormId(formCode);

        // Checks run in order (subscribed, subscription active, form found), and the first one
        // that fails picks the toast and stops; the compose screen opens only when all three pass.
        boolean UserSubscribed = (boolean)new MessageSender(AppContext.instance).isChannelSubscribed(channelServerId);
        if(UserSubscribed) {
            boolean ChannelSubscrIsActive = (boolean)new MessageSender(AppContext.instance).isChannelSubscriptionActive(channelServerId);
            if(ChannelSubscrIsActive) {
                FormAsset formAsset = new MessageSender(AppContext.instance).getFormAsset(formId, channelServerId);
                if(formAsset != null) {
                    activity.openComposeMessage(formAsset, channelServerId);
                }
                else {
                    AppContext.instance.coreManager.showToast(activity.getString(R.string.form_not_found), Toast.LENGTH_SHORT);
                }
            }
            else {
                AppContext.instance.coreManager.showToast(activity.getString(R.string.form_cannot_submit), Toast.LENGTH_SHORT);
            }
        }
        else {
            AppContext.instance.coreManager.showToast(activity.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onMediaClick(int mediaType, String mediaUrl) {

    }

    @Override
    public void pickMedia(int option, String extra) {
        // The option, extra and tap flag are stored before the permission check, so they are set
        // even when handleMediaOption is not called here. This path passes a limit of 0, while
        // pickMediaWithLimit passes its own limit and also stores it in selectedIndex.
        activity.extraValue = extra;
        activity.selectedOption = option;
        activity.imageTapped = false;
        if(activity.checkPermission(103)) {
            activity.handleMediaOption(option, 0);
        }
    }

    @Override
    public void pickMediaWithLimit(int option, String extra, int limit) {
        activity.extraValue = extra;
        activity.selectedOption = option;
        activity.selectedIndex = limit;
        activity.imageTapped = false;
        if(activity.checkPermission(103)) {
            activity.handleMediaOption(option, limit);
        }
    }

    @Override
    public void scanCode(String tag, String source) {
        activity.scanTag = tag;
        activity.scanSource = source;
        // The tag, source and pending flag are set before the check, so they are set even when
        // openScanner is not reached here.
        activity.cameraPending = true;

        if(activity.checkPermission(105)) {
            activity.openScanner();
        }
    }

    @Override
    public void submitForm() {

    }

    @Override
    public void requireLocation() {

    }

    @Override
    public void getLatLongJson(String prefix, String suffix) {
        // Prefix and suffix are left on the activity because PermissionRetryRunnable2 receives
        // only this callback.
        activity.locationPrefix = prefix;
        activity.locationSuffix = suffix;

        if(this.activity.handler != null) {
            activity.handler.post(new PermissionRetryRunnable2(this));
        }
    }

    @Override
    public void saveDraft(String draft) {

    }

    @Override
    public void openProfile() {

    }

    @Override
    public void submitFormWithKey(String name, String value) {

    }

    @Override
    public void openKast(long id) {
        long postLocalId = (long)new MessageSender(AppContext.instance).getPostLocalId(id);
        // A local id of 0 is treated as no such post and shows a toast instead.
        if(postLocalId != 0L) {
            this.activity.openKast(postLocalId);
        }
        else {
            AppContext.instance.coreManager.showToast(this.activity.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void openChannel(String channelId) {
        long channelLocalId = (long)new MessageSender(AppContext.instance).getChannelLocalId(channelId);
        long channelServerId = new MessageSender(AppContext.instance).getChannelServerId(channelLocalId);
        String channelName = new MessageSender(AppContext.instance).getChannelName(channelServerId);

        // Only the local id decides the outcome; 0 shows the not-subscribed toast.
        if(channelLocalId != 0L) {
            this.activity.openChannel(channelLocalId, channelServerId, channelName);
        }
        else {
            AppContext.instance.coreManager.showToast(this.activity.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void showToast2(String message) {
        AppContext.instance.coreManager.showToast(message, Toast.LENGTH_LONG);
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void addToBag(String itemCode, String itemDesc, String quantity, String price, String currency) {
        String amount = "0";
        // An empty quantity counts as 0 and an empty price leaves the total at "0"; non-numeric
        // text throws NumberFormatException. For quantity "2" and price "9.99" the total is 19.98.
        double count = quantity.isEmpty() ? 0 : Double.parseDouble(quantity);
        if(!price.isEmpty()) {
            amount = String.valueOf(new BigDecimal(price.trim()).multiply(BigDecimal.valueOf(count)).doubleValue());
        }
        Bundle bundle = new Bundle();
        bundle.putString("amount", amount);
        bundle.putString("currency", currency);
        // The bag request carries the line total and currency, and the id it returns decides the
        // branch below.
        long shoppingBagId = new MessageSender(AppContext.instance).createShoppingBag(bundle);

        // A bag id of 0 means the item's currency differs from the bag's
        if(shoppingBagId != 0L) {
            Bundle itemBundle = new Bundle();
            itemBundle.putLong("shoppingbagid", shoppingBagId);
            itemBundle.putString("itemcode", itemCode);
            itemBundle.putString("itemdesc", itemDesc);
            // The cast truncates, so a quantity of "2.5" is stored as 2; the item amount is the
            // raw unit price string, not the bag's line total.
            itemBundle.putInt("quantity", (int) count);
            itemBundle.putString("amount", price);
            itemBundle.putString("currency", currency);
            new MessageSender(AppContext.instance).addShoppingBagItem(itemBundle);
            AppContext.instance.coreManager.showToast("Added to Cart", Toast.LENGTH_SHORT);
        }
        else {
            AppContext.instance.coreManager.showToast("Cannot add Different Currency", Toast.LENGTH_SHORT);
        }
    }
}
