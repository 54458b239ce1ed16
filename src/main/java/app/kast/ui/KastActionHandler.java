/*
 * Receives calls from a JavaScript bridge for the chat form screen and turns them into app
 * actions. Most calls that change the UI are wrapped in small task objects and posted to the
 * owner's main handler, and they are silently dropped while that handler is null. The other calls
 * act at once on the calling thread through the message store, toasts or activity starts. Several
 * calls first store state on the owner, such as the form XML, a pending media request, a scan
 * request or coordinates, so that posted tasks and later callbacks can read it there.
 */
package app.kast.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.feed.FormAsset;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.activities.ProfileActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.JsBridge;
import com.lanlatro.ufaconnect.utils.ProfileDataProvider;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

class KastActionHandler implements JsBridge.JsBridgeListener {
    final ChatNotifier owner;

    KastActionHandler(ChatNotifier owner) {
        this.owner = owner;
    }

    @Override
    public void getLocalKeyValue(String title, String bodyText, String label, String extra) {
        if (owner.mainHandler != null) {
            // The task receives label before bodyText, which is a different order from this
            // method's parameters.
            owner.mainHandler.post(new PostMessageTask(this, title, label, bodyText, extra));
        }
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void showToast2(String message) {
        AppContext.instance.coreManager.showToast(message, Toast.LENGTH_LONG);
        // Also dismisses the shared static loading dialog.
        ChatNotifier.loadingDialog.dismiss();
    }

    @Override
    public void setLocalKeyValue(String key, String value) {
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new ShowMessageTask(this, key, value));
        }
    }

    @Override
    public void deleteLocalKeyValue(String key) {
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new ActionHandlerTextTask(this, key));
        }
    }

    @Override
    public void checkConnectivity(String message) {
        // Does nothing while online. When offline, it shows the caller's message and closes the
        // loading dialog.
        if (!AppContext.instance.coreManager.isNetworkConnected()) {
            AppContext.instance.coreManager.showToast(message, Toast.LENGTH_SHORT);
            ChatNotifier.loadingDialog.dismiss();
        }
    }

    @Override
    public void updateSubmitStatus(String status, int level) {
        new MessageSender(AppContext.instance).logMessage(status, level);
    }

    @Override
    public void hideSubmitButton(Boolean visible) {
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new FormSaveVisibilityTask(this, visible));
        }
    }

    @Override
    public void getUserProfile(String appId, String accountId) {
        String xml = "";
        // URLEncoder does form encoding and turns spaces into '+', so each '+' is replaced with
        // "%20"; for example, "a b" becomes "a%20b". A literal '+' was already encoded as "%2B",
        // so it is unaffected. The catch leaves the empty string, although UTF-8 is always
        // supported. The encoding runs on the calling thread, and only the delivery is posted.
        try { xml = URLEncoder.encode(new ProfileDataProvider(AppContext.instance).buildProfileXml(), "UTF-8").replace("+", "%20"); } catch (UnsupportedEncodingException e) {}
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new KastRetryTask(this, xml, appId, accountId));
        }
    }

    @Override
    public void getUserProfileData(String fields, String appId, int version) {
        String field = "";
        // Uses the same encoding as getUserProfile, applied to the profile field for the given
        // version. The fields argument is passed through unchanged.
        try { field = URLEncoder.encode(new ProfileDataProvider(AppContext.instance).getProfileField(version), "UTF-8").replace("+", "%20"); } catch (UnsupportedEncodingException e) {}
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new KastUpdateTask(this, field, fields, appId));
        }
    }

    @Override
    public void openProfile() {
        Intent intent = new Intent(owner.getActivity(), ProfileActivity.class);
        // The FROM extra carries the name of the Settings enum constant.
        intent.putExtra("FROM", ProfileActivity.ProfileSection.Settings.toString());
        owner.startActivity(intent);
    }

    @Override
    public void pickMedia(int type, String config) {
        // The request is stored on the owner before the permission check, so it is recorded even
        // when the picker does not start here. When requestPermissions with code 103 returns true,
        // the picker opens at once with a limit of 0.
        owner.pendingMediaPath = config;
        owner.pendingMediaType = type;
        if (((KastActivity) owner.getActivity()).requestPermissions(103)) {
            owner.startMediaPicker(type, 0);
        }
    }

    @Override
    public void pickMediaWithLimit(int type, String config, int maxCount) {
        owner.pendingMediaPath = config;
        owner.pendingMediaType = type;
        // Unlike pickMedia, this also records the limit. pickMedia leaves any earlier limit in
        // place.
        owner.pendingMediaLimit = maxCount;
        if (((KastActivity) owner.getActivity()).requestPermissions(103)) {
            owner.startMediaPicker(type, maxCount);
        }
    }

    @Override
    public void getS3PresignedUrl(String url, String formXml, String keyName, String formId) {
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new SendMessageTask2(this, url, formXml, keyName, formId));
        }
    }

    @Override
    public void saveDraft(String form) {
        // Saves synchronously on the bridge's thread instead of going through the handler.
        owner.formXmlData = form;
        owner.persistDraft();
    }

    @Override
    public void submitFormWithKey(String form, String data) {
        // The form XML is stored before posting so the task can read it; only the data string
        // travels with the task.
        owner.formXmlData = form;
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new FormUpdateTask(this, data));
        }
    }

    @Override
    public void onDataLoaded() {
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new KastRefreshTask2(this));
        }
    }

    @Override
    public void openForm(String formId, String displayName) {
        // Resolves the handle to a local channel id and then to the server id, and the display
        // name to a form server id. The checks then run in order: approval, then isChannelMissing,
        // then the form lookup. Each failure shows its own toast.
        long channelId = new MessageSender(AppContext.instance).getChannelIdByHandle(formId);
        long serverChannelId = new MessageSender(AppContext.instance).getChannelServerId(channelId);
        long formServerId = new MessageSender(AppContext.instance).getFormIdByName(displayName);

        if (new MessageSender(owner.getContext()).isChannelApproved(serverChannelId)) {
            if (new MessageSender(owner.getContext()).isChannelMissing(serverChannelId)) {
                FormAsset targetForm = new MessageSender(AppContext.instance).getForm(formServerId, serverChannelId);
                if (targetForm != null) owner.openKastForm(targetForm, serverChannelId);
                else AppContext.instance.coreManager.showToast(owner.getString(R.string.form_not_found), Toast.LENGTH_SHORT);
            } else {
                AppContext.instance.coreManager.showToast(owner.getString(R.string.form_cannot_submit), Toast.LENGTH_SHORT);
            }
        } else {
            AppContext.instance.coreManager.showToast(owner.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void submitFormData(String form) {
        // Uses the same store-then-post order as submitFormWithKey.
        owner.formXmlData = form;
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new FormRefreshTask(this));
        }
    }

    @Override
    public void onPageLoaded() {
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new FormRefreshTask2(this));
        }
    }

    @Override
    public void submitForm() {
    }

    @Override
    public void openKast(long linkId) {
        // A link to the kast that is already open is ignored. A local id of 0 means the server id
        // has no matching kast here.
        if (owner.kastServerId != linkId) {
            long refLinkId = new MessageSender(AppContext.instance).getKastIdByServerId(linkId);
            if (refLinkId != 0) owner.openKast(refLinkId, 0L);
            else AppContext.instance.coreManager.showToast(owner.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void openChannel(String channelId) {
        // All three lookups run even when the handle resolves to 0; the result is checked only
        // afterwards.
        long refLinkId = new MessageSender(AppContext.instance).getChannelIdByHandle(channelId);
        long channelServerId = new MessageSender(AppContext.instance).getChannelServerId(refLinkId);
        String channelName = new MessageSender(AppContext.instance).getChannelName(channelServerId);
        if (refLinkId != 0) owner.openChannel(refLinkId, channelServerId, channelName);
        else AppContext.instance.coreManager.showToast(owner.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
    }

    @Override
    public void getSubmissionStatus(String key, String callbackId) {
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new SubmitRunnable(this, key, callbackId));
        }
    }

    @Override
    public void getLatLongJson(String latitude, String longitude) {
        owner.latitude = latitude;
        owner.longitude = longitude;
        // getLatLongJson sets this flag and requireLocation clears it, each before posting its
        // task.
        owner.locationRequested = true;
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new PermissionRunnable(this));
        }
    }

    @Override
    public void requireLocation() {
        owner.locationRequested = false;
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new DelayedRefreshTask(this));
        }
    }

    @Override
    public void closeForm() {
        owner.getActivity().finish();
    }

    @Override
    public void scanCode(String resultKey, String title) {
        owner.scanTag = resultKey;
        owner.scanSource = title;
        // Sets scanRequested to true before requesting the camera permission with code 105. The
        // photo option in PhotoOptionsListener clears the same flag before requesting the same
        // code.
        owner.scanRequested = true;
        if (((KastActivity) owner.getActivity()).requestPermissions(105)) {
            owner.startScan();
        }
    }

    @Override
    public void openGateway2(String transactionId, String amount, String currency, String formXml) {
        // Records a pending payment before opening the gateway: payment status 0, form submit
        // status 1, payment type 1, an empty gateway id and an empty item list. It uses the form
        // XML passed in, not the owner's.
        Bundle outBundle = new Bundle();
        outBundle.putLong("kastServerId", owner.kastServerId);
        outBundle.putLong("channelServerId", owner.channelServerId);
        outBundle.putLong("formServerId", owner.formServerId);
        outBundle.putString("formXMLData", formXml);
        outBundle.putString("lkTransId", transactionId);
        outBundle.putString("gwTransId", "");
        outBundle.putInt("paymentStatus", 0);
        outBundle.putInt("formSubmitStatus", 1);
        outBundle.putString("amount", amount);
        outBundle.putString("currency", currency);
        outBundle.putInt("paymentType", 1);
        outBundle.putString("itemJsonArray", "");
        new MessageSender(AppContext.instance).savePaymentTransaction2(outBundle);
        owner.loadGateway(outBundle);
    }

    @Override
    public void addToBag(String code, String description, String quantity, String amount, String currency) {
        String cost = "0";
        // An empty quantity counts as 0, and an empty amount keeps the cost at "0". Any other text
        // must parse as a number, because parseDouble throws otherwise and nothing here catches
        // it.
        double count = quantity.isEmpty() ? 0 : Double.parseDouble(quantity);
        // The total passes through BigDecimal and back to double. For example, amount "2.5" and
        // quantity "3" give "7.5".
        if (!amount.isEmpty()) cost = String.valueOf(BigDecimal.valueOf(Double.parseDouble(amount)).multiply(BigDecimal.valueOf(count)).doubleValue());
        Bundle txBundle = new Bundle();
        txBundle.putLong("kastServerId", owner.kastServerId);
        txBundle.putLong("channelServerId", owner.channelServerId);
        txBundle.putLong("formServerId", owner.formServerId);
        txBundle.putString("formXMLData", owner.formXmlData);
        txBundle.putString("amount", cost);
        txBundle.putString("currency", currency);
        long txId = new MessageSender(AppContext.instance).savePaymentTransaction(txBundle);
        // A returned id of 0 is reported as a currency mismatch, and no bag item is saved.
        if (txId != 0) {
            Bundle itemBundle = new Bundle();
            itemBundle.putLong("shoppingbagid", txId);
            itemBundle.putString("itemcode", code);
            itemBundle.putString("itemdesc", description);
            // The item keeps the unit amount and the quantity cut down to an int. For example,
            // quantity "2.5" is stored as 2 here, while the total used 2.5.
            itemBundle.putInt("quantity", (int) count);
            itemBundle.putString("amount", amount);
            itemBundle.putString("currency", currency);
            new MessageSender(AppContext.instance).saveShoppingBagItem(itemBundle);
            AppContext.instance.coreManager.showToast("Added to Cart", Toast.LENGTH_SHORT);
        } else
            AppContext.instance.coreManager.showToast("Cannot add Different Currency", Toast.LENGTH_SHORT);

        // The refresh is posted whether or not the item was added.
        if (owner.mainHandler != null) {
            owner.mainHandler.post(new KastActivityRefreshTask(this));
        }
    }

    @Override
    public void onMediaClick(int type, String url) {
    }
}
