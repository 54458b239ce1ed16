/*
 * Receives calls from the chat fragment's web page through the JsBridge listener interface and
 * turns them into work on that fragment. Calls that reply to the page or change views are wrapped
 * in small runnables and posted to the fragment's handler, and are dropped when that handler is
 * null. Others act at once: opening profile, channel, form or kast screens, showing toasts,
 * filling the shopping bag and checking permissions before media picking or code scanning. Values
 * one call leaves for a later one, such as the form XML, media target and pending scan, are kept
 * in fields of the fragment.
 */
package app.kast.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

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

class WebBridge implements JsBridge.JsBridgeListener {

    final ChatFragment owner;

    WebBridge(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDataLoaded() {
        if (owner.handler != null) {
            // Every post in this class sits behind the same null check; with no handler the page's
            // request is dropped without any error.
            owner.handler.post(new app.kast.ui.ReloadViewTask(this));
        }

    }

    @Override
    public void requireLocation() {

    }

    @Override
    public void submitForm() {

    }

    @Override
    public void onPageLoaded() {
        if (owner.handler != null) {
            // Runs after a 500 ms delay
            owner.handler.postDelayed(new app.kast.ui.ProfileRefreshTask(this), 500);
        }
    }

    @Override
    public void openProfile() {
        Intent profileIntent = new Intent(owner.getActivity(), ProfileActivity.class);
        // FROM carries the Settings section's name, taken from the enum's toString.
        profileIntent.putExtra("FROM", ProfileActivity.ProfileSection.Settings.toString());
        owner.startActivity(profileIntent);
    }

    @Override
    public void closeForm() {
        // Closing the form finishes the whole host activity rather than removing only this
        // fragment.
        owner.getActivity().finish();
    }

    @Override
    public void getUserProfile(String identifier, String optionLabel) {
        // Stays empty if encoding fails, so the page is still sent a reply, just with no profile
        // data.
        String profileXml = "";
        try {
            // URL-encode the profile data, with spaces as %20
            String encodedData = URLEncoder.encode(new ProfileDataProvider(AppContext.instance).buildProfileXml(), "UTF-8").replace("+", "%20");
            profileXml = encodedData;
        } catch (UnsupportedEncodingException ignored) {}
        if (owner.handler != null) {
            // The runnable gets the encoded XML first, then the page's identifier and option
            // label.
            owner.handler.post(new app.kast.ui.PostArgsTask3(this, profileXml, identifier, optionLabel));
        }
    }

    @Override
    public void getUserProfileData(String mediaType, String params, int count) {
        // Same pattern as getUserProfile: the encoded field for the given count, or an empty
        // string on encoding failure, is posted with the media type and params.
        String profileFieldValue = "";
        try {
            // URL-encode the requested profile field, with spaces as %20
            String encodedField = URLEncoder.encode(new ProfileDataProvider(AppContext.instance).getProfileField(count), "UTF-8").replace("+", "%20");
            profileFieldValue = encodedField;
        } catch (UnsupportedEncodingException ignored) {}
        if (owner.handler != null) {
            owner.handler.post(new app.kast.ui.PostArgsTask4(this, profileFieldValue, mediaType, params));
        }
    }

    @Override
    public void updateSubmitStatus(String s, int i) {

    }

    @Override
    public void openGateway2(String keyName, String cacheValue, String elementId, String currentValue) {

    }

    @Override
    public void submitFormData(String formXml) {
        // Kept on the fragment before posting, because addToBag later copies formXmlData into the
        // bag it creates.
        owner.formXmlData = formXml;
        if (owner.handler != null) {
            owner.handler.post(new app.kast.ui.SilentHostTask(this));
        }
    }

    @Override
    public void getS3PresignedUrl(String identifier, String payloadA, String payloadB, String payloadC) {
        if (owner.handler != null) {
            owner.handler.post(new app.kast.ui.KastSubmitRunnable(this, identifier, payloadA, payloadB, payloadC));
        }
    }

    @Override
    public void setTitle(String s) {

    }

    @Override
    public void submitFormWithKey(String s, String s1) {

    }

    @Override
    public void showToast2(String message) {
        // Unlike checkConnectivity, this toast shows even when the app is muted, and for the long
        // duration.
        AppContext.instance.coreManager.showToast(message, Toast.LENGTH_LONG);
    }

    @Override
    public void checkConnectivity(String message) {
        // While isAppMuted is set the message is not shown at all.
        if (!AppContext.instance.coreManager.isAppMuted) {
            AppContext.instance.coreManager.showToast(message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void addToBag(String itemCode, String itemDesc, String quantity, String amount, String currency) {
        String totalAmount;
        // Quantity may be empty or decimal; it is parsed once here and reused below for the item.
        double count = quantity.isEmpty() ? 0 : Double.parseDouble(quantity);
        // Unit amount times quantity through BigDecimal, e.g. amount "2.5" with quantity "3" gives
        // "7.5"; an empty amount gives "0" whatever the quantity.
        if (!amount.isEmpty()) {
            double unitAmount = Double.parseDouble(amount);
            totalAmount = String.valueOf(BigDecimal.valueOf(unitAmount).multiply(BigDecimal.valueOf(count)).doubleValue());
        } else {
            totalAmount = "0";
        }
        Bundle bagData = new Bundle();
        bagData.putLong("kastServerId", owner.kastServerId);
        bagData.putLong("channelServerId", owner.channelServerId);
        bagData.putLong("formServerId", owner.formServerId);
        bagData.putString("formXMLData", owner.formXmlData);
        bagData.putString("amount", totalAmount);
        bagData.putString("currency", currency);
        // A result of 0 means the item could not be added to the bag
        long shoppingBagId = new MessageSender(AppContext.instance).addShoppingBag(bagData);
        if (shoppingBagId != 0) {
            Bundle itemData = new Bundle();
            itemData.putLong("shoppingbagid", shoppingBagId);
            itemData.putString("itemcode", itemCode);
            itemData.putString("itemdesc", itemDesc);
            // Truncated to int for the item, so a quantity of "2.7" is stored as 2 although the
            // bag total above used 2.7.
            itemData.putInt("quantity", (int) count);
            // The item keeps the raw unit amount string, while the bag holds the computed total.
            itemData.putString("amount", amount);
            itemData.putString("currency", currency);
            new MessageSender(AppContext.instance).addShoppingBagItem(itemData);
            AppContext.instance.coreManager.showToast("Added to Cart", Toast.LENGTH_SHORT);
        } else {
            AppContext.instance.coreManager.showToast("Cannot add Different Currency", Toast.LENGTH_SHORT);
        }
        if (owner.handler != null) {
            // Posted whether or not the item was added.
            owner.handler.post(new app.kast.ui.KastResumeRunnable(this));
        }
    }

    @Override
    public void getSubmissionStatus(String page, String kastId) {
        if (owner.handler != null) {
            owner.handler.post(new app.kast.ui.SubmitCallRunnable(this, page, kastId));
        }
    }

    @Override
    public void pickMedia(int index, String target) {
        // Target and source kind are stored before the permission check, so the fragment holds
        // them even when the pick is not started here.
        owner.mediaFieldName = target;
        owner.mediaSourceKind = index;
        // Continue only when the activity's check for request code 103 passes
        if (((KastActivity) owner.getActivity()).requestPermissions(103)) {
            // A limit of 0 is passed here; pickMediaWithLimit passes the page's limit instead.
            owner.handleMediaSourceChoice(index, 0);
        }
    }

    @Override
    public void deleteLocalKeyValue(String s) {
        if (owner.handler != null) {
            owner.handler.post(new app.kast.ui.RunWithTextTask(this, s));
        }
    }

    @Override
    public void hideSubmitButton(Boolean flag) {
        if (owner.handler != null) {
            owner.handler.post(new app.kast.ui.WebBridgeSaveFormTask(this, flag));
        }
    }

    @Override
    public void pickMediaWithLimit(int index, String target, int limit) {
        owner.mediaFieldName = target;
        owner.mediaSourceKind = index;
        // Only this variant records a limit on the fragment.
        owner.mediaLimit = limit;
        // Continue only when the activity's check for request code 103 passes
        if (((KastActivity) owner.getActivity()).requestPermissions(103)) {
            owner.handleMediaSourceChoice(index, limit);
        }
    }

    @Override
    public void scanCode(String key, String input) {
        owner.formKey = key;
        owner.formInput = input;
        // The pending flag and form values are set before the check, so they stay recorded when
        // the form is not submitted here.
        owner.submitPending = true;
        // Submit only when the activity's check for request code 105 passes
        if (((KastActivity) owner.getActivity()).requestPermissions(105)) {
            owner.submitPendingForm();
        }
    }

    @Override
    public void getLatLongJson(String htmlEntity, String htmlTag) {
        owner.htmlBody = htmlEntity;
        owner.htmlTitle = htmlTag;
        if (owner.handler != null) {
            owner.handler.post(new app.kast.ui.KastRefreshRunnable(this));
        }
    }

    @Override
    public void openForm(String channelName, String gatewayId) {

        // Maps the channel name to a local id and then to a server id, and the gateway id to a
        // form id, before any check runs.
        long channelId = new MessageSender(AppContext.instance).findChannelId(channelName);
        long channelServerId = new MessageSender(AppContext.instance).getServerChannelId(channelId);

        long formId = new MessageSender(AppContext.instance).findFormId(gatewayId);
        boolean isSubscribed = new MessageSender(owner.getContext()).isChannelSubscribed(channelServerId);

        // Checks run in order, subscription, then submit permission, then form lookup; each
        // failure shows its own toast and stops.
        if (isSubscribed) {
            boolean isSubmit = new MessageSender(owner.getContext()).canSubmitForm(channelServerId);
            if (isSubmit) {
                app.feed.FormAsset userForm = new MessageSender(AppContext.instance).getForm(formId, channelServerId);
                if (userForm != null) {
                    owner.openKastForm(userForm, channelServerId);
                } else {
                    AppContext.instance.coreManager.showToast(owner.getString(R.string.form_not_found), Toast.LENGTH_SHORT);
                }
            } else {
                AppContext.instance.coreManager.showToast(owner.getString(R.string.form_cannot_submit), Toast.LENGTH_SHORT);
            }
        } else {
            AppContext.instance.coreManager.showToast(owner.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }

    }

    @Override
    public void openChannel(String channelId) {
        long channelIdLong = new MessageSender(AppContext.instance).findChannelId(channelId);
        long serverChannelId = new MessageSender(AppContext.instance).getServerChannelId(channelIdLong);
        String channelTitle = new MessageSender(AppContext.instance).getChannelTitle(serverChannelId);

        // Only the local id decides the outcome; 0 is treated as not found and shows the
        // not-subscribed toast.
        if (channelIdLong != 0) {
            owner.openChannel(channelIdLong, serverChannelId, channelTitle);
        } else {
            AppContext.instance.coreManager.showToast(owner.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void getLocalKeyValue(String url, String target1, String target2, String params) {
        if (owner.handler != null) {
            // The runnable takes target2 first, then url, target1 and params, an order unlike this
            // method's parameters.
            owner.handler.post(new app.kast.ui.ChannelSubmitRunnable(this, target2, url, target1, params));
        }
    }

    @Override
    public void setLocalKeyValue(String userField, String gatewayId) {
        if (owner.handler != null) {
            owner.handler.post(new app.kast.ui.ChannelRunnable(this, userField, gatewayId));
        }
    }

    @Override
    public void openKast(long kastId) {
        // A request for the kast already open is ignored; otherwise the server id is mapped to a
        // local id, with 0 meaning not found, and opened with 0 as the second argument.
        if (owner.kastServerId != kastId) {

            long kastLocalId = new MessageSender(AppContext.instance).findKastId(kastId);
            if (kastLocalId != 0) {
                owner.openKast(kastLocalId, 0);
            } else {
                AppContext.instance.coreManager.showToast(owner.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void saveDraft(String id) {

    }

    @Override
    public void onMediaClick(int index, String target) {

    }
}
