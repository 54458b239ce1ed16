/*
 * Runs the mobile-number registration screen. The user enters a name, country and number, the
 * number goes to Firebase phone authentication, and the entered code is checked either by Firebase
 * sign-in or by the app server's SMS gateway. A ViewSwitcher flips between a registration view and
 * a code-entry view, and updateViewVisibility must follow every flip to swap the matching toolbar
 * title and submit button. Helper classes in the package receive this activity and change its
 * package-visible fields directly, such as verificationStage, viewSwitcher and registerSubmit.
 * Server calls are JSON commands sent through ServerRequest, and each command is answered by its
 * own callback object.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.views.ExtendedEditText;
import app.feed.CountryCode;
import app.kast.core.net.request.ServerRequest;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMobileVerification extends BaseActivity implements View.OnClickListener
    {

    PhoneAuthProvider phoneAuthProvider;

    /**
     * Used when submitting a stage-0 code to build the Firebase credential, so it must hold a
     * value before that button is pressed.
     */
    String verificationId;
    String smsCode;
    FirebaseAuth firebaseAuth;
    ProgressDialog progressDialog;
    /**
     * Dial prefix placed after "+" in the phone number and sent to the server; the literal "Code"
     * is rejected by validateInputs.
     */
    String countryCode;
    Spinner countrySpinner;
    List<String> countryCodes;

    TextView registerSubmit,verifySubmit;

    ViewSwitcher viewSwitcher;

    EditText nameInput, mobileInput, firstNameInput, lastNameInput;

    Button resendButton;

    /**
     * Read from the "hideSkip" intent extra; the value 1 hides the skip button.
     */
    public int hideSkipFlag = 0;

    /**
     * The same object as AppContext.instance.coreManager, captured when the activity is
     * constructed; used for toasts and the device id.
     */
    public DataStore appSession = AppContext.instance.coreManager;

    String fullName,mobileNumber,savedCountryCode;

    /**
     * Static, so it is shared across instances; VerificationCallback sets it from the server's
     * mobileno_exists value and the Yes dialog button clears it.
     */
    public static boolean mobileNoExists;

    /**
     * 0 means the code is checked through Firebase sign-in; VerificationCallback sets 1 when the
     * server path takes over, and from then on the gateway code field is read instead.
     */
    public int verificationStage = 0;

    View registrationView,verificationView;

    /**
     * Set to this activity in onCreate; the callback classes use it as the Context for strings,
     * dialogs and requests.
     */
    BaseActivity hostActivity;



        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebase_mobile_verification);

        // The Firebase singletons are fetched once here and reused for verification and sign-in.
        phoneAuthProvider = PhoneAuthProvider.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
        countryCodes = Arrays.asList(getResources().getStringArray(R.array.countrycode));

        viewSwitcher = findViewById(R.id.view_switcher);

        //Add sliding animation to view switcher
        Animation slideIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation slideOut = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        viewSwitcher.setInAnimation(slideIn);
        viewSwitcher.setOutAnimation(slideOut);

        registerSubmit = findViewById(R.id.submit_mob_register);
        verifySubmit = findViewById(R.id.submit_code_verf);
        resendButton = findViewById(R.id.a_set_waitprocess_resend);
        nameInput = findViewById(R.id.a_set_name);
        firstNameInput = findViewById(R.id.a_set_fname);
        lastNameInput = findViewById(R.id.a_set_lname);
        mobileInput = findViewById(R.id.a_set_mobnumber);
        registrationView = findViewById(R.id.mob_registration);
        verificationView = findViewById(R.id.mob_verification);
        hostActivity = this;

        // nameFormat 0 shows a single full-name field; any other value shows separate first and
        // last name fields.
        if(AppSettings.nameFormat == 0) {
            findViewById(R.id.a_set_name).setVisibility(View.VISIBLE);
            findViewById(R.id.a_set_fname).setVisibility(View.GONE);
            findViewById(R.id.a_set_lname).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.a_set_name).setVisibility(View.GONE);
            findViewById(R.id.a_set_fname).setVisibility(View.VISIBLE);
            findViewById(R.id.a_set_lname).setVisibility(View.VISIBLE);
        }
        
        resendButton.setOnClickListener(this);
        registerSubmit.setOnClickListener(this);
        verifySubmit.setOnClickListener(this);

        setupToolbar();

        // Syncs the toolbar controls with whichever view the switcher shows at start.
        updateViewVisibility();

        this.setupCountrySpinner();
        this.setupSkipButton();

        Intent getPrevious;
        getPrevious = getIntent();

        // The skip button is hidden when verification is mandatory or when the caller passed
        // hideSkip=1; either condition alone is enough.
        if (AppContext.instance.coreManager.isMobileVerificationMandatory) {
            findViewById(R.id.a_set_skip).setVisibility(View.GONE);
        }

        hideSkipFlag = getPrevious.getIntExtra("hideSkip", 0);
        if (hideSkipFlag == 1) {
            findViewById(R.id.a_set_skip).setVisibility(View.GONE);
        }

        ((ExtendedEditText) findViewById(R.id.a_set_smscode)).addTextChangedListener(new SmsCodeWatcher(this));

        ((ExtendedEditText) findViewById(R.id.a_set_smscode_gateway)).addTextChangedListener(new GatewayCodeWatcher(this));

    }

        /**
         * Hides the home and up affordances, blanks the title, and applies the app's theme colours
         * to the toolbar and to the heading-style texts.
         */
        private void setupToolbar()
        {
            //Set up toolbar
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if(getSupportActionBar()!=null)
            {
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeAsUpIndicator(0);
                getSupportActionBar().setTitle("");
            }
            ViewUtils.applyToolbarBackground(toolbar);
            ViewUtils.applyToolbarNavigationTint(toolbar);
            toolbar.setTitleTextColor( Color.parseColor(AppSettings.navTextColor) );

            ViewUtils.styleTextAsHeading(findViewById(R.id.a_set_skip));
            ViewUtils.styleTextAsHeading(findViewById(R.id.toolbar_reg));
            ViewUtils.styleTextAsHeading(findViewById(R.id.toolbar_verf));
            ViewUtils.styleTextAsHeading(findViewById(R.id.submit_mob_register));
            ViewUtils.styleTextAsHeading(findViewById(R.id.submit_code_verf));
        }
        

    /**
     * Locks the resend button and shows the progress bar from zero, then starts a countdown of
     * 30000 ms (30 × 1000) that ticks every 1000 ms.
     */
    final void startResendTimer() {
        // A one-element array serves as a mutable counter that the timer object can update, since
        // a plain int would be passed by value.
        final int [] timeLeft;
        timeLeft = new int[1];
        timeLeft[0] = 0;
        ProgressBar progressBar = findViewById(R.id.progressbar);
        Button resendButton = findViewById(R.id.a_set_waitprocess_resend);
        final long millisPerSecond = 1000L;
        final int resendWaitSeconds = 30;
        // The int times long product widens to long, giving 30000.
        final long totalTimerDurationMillis = resendWaitSeconds * millisPerSecond;

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(timeLeft[0]);
        resendButton.setEnabled(false);

        (new ResendCountDownTimer(this, totalTimerDurationMillis, millisPerSecond, timeLeft, progressBar, resendButton)).start();
    }

    /**
     * Decides by comparing the switcher's current child with verificationView instead of keeping
     * its own state, so it stays correct after any number of showNext calls.
     */
    final void updateViewVisibility() {
        //Show/hide toolbar submit button based on view

        Boolean isVerifyView = (viewSwitcher.getCurrentView() == verificationView);

        if (isVerifyView) {
            findViewById(R.id.toolbar_reg).setVisibility(View.GONE);
            findViewById(R.id.submit_mob_register).setVisibility(View.GONE);
            findViewById(R.id.toolbar_verf).setVisibility(View.VISIBLE);
            findViewById(R.id.submit_code_verf).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.toolbar_verf).setVisibility(View.GONE);
            findViewById(R.id.submit_code_verf).setVisibility(View.GONE);
            findViewById(R.id.toolbar_reg).setVisibility(View.VISIBLE);
            findViewById(R.id.submit_mob_register).setVisibility(View.VISIBLE);
        }
    }

    private void startPhoneVerification()
    {
        // Example: countryCode "44" and input "7700900123" give "+447700900123".
        String phoneNumber = "+"+ (countryCode + mobileInput.getText().toString());
        VerificationStateCallbacks verificationCallback = new VerificationStateCallbacks(this);
        // Asks Firebase to send a code with a 60-second timeout bound to this activity; progress
        // and results arrive in VerificationStateCallbacks.
        phoneAuthProvider.verifyPhoneNumber(phoneNumber,60, TimeUnit.SECONDS,this,verificationCallback);
    }

    /**
     * Spinner adapter over a fixed CountryCode array. The closed spinner shows the dial code and
     * ISO code on two lines, and the dropdown shows the country name.
     */
    class CountryAdapter extends ArrayAdapter<CountryCode> {
        private Context context;
        public CountryCode[] countries;

        CountryAdapter(Context context, int resource, CountryCode[] objects) {
            super(context, resource, objects);
            this.context = context;
            this.countries = objects;
        }

        @Override
        public int getCount() {
            return countries.length;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            TextView textView;
            // A new TextView is built on every call; the recycled view argument is not reused.
            textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            textView.setText(countries[position].getName());
            textView.setTextSize(16.0f);
            textView.setPadding(10, 10, 0, 10);
            return textView;
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            TextView textView;
            textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textView.setText(countries[position].getPhoneCode() + "\n" + countries[position].getIsoCode());
            return textView;
        }

        @Override
        public CountryCode getItem(int position) {
            return countries[position];
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids match entries only while the array is
            // unchanged.
            return position;
        }
    }

    public void setupSkipButton() {
        findViewById(R.id.a_set_skip).setOnClickListener(new ExitClickListener(this));
    }

    public void setupCountrySpinner() {
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.countrycode));

        CountryCode[] countries;
        countries = new CountryCode[list.size()];

        int i = 0;
        for (String obj : list) {
            // Each entry must look like "code=in phoneCode=91 name=India". The replacements give
            // "in 91 India", so code is "in" and phoneCode is "91". For the name, the line below
            // strips "code=in" and "phoneCode=91" from the original and then "name=", leaving
            // "India". Tokens must be separated by single spaces.
            String s = obj.replace("code=", "").trim().replace("phoneCode=", "").trim().replace("name=", "").trim();
            String code = s.split(" ")[0];
            String phoneCode = s.split(" ")[1];
            String name = obj.replace("code=" + code, "").replace("phoneCode=" + phoneCode, "").trim().replace("name=", "").trim();

            // After the prefixes are removed, each entry must yield at least two space-separated
            // tokens, or the split index 1 throws ArrayIndexOutOfBoundsException.
            countries[i++] = new CountryCode(code, phoneCode, name);
        }

        countrySpinner = findViewById(R.id.a_set_countrycode);
        countrySpinner.setBackgroundColor(Color.parseColor(AppSettings.appThemeColor));


        CountryAdapter adapter = new CountryAdapter(this, android.R.layout.simple_spinner_item, countries);
        countrySpinner.setAdapter(adapter);

        int pos = 0;

        // An already verified number (flag 1) preselects the country saved in settings; otherwise
        // the country of the current mobile network is tried.
        if (AppContext.instance.coreManager.isMobileNoVerified == 1) {
            for (CountryCode c : adapter.countries) {
                if (c.isoCode.equals(AppContext.instance.coreManager.settingsCache.countryCode)) {
                    countrySpinner.setSelection(pos);
                    break;
                }
                // pos tracks the index of c; when nothing matches, no selection is set and the
                // spinner keeps its first entry.
                ++pos;
            }
        } else {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType = manager.getPhoneType();
            // This local shadows the field of the same name; the field is not changed here.
            String countryCode = "";
            // CDMA phones skip the network lookup, which leaves countryCode empty and nothing
            // preselected.
            if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCC = manager.getNetworkCountryIso();

                if (networkCC != null && networkCC.length() == 2) { // network countryCode available
                    // Lower-cased before comparison, so a match needs the list's ISO codes to be
                    // lower case too.
                    countryCode = networkCC.toLowerCase();
                }
            }

            if (!countryCode.isEmpty()) {
                for (CountryCode c : adapter.countries) {

                    if (c.isoCode.equals(countryCode)) {

                        countrySpinner.setSelection(pos);
                        break;
                    }
                    ++pos;
                }
            }
        }

        // CountrySelectedListener receives this activity and handles later selection changes.
        countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));
    }

    /**
     * Checks the name and mobile fields as an else-if chain, so at most one of them gets an error
     * per call, and the country check runs on its own. Values are trimmed, so whitespace-only
     * input counts as empty.
     */
    boolean validateInputs() {
        boolean eval = true;

        // name check
        if (AppSettings.nameFormat == 0) {
            if (nameInput.getText().toString().trim().isEmpty()) {
                eval = false;
                nameInput.setError(getString(R.string.mandotory));
            } else if (mobileInput.getText().toString().trim().isEmpty()) {
                eval = false;
                mobileInput.setError(getString(R.string.mandotory));
            }

        } else {
            if (firstNameInput.getText().toString().trim().isEmpty()) {
                eval = false;
                firstNameInput.setError(getString(R.string.mandotory));
            } else if (lastNameInput.getText().toString().trim().isEmpty()) {
                eval = false;
                lastNameInput.setError(getString(R.string.mandotory));
            } else if (mobileInput.getText().toString().trim().isEmpty()) {
                eval = false;
                mobileInput.setError(getString(R.string.mandotory));
            }
        }

        // The placeholder "Code" counts as no country chosen; the error is set on the spinner's
        // selected view only when that view exists.
        if (countryCode.equals("Code")) {
            eval = false;
            if (countrySpinner.getSelectedView() != null) {
                ((TextView) countrySpinner.getSelectedView()).setError("");
            }
        }

        return eval;
    }

    /**
     * Returns false only when the gateway code field is empty after trimming; otherwise it returns
     * true without waiting for the server, and the answer arrives in VerifyCodeCallback.
     */
    public boolean verifySmsGateway() {
        String verificationCode = ((EditText) findViewById(R.id.a_set_smscode_gateway)).getText().toString().trim();
        if (verificationCode.isEmpty()) {
            appSession.showToast(hostActivity.getString(R.string.toast_entervcode), Toast.LENGTH_LONG);
            return false;
        } else {

            try {
                JSONObject mobParam = new JSONObject();
                // Sends the device id and the entered code under the
                // AppMobileVerificationCodeValidation command.
                mobParam.put("deviceid", AppContext.instance.coreManager.deviceId);
                mobParam.put("vcode", verificationCode);
                final JSONObject mobRequest = new JSONObject();
                mobRequest.put("_mob_command", "AppMobileVerificationCodeValidation");
                mobRequest.put("MobParam", mobParam);

                ServerRequest sr = new ServerRequest(hostActivity,
                        false,
                        mobRequest.toString(),
                        null, new VerifyCodeCallback(this));
                sr.execute();
            } catch (JSONException je) {
            }
        }

        return true;
    }

    //Click events are composed here
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            // Resend returns the user to the registration view with both code fields cleared and
            // the inputs unlocked, so the number can be edited and submitted again.
            case R.id.a_set_waitprocess_resend : {
                ((ExtendedEditText)findViewById(R.id.a_set_smscode)).setText("");
                ((ExtendedEditText)findViewById(R.id.a_set_smscode_gateway)).setText("");
                // A ViewSwitcher holds two children, so showNext from the code view returns to
                // registration.
                viewSwitcher.showNext();
                updateViewVisibility();
                nameInput.setEnabled(true);
                firstNameInput.setEnabled(true);
                lastNameInput.setEnabled(true);
                mobileInput.setEnabled(true);
                registerSubmit.setEnabled(true);
                break;
            }
            case R.id.submit_code_verf:{
                smsCode = String.valueOf(((ExtendedEditText)findViewById(R.id.a_set_smscode)).getText());
                if(verificationStage == 0) {//firebase code verification

                    // Stage 0 needs at least 6 characters before a credential is built from
                    // verificationId; for example, "12345" is rejected with a toast.
                    if (smsCode.length() < 6) {
                        AppContext.instance.coreManager.showToast("Invalid Code", Toast.LENGTH_LONG);
                    } else {
                        PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, smsCode);
                        signInWithCredential(phoneAuthCredential);
                    }
                }
                else{
                    // Stage 1 reads the gateway field instead and needs at least 4 characters
                    // before the server check is sent.
                    smsCode = String.valueOf(((ExtendedEditText)findViewById(R.id.a_set_smscode_gateway)).getText());
                    if(smsCode.length()<4)
                    {
                        AppContext.instance.coreManager.showToast("Invalid Code", Toast.LENGTH_LONG);
                    }
                    else
                    {
                        verifySmsGateway();
                    }
                }
                break;
            }

            case R.id.submit_mob_register:{
                // Disabled first to block repeat taps; submitRegistration and the response
                // callbacks re-enable it on failure.
                registerSubmit.setEnabled(false);
                submitRegistration();
                break;
            }
            default: break;
        }
    }

    void signInWithCredential(PhoneAuthCredential phoneAuthCredential)
    {
        // The result goes to SignInCompleteListener, which is scoped to this activity's lifecycle.
        firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(this,new SignInCompleteListener(this));
    }

    /**
     * Only success does anything: it hides the progress bar, stores screen code "C", calls
     * isAuditPending and closes the screen. False leaves the screen open so the user can retry.
     */
    public void handleVerificationResult(boolean success)
    {
        if(success) {
            findViewById(R.id.progressbar).setVisibility(View.GONE);
            ContextHelper contextHelper = new ContextHelper(FirebaseMobileVerification.this);
            String contextNumber = "C";

            contextHelper.storeScreenCode(contextNumber);

            AppContext.instance.coreManager.isAuditPending();

            finish();
        }
    }

    private void submitRegistration()
        {
            // With valid input, the entered name, number and country code are kept in fields, a
            // non-cancelable "Please wait" dialog is shown, and Firebase phone verification
            // begins.
            if(validateInputs()) {

                if (AppSettings.nameFormat == 0) {
                    fullName = nameInput.getText().toString();
                } else {
                    String fName = firstNameInput.getText().toString();
                    String lName = lastNameInput.getText().toString();
                    fullName = fName + lName;
                }

                mobileNumber = mobileInput.getText().toString();

                // Snapshot of the country code at the moment of submission.
                savedCountryCode = countryCode;

                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(false);
                progressDialog.show();

                //Verify the mobile number by sending OTP
                startPhoneVerification();
            }
            else
            {
                //Re-enable the register button when validation fails
                registerSubmit.setEnabled(true);
            }
        }

    /**
     * Sends the AppMobileVerification command with the device id, country code, number and all
     * three name fields whatever nameFormat is, asking for a six-digit code. VerificationCallback
     * handles the answer and moves the screen to gateway code entry.
     */
    final void requestMobileVerification() {
            // A JSONException while building the request skips sending it, with no message shown.
            try {
                String deviceId = this.appSession.deviceId;

                JSONObject mobParam = new JSONObject();

                mobParam.put("deviceid",deviceId);
                mobParam.put("ccode",this.countryCode);
                mobParam.put("mobile",this.mobileInput.getText().toString().trim());
                mobParam.put("name",this.nameInput.getText().toString().trim());
                mobParam.put("first_name",this.firstNameInput.getText().toString().trim());
                mobParam.put("last_name",this.lastNameInput.getText().toString().trim());

                mobParam.put("issixdigitotp", 1);
                final JSONObject mobRequest = new JSONObject();

                mobRequest.put("_mob_command", "AppMobileVerification");
                mobRequest.put("MobParam", mobParam);

                ServerRequest sr = new ServerRequest(hostActivity, false,
                        mobRequest.toString(),
                        null, new VerificationCallback(this));// connect to server
                sr.execute();// send to server
            } catch (JSONException je) {

            }
    }

    /**
     * Sends only the device id under AppMobileFirebaseAuthenticationConfirmation; the reply goes
     * to OtpFallbackResponseHandler.
     */
    final void requestAuthConfirmation() {
            try{
                JSONObject mobParam = new JSONObject();
                mobParam.put("deviceid",AppContext.instance.coreManager.deviceId);
                final JSONObject mobRequest = new JSONObject();
                mobRequest.put("_mob_command", "AppMobileFirebaseAuthenticationConfirmation");
                mobRequest.put("MobParam", mobParam);
                ServerRequest sr = new ServerRequest(hostActivity, false,
                        mobRequest.toString(),
                        null, new OtpFallbackResponseHandler(this));
                sr.execute();
            } catch (JSONException je) {

            }
    }

        /**
         * Sends the number with either the full name or the first and last names, depending on
         * nameFormat, under AppMobileFirebasenValidation; OtpResponseHandler receives the reply.
         */
        final void requestFirebaseValidation() {

            try {
                JSONObject mobParam = new JSONObject();
                mobParam.put("deviceid", AppContext.instance.coreManager.deviceId);
                mobParam.put("ccode", this.countryCode);
                mobParam.put("mobile", this.mobileInput.getText().toString().trim());

                if (AppSettings.nameFormat == 0) {
                    mobParam.put("name", this.nameInput.getText().toString().trim());
                } else {
                    mobParam.put("first_name", this.firstNameInput.getText().toString().trim());
                    mobParam.put("last_name", this.lastNameInput.getText().toString().trim());
                }


                final JSONObject mobRequest = new JSONObject();

                mobRequest.put("_mob_command", "AppMobileFirebasenValidation");
                mobRequest.put("MobParam", mobParam);

                ServerRequest sr = new ServerRequest(hostActivity, false,
                        mobRequest.toString(),
                        null, new OtpResponseHandler(this));// connect to server
                sr.execute();// send to server
            } catch (JSONException je) {

            }
        }
    }
