/*
 * Hosts a WebView that renders a form page and drives it by evaluating javascript: URLs.
 * setupWebView runs from every constructor: it inflates the layout, configures the WebView and
 * creates the JsBridge. loadHtml then wraps a body in fixed head and foot markup and loads it.
 * Most other public methods call a named page function, with string arguments escaped by escapeJs.
 * The editable flag, formId and userId are shared state that loadForm passes when it starts the
 * form script. In edit mode the WebView, progress bar and bridge are never assigned, so methods
 * that use them must not be called there.
 */
package com.lanlatro.ufaconnect.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.FormDownloader;
import com.lanlatro.ufaconnect.utils.JsBridge;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FormView extends RelativeLayout {

    WebView webView;
    ProgressBar loadingBar;

    /**
     * Base URL for the loaded page; loadHtml switches it to the app's private FormLib directory
     * once mobileclient.js exists there.
     */
    String baseUrl = "file:///android_asset/formlib/";
    /**
     * Built once when the field is initialized, so its absolute library links always use the asset
     * path; only the relative mobileclient.js resolves against whichever baseUrl loadHtml passes.
     */
    String htmlHead= "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<head>\n" +
            "<meta name=\"format-detection\" content=\"telephone=yes\"/>"+
            "<meta charset=\"UTF-8\">"+
            "<meta name=\"format-detection\" content=\"email=yes\" />" +
            "<meta name=\"format-detection\" content=\"url=yes\" />" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
            "<link rel=\"stylesheet\" href=\""+ baseUrl + "jquery.mobile-1.4.5.min.css\">\n" +
            "<script src=\""+ baseUrl + "jquery-1.11.3.min.js\"></script>\n" +
            "<script src=\""+ baseUrl + "jquery.mobile-1.4.5.min.js\"></script>\n" +
            "<script src=\""+ baseUrl + "MobileClientInterface.js\" async></script>\n" + // Android native callback to link to js function for web view
            "<script src=\"mobileclient.js\" async></script>\n" +
            "</head>\n" +
            "<body>";
    String htmlFoot= "</body>\n" +
            "</html>";
    /**
     * Set by loadHtml and injectData, and sent to initFormAndroid by loadForm.
     */
    boolean editable=false;
    public boolean formReady =false;
    public boolean submitted =false;
    /** Set by the profile screen, which shows the form without a header, in profile mode. */
    public boolean showHeader = true;
    public boolean profileMode = false;
    public long formId=0;
    public long userId=0;

    JsBridge jsBridge;

    final String tag = "FORMRL";

    /**
     * Inflates form_view into this layout and, outside edit mode, wires up the views and WebView;
     * WebView debugging is turned on for debuggable builds whether or not the view is in edit
     * mode.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        // Inflation must come first, because the findViewById calls below look up views that come
        // from form_view.
        inflate(getContext(), R.layout.form_view, this);

        if (!isInEditMode()) {

            final ViewUtils session = AppContext.instance.coreManager;
            //Download the offline formLib when it is not available
            if (!session.jsAvailableOffline && !session.jsMobileClintVersion.equalsIgnoreCase("0")) {
                new FormDownloader(AppContext.instance, session.jsClintUrl, session.jsMobileClintVersion);
            }

            webView = (WebView) findViewById(R.id.webView);
            loadingBar = (ProgressBar) findViewById(R.id.view_loading);

            loadingBar.setVisibility(View.VISIBLE);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDisplayZoomControls(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            } else {
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            webView.clearCache(true);
            webView.setWebViewClient(new FormWebViewClient(this));
            webView.setWebChromeClient(new WebChromeClient());

            // The bridge is created here but only registered with the WebView in loadHtml, under
            // the name MyHandler.
            jsBridge = new JsBridge();
        }

        //Enabling WebView debugging for debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Starts the page's form script with the stored state; for example editable false, formId 42,
     * no AWS setup and userId 7 give javascript:initFormAndroid(false,42,'',7);. The page must
     * already define initFormAndroid, and the loading bar is hidden as soon as the call is issued,
     * not when the script finishes.
     */
    final void loadForm() {
        webView.clearCache(true);
        // If building the credentials JSON throws, this empty JavaScript string literal is passed
        // instead.
        String s3CredJson = "''";
        try {
            s3CredJson = getS3CredJson();
        } catch (JSONException e) {
        }
        webView.loadUrl("javascript:initFormAndroid(" + editable +"," + formId + ","+ s3CredJson + "," + userId +  ");");
        loadingBar.setVisibility(GONE);
    }

    /**
     * Returns text that is pasted directly into JavaScript: a JSON object with s3Bucket and
     * s3Region when AWS is configured, otherwise the literal '' so the script still receives a
     * valid argument.
     */
    private String getS3CredJson() throws JSONException {
        String json;
        if (AppSettings.awsConfigured) {
            JSONObject obj = new JSONObject();

            obj.put("s3Bucket",AppSettings.awsBucketName);
            obj.put("s3Region",AppSettings.awsRegion);

            json = obj.toString();
        } else
            json= "''";
        return json;
    }

    /**
     * Loads a form body, or shows the error label instead when the body is empty or starts with
     * "http". The body is placed between htmlHead and htmlFoot and loaded against baseUrl.
     * editable is stored first so that a later loadForm sends it. A null body throws on
     * startsWith.
     */
    @SuppressLint("AddJavascriptInterface")
    public void loadHtml(String htmlbody, boolean editable) {
        this.editable=editable;
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        // The private copy becomes the base only if mobileclient.js is present there; otherwise
        // the asset folder stays the base.
        if (new File(getContext().getDir("FormLib", Context.MODE_PRIVATE) + File.separator + "mobileclient.js").exists())
            baseUrl = "file://" + getContext().getDir("FormLib", Context.MODE_PRIVATE) + File.separator;
        // Exposes jsBridge to page scripts as MyHandler; an interface added this way is visible to
        // the page only after the next load, so it has to be added before loadDataWithBaseURL.
        webView.addJavascriptInterface(jsBridge, "MyHandler");
        if (!htmlbody.startsWith("http") && !htmlbody.isEmpty()) {
            findViewById(R.id.webView).setVisibility(VISIBLE);
            findViewById(R.id.errorLabel).setVisibility(GONE);
            webView.loadDataWithBaseURL(baseUrl, htmlHead + htmlbody + htmlFoot, "text/html", "utf-8", null);
        } else {
            findViewById(R.id.webView).setVisibility(GONE);
            findViewById(R.id.errorLabel).setVisibility(VISIBLE);
        }
    }

    /**
     * loadUrl only starts getData() in the page; no value comes back through this method.
     */
    public void getDataAsync() {
        webView.loadUrl("javascript:getData();");
    }

    /**
     * Needs the bridge created in setupWebView; the listener is stored in jsBridge, which the page
     * reaches as MyHandler.
     */
    public void setCallBack(JsBridge.JsBridgeListener jsBridgeListener) {
        jsBridge.setListener(jsBridgeListener);
    }

    private static String escapeJs(String value) {
        String s = String.valueOf(value);
        // Sized for the input plus room for a few six-character escapes.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // U+2028 and U+2029 end a line inside a JavaScript string literal, so they are escaped
            // along with the control characters below 0x20.
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Sends data as an escaped string to injectDataToForm along with the editable flag, which is
     * also kept for later loadForm calls.
     */
    public void injectData(String data, boolean editable) {
        this.editable=editable;
        String escapedDstring = escapeJs(data);
        webView.clearCache(true);
        String injectData= "javascript:injectDataToForm('" + escapedDstring + "'," + editable + ");";
        webView.loadUrl(injectData);
    }

    public void setMediaFromGallery2(String mediaPath, int qid, String qtype) {
        webView.clearCache(true);
        // qid goes in as a bare number; only the type and path are quoted and escaped.
        webView.loadUrl("javascript:setMediaFromGallery("+qid+",'" + escapeJs(qtype) + "','" + escapeJs(mediaPath) + "');");
    }

    /**
     * Both flags are written as JavaScript booleans, e.g. submitFormValidations(true,false).
     */
    public void submitValidations(boolean isQueueSubmission, boolean isFullyLoggedIn) {
        webView.loadUrl("javascript:submitFormValidations("+isQueueSubmission+","+ isFullyLoggedIn +");");
    }

    public void attachLongClickHandler(Context context) {
        webView.setOnLongClickListener(new BlockLongClickListener(this, context));
    }

    /**
     * appStatus goes in as a number after the three escaped strings.
     */
    public void callJsPostPay(String resCode, String resMsg, String txnId, int appStatus) {
        webView.loadUrl("javascript:onPostPayProcess('"+escapeJs(resCode)+"','"+escapeJs(resMsg)+"','"+escapeJs(txnId)+"',"+appStatus+");");
    }

    public void showBlank() {
        webView.loadUrl("blank");
    }

    /**
     * methodName is inserted as written, so it must be a bare JavaScript function name; only pack
     * is escaped, and arg1 is passed as a number.
     */
    public void callJsWithIntArg(int arg1, String methodName, String pack) {
           webView.clearCache(true);
            webView.loadUrl("javascript:"+methodName+"("+arg1+",'" + escapeJs(pack) + "');");
    }

    public void sendUserProfileData(String arg1, String arg2, String arg3) {

        webView.clearCache(true);
            webView.loadUrl("javascript:sendUserProfileDataToForm('" + escapeJs(arg1) + "','" + escapeJs(arg2) + "','" + escapeJs(arg3) + "');");
    }
    /**
     * Same call as callJsWith3ArgsB except that the cache is cleared first; methodName again goes
     * in unescaped.
     */
    public void callJsWith3Args(String methodName, String arg1, String arg2, String arg3) {
        webView.clearCache(true);
            webView.loadUrl("javascript:"+methodName+"('" + escapeJs(arg1) + "','" + escapeJs(arg2) + "','" + escapeJs(arg3) + "');");
    }

    public void saveAsDraft() {
        webView.loadUrl("javascript:formSaveAsDraft();");
    }

    public void callJsWith2Args(String methodName, String arg1, String arg2) {
            webView.loadUrl("javascript:"+methodName+"('" + escapeJs(arg1) + "','" + escapeJs(arg2) + "');");
    }
    public void callJsWith3ArgsB(String methodName, String arg1, String arg2, String arg3) {
            webView.loadUrl("javascript:"+methodName+"('" + escapeJs(arg1) + "','" + escapeJs(arg2) + "','" + escapeJs(arg3) + "');");
    }

    public void callJsWith4Args(String methodName, String arg1, String arg2, String arg3, String arg4) {
            webView.loadUrl("javascript:"+methodName+"('" + escapeJs(arg1) + "','" + escapeJs(arg2) + "','" + escapeJs(arg4) + "','" + escapeJs(arg3) + "');");
    }

    public void sendUserProfile(String arg1, String arg2, String arg3) {

        webView.clearCache(true);
            webView.loadUrl("javascript:sendUserProfileToForm('" + escapeJs(arg1) + "','" + escapeJs(arg2) + "','" + escapeJs(arg3) + "');");
    }

    //Constructors
    public FormView(Context context) {
        super(context);
        // setupWebView runs after the superclass constructor, so the layout exists to inflate
        // into.
        setupWebView();
    }

    public FormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupWebView();
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }
}
