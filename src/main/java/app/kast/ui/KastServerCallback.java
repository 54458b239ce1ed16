/*
 * Receives calls from a page's JavaScript bridge and carries them out for a WsKastFragment. Most
 * calls that touch the page are wrapped in small runnables and posted to the fragment's handler,
 * and nothing happens when that handler is null. Others act at once: they look ids up through
 * MessageSender, check subscription and submit rights, show toasts, or store values on the
 * fragment (location, form content, media and scan targets) so that later steps can reach them.
 * Several bridge calls have empty bodies and do nothing.
 */
package app.kast.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import app.feed.FormAsset;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.ProfileActivity;
import com.lanlatro.ufaconnect.activities.WS_KastActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.JsBridge;
import com.lanlatro.ufaconnect.utils.ProfileDataProvider;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

class KastServerCallback implements JsBridge.JsBridgeListener {
    final WsKastFragment fragment;

    KastServerCallback(WsKastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void addToBag(String itemCode, String itemDesc, String quantity, String price, String currency) {
        // The total is price times quantity, multiplied as BigDecimal and then turned back into a
        // double. For example, price "2.5" and quantity "3" give "7.5". An empty quantity counts
        // as 0, and an empty price leaves the total at "0". A non-numeric string throws
        // NumberFormatException.
        String total = "0";
        double count = quantity.isEmpty() ? 0 : Double.parseDouble(quantity);
        if (!price.isEmpty()) {
            total = String.valueOf(BigDecimal.valueOf(Double.parseDouble(price))
                    .multiply(BigDecimal.valueOf(count)).doubleValue());
        }

        Bundle payLoadBundle = new Bundle();
        payLoadBundle.putLong("kastServerId", fragment.kastId);
        payLoadBundle.putLong("channelServerId", fragment.serverChannelId);
        payLoadBundle.putLong("formServerId", fragment.formId);
        payLoadBundle.putString("formXMLData", fragment.formContent);
        payLoadBundle.putString("amount", total);
        payLoadBundle.putString("currency", currency);

        // A zero id means no bag was created, and the toast below reads that as a currency clash.
        // The item row is added only under a non-zero bag id.
        long shoppingbagid = new MessageSender(AppContext.instance).addShoppingBag(payLoadBundle);
        if (shoppingbagid != 0) {
            Bundle shopBundle = new Bundle();

            shopBundle.putLong("shoppingbagid", shoppingbagid);
            shopBundle.putString("itemcode", itemCode);
            shopBundle.putString("itemdesc", itemDesc);
            // The quantity is cut to an int here, so "2.7" is stored as 2, while the total above
            // used 2.7.
            shopBundle.putInt("quantity", (int) count);
            // The item keeps the unit price, while the bag above holds the total.
            shopBundle.putString("amount", price);
            shopBundle.putString("currency", currency);

            new MessageSender(AppContext.instance).addShoppingBagItem(shopBundle);
            AppContext.instance.coreManager.showToast("Added to Cart", Toast.LENGTH_SHORT);
        } else {
            AppContext.instance.coreManager.showToast("Cannot add Different Currency", Toast.LENGTH_SHORT);
        }

        // The refresh is posted whether or not the item was added.
        Handler handler = fragment.handler;
        if (handler != null) {
            handler.post(new KastRefreshTask(this));
        }
    }

    @Override
    public void checkConnectivity(String message) {
        if (!AppContext.instance.coreManager.isNetworkConnected()) {
            AppContext.instance.coreManager.showToast(message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void closeForm() {
        // Finishes the whole hosting activity, not only this fragment.
        fragment.getActivity().finish();
    }

    @Override
    public void deleteLocalKeyValue(String keyName) {
        Handler handler = this.fragment.handler;
        if (handler != null) {
            handler.post(new ChannelNameRunnable(this, keyName));
        }
    }

    @Override
    public void getLatLongJson(String latitude, String longitude) {
        // Stored as the raw strings before the refresh is posted, so they are already set when the
        // posted runnable runs.
        fragment.lat = latitude;
        fragment.lng = longitude;

        Handler handler = fragment.handler;
        if (handler != null) {
            handler.post(new WsKastRefreshRunnable(this));
        }
    }

    @Override
    public void getLocalKeyValue(String keyName, String defaultValue, String callbackFunc, String wsKastId) {
        // Arguments reach ShareCallRunnable in the order callback, key, default, id, unlike
        // LocalLookupRunnable in getS3PresignedUrl, which takes key, callback, default, id. Each
        // call must match its own runnable's constructor.
        Handler handler = this.fragment.handler;
        if (handler != null) {
            handler.post(new ShareCallRunnable(this, callbackFunc, keyName, defaultValue, wsKastId));
        }
    }

    @Override
    public void getS3PresignedUrl(String keyName, String defaultValue, String callbackFunc, String wsKastId) {
        Handler handler = this.fragment.handler;
        if (handler != null) {
            handler.post(new LocalLookupRunnable(this, keyName, callbackFunc, defaultValue, wsKastId));
        }
    }

    @Override
    public void getSubmissionStatus(String wsKastId, String callbackFunc) {
        Handler handler = this.fragment.handler;
        if (handler != null) {
            handler.post(new PostArgsTask5(this, wsKastId, callbackFunc));
        }
    }

    @Override
    public void getUserProfile(String wsKastId, String callbackFunc) {
        // The profile XML is URL-encoded with "+" turned into "%20", so a decoder that does not
        // read "+" as a space still gets the spaces back. If encoding fails, the empty string is
        // still posted to the callback.
        String encoded = "";
        try {
            String profileXml = new ProfileDataProvider(AppContext.instance).buildProfileXml();
            encoded = URLEncoder.encode(profileXml, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) { /* suppressed */
        }

        Handler handler = this.fragment.handler;
        if (handler != null) {
            handler.post(new PostArgsTask(this, encoded, wsKastId, callbackFunc));
        }
    }

    @Override
    public void getUserProfileData(String wsKastId, String callbackFunc, int fieldIndex) {
        String encoded = "";
        try {
            // fieldIndex picks the single profile field that is sent. It is encoded the same way
            // as in getUserProfile.
            String fieldValue = new ProfileDataProvider(AppContext.instance).getProfileField(fieldIndex);
            encoded = URLEncoder.encode(fieldValue, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) { /* suppressed */
        }

        Handler handler = this.fragment.handler;
        if (handler != null) {
            handler.post(new PostArgsTask2(this, encoded, wsKastId, callbackFunc));
        }
    }

    @Override
    public void hideSubmitButton(Boolean flag) {
        Handler handler = this.fragment.handler;
        if (handler != null) {
            handler.post(new SaveFormVisibilityTask(this, flag));
        }
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public void onMediaClick(int index, String uriString) {
    }

    @Override
    public void onPageLoaded() {
        Handler handler = this.fragment.handler;
        if (handler != null) {
            // The holder refresh runs 500 ms after the page reports it has loaded, not at once.
            handler.postDelayed(new HolderRefreshRunnable(this), 500);
        }
    }

    @Override
    public void openGateway2(String wid, String channelId, String kastId, String formId) {
    }

    @Override
    public void openProfile() {
        Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
        intent.putExtra("FROM", ProfileActivity.ProfileSection.Settings.toString());
        fragment.startActivity(intent);
    }

    @Override
    public void openForm(String channelHandle, String formHandle) {
        // Handles are resolved to a local channel id, then to a server channel id, and separately
        // to a form server id. Checks then run in a fixed order: subscribed, then allowed to
        // submit, then form found. Each failure ends in its own toast.
        long channelId = new MessageSender(AppContext.instance).getChannelIdByHandle(channelHandle);
        long serverChannelId = new MessageSender(AppContext.instance).getServerChannelId(channelId);
        long serverFormId = new MessageSender(AppContext.instance).getFormServerIdByHandle(formHandle);

        if (!new MessageSender(fragment.getContext()).isChannelSubscribed(serverChannelId)) {
            AppContext.instance.coreManager.showToast(fragment.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        } else if (!new MessageSender(fragment.getContext()).canSubmitForm(serverChannelId)) {
            AppContext.instance.coreManager.showToast(fragment.getString(R.string.form_cannot_submit), Toast.LENGTH_SHORT);
        } else {
            FormAsset form = new MessageSender(AppContext.instance).getForm(serverFormId, serverChannelId);
            if (form != null) {
                fragment.startComposeForForm(form, serverChannelId);
            } else {
                AppContext.instance.coreManager.showToast(fragment.getString(R.string.form_not_found), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void openKast(long kastId) {
        // A request for the kast already shown is ignored. The page sends a server id, which is
        // mapped to a local id, and 0 means there is no local copy.
        if (fragment.kastId != kastId) {
            MessageSender database = new MessageSender(AppContext.instance);
            long localKastId = database.getKastIdByServerId(kastId);

            if (localKastId != 0) {
                fragment.openKast(localKastId, 0);
            } else {
                AppContext.instance.coreManager.showToast(fragment.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void openChannel(String channelHandle) {
        // All three lookups run before the check. Only a zero local channel id counts as not
        // subscribed, and the server id and name are passed on as found.
        long channelId = new MessageSender(AppContext.instance).getChannelIdByHandle(channelHandle);
        long serverChannelId = new MessageSender(AppContext.instance).getServerChannelId(channelId);
        String channelName = new MessageSender(AppContext.instance).getChannelName(serverChannelId);

        if (channelId == 0) {
            AppContext.instance.coreManager.showToast(fragment.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        } else {
            fragment.openChannelById(channelId, serverChannelId, channelName);
        }
    }


    @Override
    public void pickMedia(int action, String callbackFunc) {
        // Target and type are stored before the permission check, so they are set even when
        // handleMediaSourceChoice does not run now. It runs only when requestPermission(103)
        // returns true, and here it gets a limit of 0.
        fragment.mediaTargetId = callbackFunc;
        fragment.mediaItemType = action;
        WS_KastActivity activity = (WS_KastActivity) fragment.getActivity();
        if (activity.requestPermission(103)) {

            fragment.handleMediaSourceChoice(action, 0);
        }
    }

    @Override
    public void pickMediaWithLimit(int action, String callbackFunc, int sourceLimit) {
        // Works like pickMedia, but the limit is also kept in mediaChoiceIndex and passed on
        // instead of 0.
        fragment.mediaTargetId = callbackFunc;
        fragment.mediaItemType = action;
        fragment.mediaChoiceIndex = sourceLimit;
        WS_KastActivity activity = (WS_KastActivity) fragment.getActivity();
        if (activity.requestPermission(103)) {

            fragment.handleMediaSourceChoice(action, sourceLimit);
        }
    }

    @Override
    public void requireLocation() {
    }

    @Override
    public void saveDraft(String data) {
    }

    @Override
    public void scanCode(String uniqueId, String callbackFunc) {
        // The scan target, callback and cameraFromScan flag are set before permission 105 is
        // requested. scanBarcode runs only when that request returns true.
        fragment.scanTarget = uniqueId;
        fragment.scanTargetSub = callbackFunc;
        fragment.cameraFromScan = true;
        WS_KastActivity activity = (WS_KastActivity) fragment.getActivity();
        if (activity.requestPermission(105)) {
            fragment.scanBarcode();
        }
    }

    @Override
    public void setLocalKeyValue(String keyName, String value) {
        Handler handler = this.fragment.handler;
        if (handler != null) {
            handler.post(new ChannelCallRunnable(this, keyName, value));
        }
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void showToast2(String message) {
        // Uses the long toast duration, while the other toasts in this class are short.
        AppContext.instance.coreManager.showToast(message, Toast.LENGTH_LONG);
    }

    @Override
    public void submitForm() {
    }

    @Override
    public void submitFormData(String formData) {
        // Replaces formContent, which a later addToBag sends as formXMLData.
        fragment.formContent = formData;
        Handler handler = this.fragment.handler;
        if (handler != null) {
            handler.post(new SilentRefreshTask(this));
        }
    }

    @Override
    public void submitFormWithKey(String formKey, String formIdText) {
    }

    @Override
    public void updateSubmitStatus(String payId, int payStatus) {
    }
}
