/*
 * Object meant to be exposed to a WebView page. Each method marked @JavascriptInterface forwards
 * its arguments to the JsBridgeListener set through setListener, and does nothing while none is
 * set. Apart from that null check, the only change made on the way is in openAndroidChannel, which
 * turns spaces in the handle into underscores. Two JavaScript names, getMediaFromGalery and
 * submitFormToServer, have overloads that reach different listener methods depending on how many
 * arguments the page passes. WebView invokes these methods on its own background thread, so
 * listener code that touches views has to move that work to the UI thread.
 */
package com.lanlatro.ufaconnect.utils;

import android.webkit.JavascriptInterface;

public class JsBridge {

    final String TAG = "JSLOG";
    /**
     * Null until setListener is called. Every bridge method checks it, so calls made before then
     * are dropped rather than queued.
     */
    private JsBridgeListener listener;

    public JsBridge(){}

    /**
     * Without the annotation the page cannot call this; only Java code sets or replaces the
     * listener.
     */
    public void setListener(JsBridgeListener listener){
        this.listener = listener;
    }

    @JavascriptInterface
    public void openAndroidForm(String jsonData, String formTitle) {
        if(listener!=null)
            listener.openForm(jsonData, formTitle);
    }

    @JavascriptInterface
    public void executeAndroidFormSubmit() {
        if(listener!=null)
            listener.submitForm();
    }

    @JavascriptInterface
    public void hideAndroidFormSubmitBtn(boolean hideStatus) {
        if(listener!=null)
            listener.hideSubmitButton(hideStatus);
    }

    @JavascriptInterface
    public void closeAndroidFormWindow() {
        if(listener!=null)
            listener.closeForm();
    }

    @JavascriptInterface
    public void dataLoadComplete() {
        if(listener!=null)
            listener.onDataLoaded();
    }

    @JavascriptInterface
    public void getProfileSubmissionStatus(String profileTag, String jsTag) {
        if(listener!=null)
            listener.getSubmissionStatus(profileTag, jsTag);
    }

    @JavascriptInterface
    public void checkNetworkConnectivity(String _networkTag) {
        if(listener!=null)
            listener.checkConnectivity(_networkTag);
    }

    @JavascriptInterface
    public void openUserProfile() {
        if(listener!=null)
            listener.openProfile();
    }

    @JavascriptInterface
    public void setAndroidLocalKeyValue(String _key, String _data) {
        if(listener!=null)
            listener.setLocalKeyValue(_key, _data);
    }

    /**
     * Returns nothing to JavaScript; any result has to reach the page through the listener by
     * other means.
     */
    @JavascriptInterface
    public void getAndroidLocalKeyValue(String _key, String _defValue, String _fromWebform, String _formMessageid) {
        if(listener!=null)
            listener.getLocalKeyValue(_key, _defValue, _fromWebform, _formMessageid);
    }

    @JavascriptInterface
    public void deleteAndroidLocalKeyValue(String _key) {
        if(listener!=null)
            listener.deleteLocalKeyValue(_key);
    }

    @JavascriptInterface
    public void getAndroidUserProfileData(String gatherProfileTag, String _dfmt_is_userCountTag, int intCodeCreate) {
        if(listener!=null)
            listener.getUserProfileData(gatherProfileTag, _dfmt_is_userCountTag, intCodeCreate);
    }

    @JavascriptInterface
    public void getAndroidLatLongJson(String latTag, String longTag) {
        if(listener!=null)
            listener.getLatLongJson(latTag, longTag);
    }

    @JavascriptInterface
    public void addToShoppingBag(String productId, String productJson, String _prod_namejsTag, String shopping_bagTag, String shopSummaryTag) {
        if(listener!=null)
            listener.addToBag(productId, productJson, _prod_namejsTag, shopping_bagTag, shopSummaryTag);
    }

    @JavascriptInterface
    public void getAndroidUserProfile(String profileTag, String profilejsTag) {
        if(listener!=null)
            listener.getUserProfile(profileTag, profilejsTag);
    }

    @JavascriptInterface
    public void onFormSaveAsDraft(String formData) {
        if(listener!=null)
            listener.saveDraft(formData);
    }

    @JavascriptInterface
    public void showToast(String text) {
        if(listener!=null)
            listener.showToast2(text);
    }

    @JavascriptInterface
    public void onPageLoadFinish() {
        if(listener!=null)
            listener.onPageLoaded();
    }

    @JavascriptInterface
    public void openGateway(String requestUrl, String requestEndPoint, String postData, String callbackFunName) {
        if(listener!=null)
            listener.openGateway2(requestUrl, requestEndPoint, postData, callbackFunName);
    }

    @JavascriptInterface
    public void locationRequired() {
        if(listener!=null)
            listener.requireLocation();
    }

    @JavascriptInterface
    public void setKastTitle(String title) {
        if(listener!=null)
            listener.setTitle(title);
    }

    /**
     * The number passed from JavaScript arrives converted to long.
     */
    @JavascriptInterface
    public void openAndroidKast(long id) {
        if(listener!=null)
            listener.openKast(id);
    }

    /**
     * Spaces in the handle become underscores before it is passed on, so "my channel" arrives as
     * "my_channel". A null handle throws NullPointerException here whenever a listener is set.
     */
    @JavascriptInterface
    public void openAndroidChannel(String handle) {
        if(listener!=null)
            listener.openChannel(handle.replace(" ", "_"));
    }

    @JavascriptInterface
    public void scanAndroidCode(String scanTag, String callbackTag) {
        if(listener!=null)
            listener.scanCode(scanTag, callbackTag);
    }

    /**
     * Two-argument form of an overloaded JavaScript method; the three-argument call below goes to
     * pickMediaWithLimit instead.
     */
    @JavascriptInterface
    public void getMediaFromGalery(int typecode, String key){
        if(listener!=null)
            listener.pickMedia(typecode, key);
    }

    /**
     * count is forwarded as the limit without any check here.
     */
    @JavascriptInterface
    public void getMediaFromGalery(int typecode, String key, int count){
        if(listener!=null)
            listener.pickMediaWithLimit(typecode, key, count);
    }

    @JavascriptInterface
    public void getS3PreSignedUrl(String filename, String bucket, String mimeType, String callbackFunName) {
        if(listener!=null)
            listener.getS3PresignedUrl(filename, bucket, mimeType, callbackFunName);
    }

    @JavascriptInterface
    public void updateFormSubmitStatus(String formId, int pageId) {
        if(listener!=null)
            listener.updateSubmitStatus(formId, pageId);
    }

    @JavascriptInterface
    public void mediaClick(int type, String url) {
        if(listener!=null)
            listener.onMediaClick(type, url);
    }

    /**
     * With one argument, the form data goes to submitFormData; adding a message id selects the
     * overload below and submitFormWithKey.
     */
    @JavascriptInterface
    public void submitFormToServer(String formData) {
        if(listener!=null)
            listener.submitFormData(formData);
    }

    @JavascriptInterface
    public void submitFormToServer(String formData, String formMsgId) {
        if(listener!=null)
            listener.submitFormWithKey(formData, formMsgId);
    }

    /**
     * Receives every bridge call, and its methods run on the WebView's bridge thread, not the UI
     * thread. Several have names that differ from the JavaScript ones, such as showToast2 for
     * showToast and openGateway2 for openGateway.
     */
    public interface JsBridgeListener {
        void openForm(String jsonData, String formTitle);
        void submitForm();
        void hideSubmitButton(Boolean hideStatus);
        void closeForm();
        void getSubmissionStatus(String profileTag, String jsTag);
        void checkConnectivity(String _networkTag);
        void openProfile();
        void setLocalKeyValue(String _key, String _data);
        void getLocalKeyValue(String _key, String _defValue, String _fromWebform, String _formMessageid);
        void deleteLocalKeyValue(String _key);
        void getUserProfileData(String gatherProfileTag, String _dfmt_is_userCountTag, int intCodeCreate);
        void getLatLongJson(String latTag, String longTag);
        void addToBag(String productId, String productJson, String _prod_namejsTag, String shopping_bagTag, String shopSummaryTag);
        void getUserProfile(String profileTag, String profilejsTag);
        void saveDraft(String formData);
        void showToast2(String text);
        void onPageLoaded();
        void openGateway2(String requestUrl, String requestEndPoint, String postData, String callbackFunName);

        void submitFormData(String formData);
        void requireLocation();
        void setTitle(String title);
        void openKast(long id);
        void openChannel(String handle);
        void scanCode(String scanTag, String callbackTag);

        void pickMedia(int typecode, String key);
        void pickMediaWithLimit(int typecode, String key, int count);

        void getS3PresignedUrl(String filename, String bucket, String mimeType, String callbackFunName);
        void updateSubmitStatus(String formId, int pageId);
        void onMediaClick(int type, String url);
        void onDataLoaded();
        void submitFormWithKey(String formData, String formMsgId);
    }
}
