/*
 * Receives the calls the intro form's web page makes through JsBridge and turns them into actions
 * on IntroFormActivity: opening kasts, forms, channels and the profile, asking for permissions,
 * picking media, showing toasts and adding items to the shopping bag. Most page calls store their
 * arguments in activity fields or wrap them in a Runnable posted to the activity's handler. When
 * the handler is null, those calls are dropped without notice. Several methods are empty, so those
 * page calls do nothing. Each lookup creates a new MessageSender over AppContext.instance.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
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

/**
 * Each Runnable posted below keeps this callback so it can reach the activity.
 */
class IntroFormCallback implements JsBridge.JsBridgeListener {
    final IntroFormActivity activity;

    IntroFormCallback(IntroFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openKast(long id) {
        // A local id of 0 means the server id has no matching local kast.
        long local_id = new MessageSender(AppContext.instance).getLocalKastId(id);

        if (local_id != 0) {
            activity.openKastActivity(local_id, 0);
        }
        else {
            AppContext.instance.coreManager.showToast(activity.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void getUserProfile(String target, String mode) {
        String tmp = "";
        try {
            // URLEncoder turns spaces into "+", so each "+" is replaced with "%20". For example,
            // "a b" becomes "a%20b".
            tmp = URLEncoder.encode((new ProfileDataProvider(AppContext.instance)).buildProfileXml(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException urlEncoder) {
        }

        if (activity.handler != null) {
            activity.handler.post(new DirectoryCallRunnableC(this, tmp, target, mode));

        }
    }

    @Override
    public void openForm(String channelCode, String formCode) {
        // Turns the channel code into a local id and then a server id; the later checks all use
        // the server id.
        long cid = (new MessageSender(AppContext.instance)).getChannelLocalId(channelCode);
        long sid = (new MessageSender(AppContext.instance)).getChannelServerId(cid);
        long localFormId = (new MessageSender(AppContext.instance)).getFormLocalId(formCode);
        // Checks run in order: subscribed, then allowed to submit, then the form asset exists.
        // Each failure shows its own toast, and the form is shown only if all three pass.
        if ((new MessageSender(AppContext.instance)).isChannelSubscribed(sid)) {
            if ((new MessageSender(AppContext.instance)).canSubmitForm(sid)) {
                FormAsset fAsset = (new MessageSender(AppContext.instance)).getFormAsset(localFormId,
                        sid);
                if (fAsset != null) {
                    activity.showForm(fAsset, sid);
                } else {
                    AppContext.instance.coreManager.showToast(activity.getString(R.string.form_not_found), Toast.LENGTH_SHORT);
                }
            } else {
                AppContext.instance.coreManager.showToast(activity.getString(R.string.form_cannot_submit), Toast.LENGTH_SHORT);
            }
        } else {
            AppContext.instance.coreManager.showToast(activity.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void openChannel(String channelCode) {
        long cid = (new MessageSender(AppContext.instance)).getChannelLocalId(channelCode);
        long sid = (new MessageSender(AppContext.instance)).getChannelServerId(cid);
        String cName = (new MessageSender(AppContext.instance)).getChannelName(sid);
        // The lookups run before this check, but only the local id decides whether the channel
        // opens. A 0 id shows the not-subscribed toast.
        if (cid != 0) {
            activity.showChannel(cid, sid, cName);
        } else {
            AppContext.instance.coreManager.showToast(activity.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }

    }


    @Override
    public void scanCode(String formId, String fieldId) {
        // The form and field ids and the request flag are stored before the permission check, so
        // they are set whatever checkPermission returns.
        activity.scanFormId = formId;
        activity.scanFieldId = fieldId;
        activity.scanRequested = true;
        // The scanner opens right away only when checkPermission(105) returns true.
        if (activity.checkPermission(105)) {
            activity.openScanner();
        }

    }

    @Override
    public void getLatLongJson(String pF1, String pF2) {
        // The ids are stored first, so the posted PermissionRecheckRunnable can read them from the
        // activity.
        activity.pendingFormId = pF1;
        activity.pendingFieldId = pF2;
        if (activity.handler != null) {
            activity.handler.post(new PermissionRecheckRunnable(this));
        }

    }

    @Override
    public void submitFormData(String data) {
        // The page's form data is stored before the Runnable is posted. addToBag later reads it
        // back as formXMLData.
        activity.introData = data;
        if (activity.handler != null) {
            activity.handler.post(new IntroDataRunnable(this));
        }

    }

    @Override
    public void openGateway2(String uniqueId, String imageId, String imageBase64, String webpage) {
    }

    @Override
    public void saveDraft(String url) {
    }

    @Override
    public void onPageLoaded() {
    }

    @Override
    public void requireLocation() {
    }

    @Override
    public void openProfile() {
        Intent i = new Intent(activity, ProfileActivity.class);
        // Opens ProfileActivity on its Settings section, passed as the enum name.
        i.putExtra("FROM", ProfileActivity.ProfileSection.Settings.toString());
        activity.startActivity(i);
    }

    @Override
    public void setTitle(String text) {
        if (activity.handler != null) {
            activity.handler.post(new TitledTextRunnable(this, text));
        }

    }

    @Override
    public void pickMedia(int type, String pendingText) {

        // pickMedia and pickMediaWithLimit both store the pending text and the media type before
        // checking permission 103. This one passes 0 as the second argument to handleMediaChoice.
        activity.pendingText = pendingText;
        activity.lastIndex = type;
        if (activity.checkPermission(103)) {
            activity.handleMediaChoice(type,0);
        }

    }

    @Override
    public void checkConnectivity(String message) {
        // The page's message is shown only when there is no network.
        if (!AppContext.instance.coreManager.isNetworkConnected()) {
            AppContext.instance.coreManager.showToast(message, Toast.LENGTH_SHORT);
        }

    }

    @Override
    public void showToast2(String message) {
        AppContext.instance.coreManager.showToast(message, Toast.LENGTH_LONG);
    }

    @Override
    public void closeForm() {
        // Finishes the host activity, not the form activity itself.
        activity.hostActivity.finish();
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public void hideSubmitButton(Boolean val) {
        if (activity.handler != null) {
            // Visibility changes go through the handler instead of touching the view here.
            activity.handler.post(new SubmitButtonVisibilityTask(this, val));
        }

    }

    @Override
    public void submitForm() {
        if (activity.handler != null) {
            activity.handler.post(new ChannelRefreshTask(this));
        }

    }

    @Override
    public void getSubmissionStatus(String key, String value) {
        if (activity.handler != null) {
            // Posts the key and value to FormActionRunnable.
            activity.handler.post(new FormActionRunnable(this, key, value));
        }

    }

    @Override
    public void setLocalKeyValue(String key, String value) {
        if (activity.handler != null) {
            activity.handler.post(new TitledCallbackRunnable(this, key, value));
        }

    }

    @Override
    public void getS3PresignedUrl(String uniqueId, String title, String imageId, String imageBase64) {
        if (activity.handler != null) {
            // The file name goes first, then the MIME type, the bucket and the page's callback.
            activity.handler.post(new TdPendingUploadRunnable(this, uniqueId, imageId, title,imageBase64));
        }

    }

    @Override
    public void getLocalKeyValue(String uniqueId, String title, String imageId, String imageBase64) {
        if (activity.handler != null) {
            // imageId goes before uniqueId here, the reverse of getS3PresignedUrl.
            activity.handler.post(new TdPendingSendRunnable(this, imageId, uniqueId, title,imageBase64));
        }

    }

    @Override
    public void getUserProfileData(String mediaUrl, String mediaTitle, int mediaType) {
        String tmp = "";
        try {
            // The profile field for mediaType is encoded the same way as in getUserProfile; a
            // failure leaves "".
            tmp = URLEncoder.encode((new ProfileDataProvider(AppContext.instance)).getProfileField(mediaType), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException urlEncoder) {
        }

        if (activity.handler != null) {
            activity.handler.post(new MediaProfileRunnable(this, tmp, mediaUrl, mediaTitle));
        }
    }

    @Override
    public void updateSubmitStatus(String text, int j) {
    }

    @Override
    public void deleteLocalKeyValue(String text) {
    }

    @Override
    public void submitFormWithKey(String key, String value) {
    }

    @Override
    public void onMediaClick(int type, String pendingText) {
    }

    @Override
    public void pickMediaWithLimit(int pl1, String pV1, int pl2) {
        // Unlike pickMedia, this also stores pl2 as pendingMode and passes it on to
        // handleMediaChoice.
        activity.pendingText = pV1;
        activity.lastIndex = pl1;
        activity.pendingMode = pl2;
        if (activity.checkPermission(103)) {
           activity.handleMediaChoice(pl1, pl2);
        }

    }

    @Override
    public void addToBag(final String itemCode, final String itemDesc, final String quantity, final String pricePerUnit, String currency) {
        double price = 0;
        String amount = "0";
        // Double.parseDouble throws NumberFormatException on text that is not a number, so callers
        // must send numeric strings or empty ones.
        double count = quantity.isEmpty() ? 0 : Double.parseDouble(quantity);
        if(!pricePerUnit.isEmpty()) {
            // The total is multiplied through BigDecimal. For example, quantity "3" and price
            // "0.1" give 0.3, stored as amount "0.3". With an empty price the amount stays "0".
            price = BigDecimal.valueOf(Double.parseDouble(pricePerUnit)).multiply(BigDecimal.valueOf(count)).doubleValue();
            amount = String.valueOf(price);
        }

        Bundle d = new Bundle();
        // The bag row records the form id, the stored intro data, the total amount and the
        // currency.
        d.putLong("formServerId", activity.formId);
        d.putString("formXMLData", activity.introData);
        d.putString("amount", amount);
        d.putString("currency", currency);
        long idshop = (new MessageSender(AppContext.instance)).insertShoppingBag(d);
        // A bag id of 0 is handled as the different-currency case, so no item is inserted.
        if(idshop != 0){
            Bundle item = new Bundle();
            item.putLong("shoppingbagid", idshop);
            item.putString("itemcode", itemCode);
            item.putString("itemdesc", itemDesc);
            // The cast truncates, so a quantity of "2.7" is stored as 2.
            item.putInt("quantity", (int) count);
            // The item stores the unit price string, while the bag row stores the computed total.
            item.putString("amount", pricePerUnit);
            item.putString("currency", currency);
            (new MessageSender(AppContext.instance)).insertShoppingBagItem(item);
            AppContext.instance.coreManager.showToast("Added to Cart", Toast.LENGTH_SHORT);
        }
        else{
            AppContext.instance.coreManager.showToast("Cannot add Different Currency", Toast.LENGTH_SHORT);
        }
    }
}
