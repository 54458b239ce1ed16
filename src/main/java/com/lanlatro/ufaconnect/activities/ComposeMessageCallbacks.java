/*
 * Implements the JavaScript bridge listener for the compose form, turning each web-page call into
 * local data work through a fresh MessageSender, a change to activity state, or a runnable posted
 * to the activity's handler. Many calls first write their arguments into activity fields
 * (spareText, scan ids, location keys, media picker type and callback), so those writes come
 * before the post or permission request that follows. Posted calls are dropped without notice when
 * the activity's handler is null, except submitFormData and submitFormWithKey, which post without
 * checking.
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
 * Callbacks from the compose form's JavaScript bridge, forwarded to
 * ComposeMessageActivity. UI work is posted to the activity's handler.
 */
class ComposeMessageCallbacks implements JsBridge.JsBridgeListener {

    /**
     * Owning compose activity; every callback reads or writes its fields or calls its methods.
     */
    final ComposeMessageActivity activity;

    ComposeMessageCallbacks(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updateSubmitStatus(String channelHandle, int aWhat) {
        // Goes through a MessageSender built on the application-wide context, not the activity.
        new MessageSender(AppContext.instance).updateSubmitStatus(channelHandle, aWhat);
    }

    @Override
    public void submitFormData(String aXmlData) {
        // Clears key text left by an earlier submitFormWithKey, so a plain submission does not
        // carry it into the preview.
        activity.spareText = "";
        activity.handler.post(new MessagePreviewRunnable(this, aXmlData));
    }



    @Override
    public void submitFormWithKey(String aXmlData,String spareText) {

        // Stored before posting, so the value is already in place when the preview runnable runs
        // on the handler.
        activity.spareText=spareText;
        activity.handler.post(new MessagePreviewRunnable(this, aXmlData));
    }

    @Override
    public void showToast2(String aText) {

        AppContext.instance.coreManager.showToast(aText, Toast.LENGTH_LONG);
    }

    @Override
    public void openProfile() {
        Intent profileIntent = new Intent(activity, ProfileActivity.class);
        profileIntent.putExtra("FROM", ProfileActivity.ProfileSection.Settings.toString());
        activity.startActivity(profileIntent);
    }

    @Override
    public void checkConnectivity(String aText) {

        // Shows the toast only when offline; when connected the call does nothing.
        if(!AppContext.instance.coreManager.isNetworkConnected())
            AppContext.instance.coreManager.showToast(aText, Toast.LENGTH_SHORT);

    }

    @Override
    public void getUserProfile(String aKey,String callback) {
        // Stays empty if encoding fails, so the task is still posted, with an empty string.
        String xmlString="";
        try {
            ProfileDataProvider profileDataProvider= new ProfileDataProvider(AppContext.instance);
            // URLEncoder turns spaces into '+', so they are rewritten to %20; a literal plus in
            // the data was already encoded as %2B and is left alone.
            xmlString = URLEncoder.encode(profileDataProvider.buildProfileXml(), "UTF-8").replace("+", "%20");
        }catch (UnsupportedEncodingException ex){

        }

        if(activity.handler!=null){
            activity.handler.post(new ComposeMessageSendTask(this,xmlString,aKey,callback));
        }
    }

    @Override
    public void addToBag(String itemcode,String itemdesc,String quantity,String unitprice,String currency) {

        String amount;
        // An empty quantity counts as zero; a non-numeric quantity or unit price makes
        // Double.parseDouble throw NumberFormatException out of this call.
        double qty = quantity.isEmpty() ? 0 : Double.parseDouble(quantity);
        if(!unitprice.isEmpty()) {
            double baseAmount = Double.parseDouble(unitprice);
             // BigDecimal keeps the product free of binary rounding: unit price 0.1 times quantity
             // 3 gives "0.3" rather than 0.30000000000000004.
             amount = String.valueOf(BigDecimal.valueOf(baseAmount).multiply(BigDecimal.valueOf(qty)).doubleValue());
        }else{
            amount="0";
        }

        Bundle sb=new Bundle();
        sb.putString("amount", amount);
        sb.putString("currency", currency);

        // A returned id of 0 means the bag row was refused, which this method reports with the
        // different-currency toast.
        long shoppingBagId = new MessageSender(AppContext.instance).insertShoppingBag(sb);

        if(shoppingBagId!=0){
            Bundle md=new Bundle();

            md.putLong("shoppingbagid", shoppingBagId);
            md.putString("itemcode", itemcode);
            md.putString("itemdesc", itemdesc);
            // Quantity is truncated here: 2.7 is stored as 2, while the bag amount above was
            // computed with the full 2.7.
            md.putInt("quantity", (int) qty);
            // The item stores the raw unit price string, not the line total stored on the bag.
            md.putString("amount", unitprice);
            md.putString("currency", currency);

            new MessageSender(AppContext.instance).insertShoppingBagItem(md);

            AppContext.instance.coreManager.showToast("Added to Cart", Toast.LENGTH_SHORT);
        }else{
            AppContext.instance.coreManager.showToast("Cannot add Different Currency", Toast.LENGTH_SHORT);
        }

    }

    @Override
    public void scanCode(String formid,String channelid) {
        activity.scanFormId=formid;
        activity.scanFormName=channelid;
        activity.cameraForScanner = true;
        // Request code 105 is used for the scanner and 103 for media picking; when
        // requestPermission returns false the scanner is not opened here, but the ids and
        // cameraForScanner flag stay set on the activity.
        if (activity.requestPermission(105)) {
            activity.openScanner();
        }
    }

    @Override
    public void requireLocation() {
        // false marks a plain location request; getLatLongJson sets it to true along with its two
        // result keys.
        activity.useDirectLocation=false;
        if(activity.handler!=null){
            activity.handler.post(new PermissionRetryRunnable(this));
        }
    }



    @Override
    public void saveDraft(String aXmlData) {
        // Runs directly on the calling thread instead of being posted to the handler.
        activity.submitMessage(activity.buildMessageBundleWithText(aXmlData));
    }

    @Override
    public void getSubmissionStatus(String aKey,String aCallback) {
        if(activity.handler!=null){
            activity.handler.post(new SettingUpdateTask(this,aKey,aCallback));
        }
    }

    @Override
    public void getS3PresignedUrl(String callback,String path,String isthumb,String isThread) {
        if(activity.handler!=null){
            // The argument order differs from this method's parameters: isthumb is passed before
            // path.
            activity.handler.post(new S3PresignedUrlRunnable(this,callback,isthumb,path,isThread));
        }
    }

    @Override
    public void openForm(String formattachedToPage, String formid) {
        // Resolves the page handle to a local channel id, then to its server id, and separately
        // the form id to its server id.
        long channelId = new MessageSender(AppContext.instance).getChannelIdByHandle(formattachedToPage);
        long serverId = new MessageSender(AppContext.instance).getServerChannelId(channelId);
        long formServerId = new MessageSender(AppContext.instance).getFormServerId(formid);

        //Is user subscribed to the channel.
        boolean isChannelSubscribed = new MessageSender(AppContext.instance).isChannelSubscribed(serverId);

        // Checks run in a fixed order (subscription, then permission to create form messages, then
        // whether the asset exists), and each failure shows its own toast.
        if (isChannelSubscribed) {
            boolean canCreateFormMessage = new MessageSender(AppContext.instance).canCreateFormMessage(serverId);
            if (canCreateFormMessage) {
                FormAsset asset = new MessageSender(AppContext.instance).getFormAsset(formServerId,serverId);
                if (asset != null) {
                    activity.startComposeForForm(asset,serverId);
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
    public void openChannel(String formattachedToPage) {
        long channelId = new MessageSender(AppContext.instance).getChannelIdByHandle(formattachedToPage);
        long serverId = new MessageSender(AppContext.instance).getServerChannelId(channelId);
        String name = new MessageSender(AppContext.instance).getChannelName(serverId);
        // The server id and name are fetched first, but the decision rests only on the local
        // channel id being nonzero.
        if (channelId != 0) {
            activity.openChannel(channelId,serverId,name);
        } else {
            AppContext.instance.coreManager.showToast(activity.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens the kast chat for the given server kast id, or shows a toast when
     * no local kast matches it.
     */
    @Override
    public void openKast(long serverKastId) {
        long localKastId = new MessageSender(AppContext.instance).getLocalKastId(serverKastId);
        if (localKastId != 0) {
            activity.openKastChat(localKastId);
        } else {
            AppContext.instance.coreManager.showToast(activity.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void closeForm() {
        activity.activity.finish();
    }

    @Override
    public void openGateway2(String lkTransId,String amount,String currency,String formXMLData) {

        // The payment is recorded locally with payment status 0, form submit status 1, payment
        // type 1, an empty gateway transaction id and an empty item list; the same bundle is then
        // handed to startPaymentGateway.
        Bundle paymentBundle = new Bundle();
        paymentBundle.putLong("kastServerId",activity.kastServerId);
        paymentBundle.putLong("channelServerId",activity.channelBundle.getLong("serverChannelID"));
        paymentBundle.putLong("formServerId",activity.formId);
        paymentBundle.putString("formXMLData", formXMLData);
        paymentBundle.putString("lkTransId",lkTransId);
        paymentBundle.putString("gwTransId","");
        paymentBundle.putInt("paymentStatus", 0);
        paymentBundle.putInt("formSubmitStatus", 1);
        paymentBundle.putString("amount", amount);
        paymentBundle.putString("currency",currency);
        paymentBundle.putInt("paymentType", 1);
        paymentBundle.putString("itemJsonArray", "");
        // Inserted before the gateway starts, so the record already exists while the gateway runs.
        new MessageSender(AppContext.instance).insertPayment(paymentBundle);
        activity.startPaymentGateway(paymentBundle);
    }

    @Override
    public void onPageLoaded(){

        if(activity.handler!=null){
            activity.handler.post(new ComposeMessageRefreshTask(this));
        }
    }

    @Override
    public void setTitle(String aTitle) {

        // Stored before posting so TitleUpdater can read it; with a null handler the field still
        // changes but nothing is posted.
        activity.title =aTitle;
        if(activity.handler!=null){
            activity.handler.post(new TitleUpdater(this));
        }
    }

    @Override
    public void getLocalKeyValue(String aKey,String aCallbackId,String xmlData,String isthreadData) {

        if(activity.handler!=null){
            activity.handler.post(new MessageForwardRunnable(this,xmlData,aKey,aCallbackId,isthreadData));
        }
    }

    @Override
    public void setLocalKeyValue(String aKey,String aValue) {

        if(activity.handler!=null){
            activity.handler.post(new MessageRelayRunnable(this,aKey,aValue));
        }
    }

    @Override
    public void getLatLongJson(String key,String key2) {
        // Direct-location mode and both keys are set before the post, so they are in place when
        // the posted runnable runs.
        activity.useDirectLocation=true;
        activity.locationKey=key;
        activity.locationKeyAlt=key2;
        if(activity.handler!=null){
            activity.handler.post(new DelayedPermissionRunnable(this));
        }

    }

    @Override
    public void deleteLocalKeyValue(String key) {

        if(activity.handler!=null){
            activity.handler.post(new KeyValueDeleteRunnable(this,key));
        }
    }

    @Override
    public void hideSubmitButton(Boolean visibility) {
        if(activity.handler!=null){
            activity.handler.post(new SubmitButtonVisibilityRunnable(this,visibility));
        }
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void submitForm() {

        if(activity.handler!=null){
            activity.handler.post(new CabinetRefreshRunnable(this));
        }
    }


    @Override
    public void pickMedia(int mediaType,String callBack) {
        // The callback name and picker type are saved first; if requestPermission returns false
        // the picker is not opened here. This variant always passes option 0.
        activity.extraText = callBack;
        activity.mediaPickerType = mediaType;
        if (activity.requestPermission(103))
            activity.handleMediaPermissionChoice(mediaType, 0);
    }

    @Override
    public void pickMediaWithLimit(int mediaType,String callBack,int options) {
        activity.extraText = callBack;
        activity.mediaPickerType = mediaType;
        // Only this variant sets mediaPickerOption; pickMedia leaves any earlier value unchanged.
        activity.mediaPickerOption = options;
        if (activity.requestPermission(103)) {

            activity.handleMediaPermissionChoice(mediaType, options);
        }
    }

    @Override
    public void getUserProfileData(String aCallback, String aKey, int profileFields) {
        String sValue="";
        try{
            ProfileDataProvider profileDataProvider= new ProfileDataProvider(AppContext.instance);
            // Same encoding as getUserProfile, applied to the single profile field selected by
            // profileFields; empty if encoding fails.
            sValue = URLEncoder.encode(profileDataProvider.getProfileField(profileFields), "UTF-8").replace("+", "%20");
        }catch (UnsupportedEncodingException e){

        }

        if(activity.handler!=null){
            activity.handler.post(new DelayedCallbackRunnable(this,sValue,aCallback,aKey));
        }
    }

    @Override
    public void onMediaClick(int mediaType,String aFilename) {

    }

}
