/*
 * Finishes sign-in after the browser authorization returns. On first creation it reads the
 * AuthState from the intent built by createPendingIntent, applies the authorization response and
 * starts the code-for-token exchange; a recreated instance reuses the saved state instead.
 * displayTokenResult decodes the ID token payload and fills the name and email views. It then
 * shows an email-mismatch dialog, sends a validation request to the server, or completes login.
 * Server replies arrive through onResponse and onError, which finish the activity; logout and
 * onActivityResult are linked by request code 2222.
 */
package com.lanlatro.ufaconnect.authentication;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity to retrieve and manage tokens from AppAuth.
 */
public class TokenActivity extends BaseActivity implements ImageUploadCallback {

    private JSONObject userInfo;
    private AuthorizationService authService;
    private AuthState authState;
    /**
     * parseUserInfo fills these from the ID token claims, and sendAuthenticationValidation and
     * completeLogin read them later; optString leaves "" for a missing claim.
     */
    String firstName="",lastName="",fullName="",email="",expiry="",idp="",userOid="";
    /**
     * Set when the duplicate-email warning is shown. After that, every server reply goes straight
     * to completeLogin, so the warning appears at most once per activity instance.
     */
    boolean emailConflictShown=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);

        setupToolbar();

        authService = new AuthorizationService(this);

        // A recreated activity restores its state here. authState is then non-null, so the block
        // below is skipped and the code is not exchanged a second time.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("authState")) {
                try {
                    authState = AuthState.jsonDeserialize(savedInstanceState.getString("authState"));
                } catch (JSONException ex) {
                    Log.e("TokenActivity", "Malformed authorization JSON saved", ex);
                }
            }
            if (savedInstanceState.containsKey("userInfo")) {
                try {
                    userInfo = new JSONObject(savedInstanceState.getString("userInfo"));
                } catch (JSONException ex) {
                    Log.e("TokenActivity", "Failed to parse saved user info JSON", ex);
                }
            }
        }

        if (authState == null) {
            // Throws IllegalArgumentException when the intent has no usable authState extra, so
            // the activity has to be started with an intent built by createPendingIntent.
            authState = getAuthStateFromIntent(getIntent());
            AuthorizationResponse response = AuthorizationResponse.fromIntent(getIntent());
            AuthorizationException ex = AuthorizationException.fromIntent(getIntent());
            // Records the authorization code or the error on authState, so displayTokenResult can
            // check getAuthorizationException.
            authState.update(response, ex);
            if (response != null) {
                Log.d("TokenActivity", "Received AuthorizationResponse.");
                // The exchange is asynchronous, so the displayTokenResult(true) call below runs
                // first and, with no ID token yet, shows request_in_progress.
                fetchTokens(response);
            } else {
                Log.i("TokenActivity", "Authorization failed: " + ex);
            }
        }
        displayTokenResult(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        authService.dispose();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (authState != null) {
            outState.putString("authState", authState.jsonSerializeString());
        }
        if (userInfo != null) {
            outState.putString("userInfo", userInfo.toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.auth_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.logoblue);
        getSupportActionBar().setTitle("");

        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        ViewUtils.styleTextAsHeading(findViewById(R.id.auth_toolbar_title));
        TextView signin_as = (TextView) findViewById(R.id.auth_toolbar_title);
        signin_as.setText(getString(R.string.register));

    }

    /**
     * Reads claims from the decoded ID token payload and fills the name and email views.
     * getJSONArray("emails") throws JSONException if that claim is missing, and displayTokenResult
     * turns this into the failure message. With given_name "Ana" and family_name "Ruiz", fullName
     * is "Ana Ruiz"; with both missing it is a single space.
     */
    private void parseUserInfo(String jsonObj) throws JSONException {
        JSONObject authresp = new JSONObject(jsonObj);
        firstName=authresp.optString("given_name");
        lastName=authresp.optString("family_name");
        fullName=firstName+ " "+ lastName;
        email= (String) authresp.getJSONArray("emails").get(0);
        long exp=authresp.optLong("exp");
        expiry=formatExpiry(exp);
        idp=authresp.optString("idp");
        userOid=authresp.optString("oid");

        ((TextView)findViewById(R.id.full_name)).setText(fullName);
        ((TextView)findViewById(R.id.fname)).setText(firstName);
        ((TextView)findViewById(R.id.lname)).setText(lastName);
        ((TextView)findViewById(R.id.email_id)).setText(email);

        // nameFormat 0 shows the combined full name; any other value shows the first and last
        // names separately.
        if(AppSettings.nameFormat==0) {
            findViewById(R.id.full_name).setVisibility(View.VISIBLE);
            findViewById(R.id.fname).setVisibility(View.GONE);
            findViewById(R.id.lname).setVisibility(View.GONE);
        }else {
            findViewById(R.id.full_name).setVisibility(View.GONE);
            findViewById(R.id.fname).setVisibility(View.VISIBLE);
            findViewById(R.id.lname).setVisibility(View.VISIBLE);
        }


        // A stored non-empty email that differs from the token's email opens the mismatch dialog.
        // Otherwise an unverified account is validated with the server, and a verified one logs in
        // at once. A JSONException from the validation call propagates to displayTokenResult.
        if(!AppContext.instance.coreManager.userEmail.equals(email) && !AppContext.instance.coreManager.userEmail.isEmpty())
        {
            showEmailMismatchDialog();
        }else if(!AppContext.instance.coreManager.isEmailVerified)
            sendAuthenticationValidation();
        else
            completeLogin("Logged In");

    }

    static AuthState getAuthStateFromIntent(Intent intent) {
        if (!intent.hasExtra("authState")) {
            throw new IllegalArgumentException("The AuthState instance is missing in the intent.");
        }
        try {
            return AuthState.jsonDeserialize(intent.getStringExtra("authState"));
        } catch (JSONException ex) {
            Log.e("TokenActivity", "Malformed AuthState JSON saved", ex);
            throw new IllegalArgumentException("The AuthState instance is missing in the intent.");
        }
    }


    /**
     * Decides what to show from authState. An ID token is decoded and parsed; an authorization
     * exception with code 1002 starts the password-reset flow. Anything else shows the failure
     * text, worded as in progress when inProgress is true.
     */
    private void displayTokenResult(boolean inProgress) {
        if (authState.getIdToken() != null) {

            findViewById(R.id.auth_failed).setVisibility(View.GONE);
            findViewById(R.id.success_layout).setVisibility(View.VISIBLE);
             String authstring = authState.getIdToken();
            // String.split drops trailing empty parts, so a token "h.p." with an empty signature
            // gives two parts, and padding restores the three-part form. Only index 1, the
            // payload, is used below.
            String[] authres = authstring.split("\\.");
            if(authres.length==2 && authstring.endsWith("."))
            {
              authres =new String[]{authres[0],authres[1],""};
            }

            try {
              // The payload is URL-safe Base64 and decodes to the JSON text that parseUserInfo
              // reads. An encoding or JSON error shows the definite-failure message.
              String xres= new String(Base64.decode(authres[1],Base64.URL_SAFE),"UTF-8");
                parseUserInfo(xres);
            } catch (UnsupportedEncodingException |JSONException e) {
               showAuthFailed(false);
            }

        } else if (authState.getAuthorizationException() != null && authState.getAuthorizationException().code==1002)
        {
            startPasswordReset();
        } else {
         showAuthFailed(inProgress);
        }
    }
    /**
     * Finishes first, then reopens AppAuthView with passwordReset set; there each provider button
     * clicks itself to start a new authorization.
     */
    private void startPasswordReset() {
        finish();
        Intent in=new Intent(getApplicationContext(),AppAuthView.class);
        in.putExtra("FromPending",true);
        in.putExtra("passwordReset",true);
        startActivity(in);
    }
    /**
     * Clears the app cache and starts the launcher activity in a fresh task. It then ends the
     * current process with System.exit(0), so no in-memory state carries over.
     */
    final void restartApp()
    {
        AppContext.instance.clearCache();
        Intent i = AppContext.instance.getPackageManager().getLaunchIntentForPackage( AppContext.instance.getPackageName() );
        ComponentName componentName = i.getComponent();
        Intent restartIntent = Intent.makeRestartActivityTask(componentName);
        AppContext.instance.startActivity(restartIntent);
        System.exit(0);
    }

    /**
     * Formats b2c_logout_uri with the tenentName, signingpolicy and redirecturl values from
     * coreManager.appAuthDetails and opens the result. It then clears the stored expiry and the
     * web session data. A missing key throws JSONException, which is only printed, so nothing is
     * cleared.
     */
    final void logout() {

        try{
            JSONObject obj=new JSONObject(AppContext.instance.coreManager.appAuthDetails);
            String url =String.format(AppContext.instance.getString(R.string.b2c_logout_uri), obj.getString("tenentName"), obj.getString("signingpolicy"), obj.getString("redirecturl"));

            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Request code 2222 is matched in onActivityResult, which shows the logging-out
            // dialog.
            startActivityForResult(intent,2222);
            new MessageSender(AppContext.instance).setAppAuthExpTime("");
            AppContext.instance.initCore();
            AppContext.instance.coreManager.clearWebSessionData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private void showEmailMismatchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder.setTitle("Email");
        builder.setIcon(R.drawable.logoblue);
        builder.setMessage("Previously registered email is not same as currently you logged in, if you click YES the previous data will be cleared. ");
        builder.setPositiveButton("Yes", new DialogNeutralListener(this));
        builder.setNegativeButton("No", new DialogRetryListener(this));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }


    /**
     * Sends an AppAuthenticationConfirmation command that carries only the device id; the reply
     * comes back through onResponse or onError.
     */
    final void confirmAuthentication() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceid", AppContext.instance.coreManager.deviceId);

            JSONObject forParamJson = new JSONObject();
            forParamJson.put("_mob_command", "AppAuthenticationConfirmation");
            forParamJson.put("MobParam", obj);

            ServerRequest request = new ServerRequest(AppContext.instance, false, forParamJson.toString(), null, this);
            request.execute();
        } catch (JSONException e) {
        }



    }



    /**
     * Sends a body of the form {"_mob_command":"AppAuthenticationValidation","MobParam":{...}}
     * with the device id and the claims read by parseUserInfo. This activity is the callback, so
     * the reply lands in onResponse or onError.
     */
    final void sendAuthenticationValidation() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("deviceid", AppContext.instance.coreManager.deviceId);
        obj.put("emailid", email);
        obj.put("name", fullName);
        obj.put("firstname",firstName);
        obj.put("lastname", lastName);
        obj.put("idp", idp);
        obj.put("oid", userOid);

        JSONObject forParamJson = new JSONObject();
        forParamJson.put("_mob_command", "AppAuthenticationValidation");
        forParamJson.put("MobParam", obj);

        ServerRequest request = new ServerRequest(AppContext.instance, false, forParamJson.toString(), null, this);
        request.execute();

    }

    private void showAuthFailed(boolean inProgress) {
       // The in-progress text shows on the first display, while the token exchange is still
       // pending; false means a definite failure.
       if(inProgress){
           ((TextView)findViewById(R.id.auth_failed)).setText(R.string.request_in_progress);
       }
       else{
           ((TextView)findViewById(R.id.auth_failed)).setText(R.string.authorization_failed);
       }


        findViewById(R.id.auth_failed).setVisibility(View.VISIBLE);
        findViewById(R.id.success_layout).setVisibility(View.GONE);

    }


    /**
     * Records the token response or the error on authState, then redraws with inProgress false, so
     * a missing ID token now shows authorization_failed.
     */
    void handleTokenResponse(
            TokenResponse tokenResponse, AuthorizationException authException) {
        Log.d("TokenActivity", "Token request complete");

        authState.update(tokenResponse, authException);

        displayTokenResult(false);
    }

    private void fetchTokens(AuthorizationResponse response) {
        performTokenRequest(response.createTokenExchangeRequest());
    }

    private void performTokenRequest(TokenRequest request) {
        ClientAuthentication clientAuth;
        try {
            // If the client authentication cannot be built, no token request is sent and the
            // screen keeps the in-progress text.
            clientAuth = authState.getClientAuthentication();
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            Log.d("TokenActivity", "Token request cannot be made, client authentication for the token "
                    + "endpoint could not be constructed (%s)", ex);
            return;
        }

        authService.performTokenRequest(request, clientAuth, new TokenExchangeCallback(this));
    }
    /**
     * Builds the intent that AppAuth fires on completion. The AuthState travels as serialized JSON
     * because getAuthStateFromIntent reads it back. The request's hashCode serves as the request
     * code, so different authorization requests get distinct PendingIntents.
     */
    static PendingIntent createPendingIntent(Context context, AuthorizationRequest request, AuthorizationServiceDiscovery discoveryDoc,AuthState state) {
        Intent intent = new Intent(context, TokenActivity.class);
      intent.putExtra("authState", state.jsonSerializeString());
        if (discoveryDoc != null) {
            intent.putExtra("authServiceDiscovery", discoveryDoc.docJson.toString());
        }
        return PendingIntent.getActivity(context, request.hashCode(), intent, 0);
    }
    @Override
    public void onResponse(String index, JSONObject responseBody, String hashkey) {
// status_value 1 completes login. Status 2 with email_exists 1 shows a non-cancelable warning
// once, and any other reply completes login with status_text. For
// {"status_value":2,"email_exists":1}, the first reply shows the dialog and any later one goes to
// completeLogin.
if(!emailConflictShown) {
    if (responseBody.optInt("status_value", 0) == 1) {
        completeLogin(responseBody.optString("status_text"));
    } else if (responseBody.optInt("status_value", 0) == 2) {
        if (responseBody.optInt("email_exists", 0) == 1) {
            emailConflictShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle("WARNING !");
            builder.setMessage(responseBody.optString("popup_data"));
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton("Yes", new DialogCancelListener(this))
                    .setNegativeButton("No", new DialogOkListener(this));


            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            completeLogin(responseBody.optString("status_text"));
        }
    } else {
        completeLogin(responseBody.optString("status_text"));
    }
}
else{
    completeLogin(responseBody.optString("status_text"));
}

    }

    @Override
    public void onError(String index, int responseCode, String errorMessage, String hashkey) {
        // When a request fails, the activity closes without marking the user as logged in.
        AppContext.instance.coreManager.showToast(errorMessage, Toast.LENGTH_SHORT);
        AppContext.instance.coreManager.isAuditPending();
        finish();

    }

    @Override
    public void onProgress(String index, long fileSizeDone, long totalFileSize) {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Stores the user's name and email, records an audit entry with action code "013" and saves
     * the token expiry. It then reinitializes the core, sets loggedIn and screen code "D", and
     * closes the activity.
     */
    private void completeLogin(String msg)
    {

        MessageSender dataStore = new MessageSender(AppContext.instance);
        dataStore.saveUserSettings(fullName,email,true,firstName,lastName);

        Bundle args=new Bundle();
        args.putString("actioncode","013");
        args.putLong("actiontid",0);
        args.putInt("actionttype",0);
       dataStore.insertAuditTrail(args);

        dataStore.setAppAuthExpTime(expiry);
        AppContext.instance.initCore();
        AppContext.instance.coreManager.showToast(msg, Toast.LENGTH_SHORT);
        AppContext.instance.loggedIn=true;
        new ContextHelper(this).storeScreenCode("D");

        AppContext.instance.coreManager.isAuditPending();
        finish();

    }
    /**
     * exp is in seconds since the epoch and is scaled to milliseconds. The result is in UTC: exp
     * 0, which is also what a missing claim gives, becomes "1970-01-01 00:00:00".
     */
    private String formatExpiry(long uxTime){
        Date date = new Date(uxTime * 1000L);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the logout browser launch uses 2222. A non-cancelable progress dialog covers the
        // 2000 ms until FinishAffinityRunnable runs.
        if(requestCode==2222)
        {
            final  ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Logging out. Please wait...");
            progressDialog.show();
             new Handler().postDelayed(new FinishAffinityRunnable(this),2000);

        }
    }
}
