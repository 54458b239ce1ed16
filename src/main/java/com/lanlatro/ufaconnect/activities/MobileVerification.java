/*
 * Runs phone-number verification as two pages held in a ViewSwitcher. The first page sends the
 * name, country code and mobile number, and the second sends the SMS code the user received.
 * onCreate looks up the views, then sets up the toolbar, the country spinner, the skip button and
 * the SMS Retriever task. The register button, the verify button and the keyboard action each pass
 * through canRequestOtp, which checks a lockout time kept in shared preferences, before any
 * request is built. Requests are JSON commands sent through ServerRequest together with callback
 * objects that hold this activity. onResult(true) stores screen code "C" and closes the screen.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.views.ExtendedEditText;
import app.feed.CountryCode;
import app.callback.FormCallback;
import app.kast.core.net.request.ServerRequest;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerification extends BaseActivity implements View.OnClickListener, FormCallback, TextView.OnEditorActionListener {

    static String smsCode = "";
    public static boolean verificationActive;
    public String countryCode;
    Spinner countrySpinner;
    TextView registerButton;
    TextView verifyButton;
    TextView resendButton;
    ViewSwitcher viewSwitcher;
    View registrationLayout;
    View verificationLayout;
    EditText nameField;
    EditText mobileField;
    EditText firstNameField;
    EditText lastNameField;
    BaseActivity activity;
    /**
     * Read once when the activity object is created, so it keeps whichever core manager AppContext
     * held at that moment.
     */
    public DataStore appSession = AppContext.instance.coreManager;
    JSONArray responseArray = null;
    /**
     * Taken from the "hideSkip" intent extra; a value of 1 hides the skip button.
     */
    public int hideSkipFlag = 0;
    private BroadcastReceiver SMSReceive = new SmsVerificationReceiver(MobileVerification.this);

    /**
     * Returns false and shows a toast while the epoch-millisecond time stored under
     * "restricedtedTime" is still in the future. With no stored value the default is 0, which is
     * never in the future, so the request is allowed.
     */
    final boolean canRequestOtp() {
        SharedPreferences pref = getSharedPreferences("OTP_Restriction", 0); // 0 - for private mode
        Long restricetedTime = pref.getLong("restricedtedTime", 0);

        Date current = new Date(System.currentTimeMillis());

        if (restricetedTime > current.getTime()) {
            Long diff = restricetedTime - current.getTime();
            // Whole minutes plus one. For example, 90,000 ms left gives toMinutes 1, plus 1, so
            // the toast says "2 minutes".
            Long minutes = TimeUnit.MILLISECONDS.toMinutes(diff) + 1;
            appSession.showToast("Too many attempts, please try after " + minutes + " minutes", Toast.LENGTH_LONG);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the "AppMobileVerification" command from the device id, the selected countryCode and
     * the trimmed text of all four name and number fields. Fields hidden by nameFormat are sent
     * too, usually empty. issixdigitotp is always 1.
     */
    private void sendRegistration() {
        try {
            String device = appSession.deviceId;
            JSONObject mobJson = new JSONObject();
            mobJson.put("deviceid", device);
            mobJson.put("ccode", countryCode);
            mobJson.put("mobile", mobileField.getText().toString().trim());
            mobJson.put("name", nameField.getText().toString().trim());
            mobJson.put("first_name", firstNameField.getText().toString().trim());
            mobJson.put("last_name", lastNameField.getText().toString().trim());
            mobJson.put("issixdigitotp", 1);
            JSONObject jObj = new JSONObject();
            jObj.put("_mob_command", "AppMobileVerification");
            jObj.put("MobParam", mobJson);
            // Uses the activity field assigned in onCreate, so this must not run before onCreate.
            new ServerRequest(activity, false, jObj.toString(), null, new MobileVerificationCallback2(MobileVerification.this)).execute();
        } catch (JSONException ignored) {

        }
    }

    /**
     * Only a true result does anything: it hides the progress bar, stores screen code "C", calls
     * isAuditPending and finishes. A false result leaves the screen as it is.
     */
    @Override
    public void onResult(boolean result) {
        if (result) {
            findViewById(R.id.progressbar).setVisibility(View.GONE);
            ContextHelper helper = new ContextHelper(this);
            helper.storeScreenCode("C");
            AppContext.instance.coreManager.isAuditPending();
            finish();
        }
    }

    private void submitForm() {
        if (validateInputs()) {
            sendRegistration();
        } else {
            // The register click disables the button before calling this method, so a failed
            // validation turns it back on for another attempt.
            registerButton.setEnabled(true);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(0);
            getSupportActionBar().setTitle("");
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        // navTextColor must be a string that Color.parseColor accepts; otherwise parseColor throws
        // IllegalArgumentException.
        toolbar.setTitleTextColor(Color.parseColor(AppSettings.navTextColor));
        ViewUtils.styleTextAsHeading(findViewById(R.id.a_set_skip));
        ViewUtils.styleTextAsHeading(findViewById(R.id.toolbar_reg));
        ViewUtils.styleTextAsHeading(findViewById(R.id.toolbar_verf));
        ViewUtils.styleTextAsHeading(findViewById(R.id.submit_mob_register));
        ViewUtils.styleTextAsHeading(findViewById(R.id.submit_code_verf));
    }

    /**
     * Shows the progress bar from 0, disables the resend text, and hands the counter, bar and text
     * to a MobileVerificationTimer running 30,000 ms with 1,000 ms ticks, which is about 30 ticks.
     */
    final void startResendTimer() {
        // A one-element array so that the timer object can change the count through this final
        // reference.
        final int[] count = {0};
        final ProgressBar progressBar = findViewById(R.id.progressbar);
        final TextView text = findViewById(R.id.a_set_waitprocess_resend);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(count[0]);
        text.setEnabled(false);
        MobileVerificationTimer timer = new MobileVerificationTimer(this, 30000L, 1000L, count, progressBar, text);
        timer.start();
    }

    /**
     * Shows the heading and submit button that match the page currently visible in the switcher.
     * It must be called again after every showNext, or the controls will belong to the other page.
     */
    final void toggleViews() {
        final View registrationHeading = findViewById(R.id.toolbar_reg);
        final View verificationHeading = findViewById(R.id.toolbar_verf);
        final View registrationContent = findViewById(R.id.submit_mob_register);
        final View verificationContent = findViewById(R.id.submit_code_verf);
        if (viewSwitcher.getCurrentView() == verificationLayout) {
            registrationHeading.setVisibility(View.GONE);
            registrationContent.setVisibility(View.GONE);
            verificationHeading.setVisibility(View.VISIBLE);
            verificationContent.setVisibility(View.VISIBLE);
        } else {
            verificationHeading.setVisibility(View.GONE);
            verificationContent.setVisibility(View.GONE);
            registrationHeading.setVisibility(View.VISIBLE);
            registrationContent.setVisibility(View.VISIBLE);
        }
    }

    public void setupSkipButton() {
        View skip = findViewById(R.id.a_set_skip);
        // The confirm listener receives this activity; what skipping does is handled there.
        skip.setOnClickListener(new MobileVerificationConfirmListener(MobileVerification.this));
    }

    /**
     * Parses each countrycode resource entry into a CountryCode, fills the spinner, and preselects
     * a country. Take an entry such as "code=xx phoneCode=99 name=Some Land": stripping the three
     * prefixes leaves "xx 99 Some Land", so iso is "xx" and pCode is "99".
     */
    public void setupCountrySpinner() {
        List<String> codes = Arrays.asList(getResources().getStringArray(R.array.countrycode));
        int count = 0;
        CountryCode[] countries = new CountryCode[codes.size()];
        for (String entry : codes) {
            String code = entry.replace("code=", "").trim();
            code = code.replace("phoneCode=", "").trim();
            code = code.replace("name=", "").trim();
            // Each entry must give at least two space-separated tokens after stripping, or reading
            // split[1] throws.
            String[] split = code.split(" ");
            String iso = split[0];
            String pCode = split[1];
            // the display name is taken from the original entry, not the stripped one
            String name = entry.replace("code=" + iso, "");
            name = name.replace("phoneCode=" + pCode, "").trim();
            // Continuing the example, removing "code=xx" and "phoneCode=99" and then "name="
            // leaves "Some Land", so names with spaces stay whole.
            name = name.replace("name=", "").trim();
            countries[count] = new CountryCode(iso, pCode, name);
            ++count;
        }

        countrySpinner = findViewById(R.id.a_set_countrycode);

        countrySpinner.setBackgroundColor(Color.parseColor(AppSettings.appThemeColor));

        SpinnerAdapter spinnerAdapter = new CountryAdapter(this, android.R.layout.simple_spinner_item, countries);

        countrySpinner.setAdapter(spinnerAdapter);
        int selectionIndex = 0;

        // An already verified number preselects the stored country. Otherwise the network country
        // is used, and with no match the spinner stays on its first entry.
        if (AppContext.instance.coreManager.isMobileNoVerified == 1)
        {
            for (CountryCode countryObj : (countries)) {
                if (countryObj.isoCode.equals(AppContext.instance.coreManager.settingsCache.countryCode)) {
                    countrySpinner.setSelection(selectionIndex);
                    break;
                }
                ++selectionIndex;
            }
        } else {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String phoneCountryCode = "";
            // CDMA phones skip the network lookup and keep the first entry.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String deviceSimCountryCode = tm.getNetworkCountryIso();
                if (deviceSimCountryCode != null && deviceSimCountryCode.length() == 2) { //network code
                    // Lowercased because isoCode is compared with a case-sensitive equals.
                    phoneCountryCode = deviceSimCountryCode.toLowerCase();
                }
            }
            if (!phoneCountryCode.isEmpty()) {
                for (CountryCode countryObj : (countries)) {
                    if (countryObj.isoCode.equals(phoneCountryCode)) {
                        countrySpinner.setSelection(selectionIndex);
                        break;
                    }
                    ++selectionIndex;
                }
            }
        }
        countrySpinner.setOnItemSelectedListener(new MobileVerificationSpinnerListener(MobileVerification.this));
    }

    /**
     * Checks the fields that nameFormat makes visible. Because the checks form an else-if chain,
     * only the first empty field gets an error on each call.
     */
    boolean validateInputs() {
        boolean valid = true;
        if (AppSettings.nameFormat == 0) {
            if (nameField.getText().toString().trim().isEmpty()) {
                nameField.setError(getString(R.string.mandotory));
                valid = false;
            } else if (mobileField.getText().toString().trim().isEmpty()) {
                mobileField.setError(getString(R.string.mandotory));
                valid = false;
            }
        } else {
            if (firstNameField.getText().toString().trim().isEmpty()) {
                firstNameField.setError(getString(R.string.mandotory));
                valid = false;
            } else if (lastNameField.getText().toString().trim().isEmpty()) {
                lastNameField.setError(getString(R.string.mandotory));
                valid = false;
            } else if (mobileField.getText().toString().trim().isEmpty()) {
                mobileField.setError(getString(R.string.mandotory));
                valid = false;
            }
        }
        // When countryCode is "Code", the selected spinner view gets an error marker with empty
        // text, and validation fails even if every field is filled.
        if (countryCode.equals("Code")) {
            if (countrySpinner.getSelectedView() != null) {
                ((TextView) countrySpinner.getSelectedView()).setError("");
            }
            valid = false;
        }
        return valid;
    }

    /**
     * Sends "AppMobileVerificationCodeValidation" with the device id and the trimmed code. It
     * returns true as soon as the request is started, not when the code is accepted, and the
     * outcome goes to MobileVerificationListener.
     */
    public boolean submitSmsCode() {
        EditText smsCode = findViewById(R.id.a_set_smscode);
        String code = smsCode.getText().toString().trim();
        if (code.isEmpty()) {
            appSession.showToast(activity.getString(R.string.toast_entervcode), Toast.LENGTH_LONG);
            return false;
        }
        try {
            JSONObject mobJson = new JSONObject();
            String device = AppContext.instance.coreManager.deviceId;
            mobJson.put("deviceid", device);
            mobJson.put("vcode", code);
            JSONObject jObj = new JSONObject();
            jObj.put("_mob_command", "AppMobileVerificationCodeValidation");
            jObj.put("MobParam", mobJson);
            new ServerRequest(activity, false, jObj.toString(), null, new MobileVerificationListener(MobileVerification.this)).execute();
        } catch (JSONException ignored) {

        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_set_waitprocess_resend:
                ExtendedEditText smsCodeEdit = findViewById(R.id.a_set_smscode);
                smsCodeEdit.setText("");
                // The switcher holds two children, so showNext from the code page goes back to the
                // registration page, and toggleViews then swaps the controls to match.
                viewSwitcher.showNext();
                toggleViews();
                nameField.setEnabled(true);
                firstNameField.setEnabled(true);
                lastNameField.setEnabled(true);
                mobileField.setEnabled(true);
                registerButton.setEnabled(true);
                countrySpinner.setEnabled(true);
                break;
            case R.id.submit_code_verf:
                if (canRequestOtp()) {
                    submitSmsCode();
                }
                break;
            case R.id.submit_mob_register:
                if (canRequestOtp()) {
                    // Disabled before submitting so a second tap cannot send a duplicate request;
                    // submitForm re-enables it when validation fails.
                    registerButton.setEnabled(false);
                    submitForm();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification_new2);
        // FLAG_SECURE keeps the window out of screenshots and off displays that are not secure.
        if (AppSettings.screenshotDisabled == 1) {
            if (Build.VERSION.SDK_INT >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        viewSwitcher = findViewById(R.id.view_switcher);
        //Load animations
        Animation slide_in_left = AnimationUtils.loadAnimation(this,
                android.R.anim.slide_in_left);
        Animation slide_out_right = AnimationUtils.loadAnimation(this,
                android.R.anim.slide_out_right);
        // set animation on viewsSwitcher
        viewSwitcher.setInAnimation(slide_in_left);
        viewSwitcher.setOutAnimation(slide_out_right);

        Intent intent = getIntent();
        activity = MobileVerification.this;
        // All view lookups must finish before the setup calls below, because toggleViews and the
        // validation methods read these fields.
        registerButton = findViewById(R.id.submit_mob_register);
        verifyButton = findViewById(R.id.submit_code_verf);
        resendButton = findViewById(R.id.a_set_waitprocess_resend);
        registrationLayout = findViewById(R.id.mob_registration);
        verificationLayout = findViewById(R.id.mob_verification);
        nameField = findViewById(R.id.a_set_name);
        firstNameField = findViewById(R.id.a_set_fname);
        lastNameField = findViewById(R.id.a_set_lname);
        mobileField = findViewById(R.id.a_set_mobnumber);
        mobileField.setOnEditorActionListener(this);
        resendButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        setupToolbar();
        toggleViews();
        setupCountrySpinner();
        setupSkipButton();
        // The skip button is hidden either when verification is mandatory or when the intent asks
        // for it.
        if (AppContext.instance.coreManager.isMobileVerificationMandatory) {
            findViewById(R.id.a_set_skip).setVisibility(View.GONE);
        }

        hideSkipFlag = intent.getIntExtra("hideSkip", 0);
        if (hideSkipFlag == 1) {
            findViewById(R.id.a_set_skip).setVisibility(View.GONE);
        }

        // Shows the same field set that validateInputs checks for the current nameFormat.
        if (AppSettings.nameFormat == 0) {
            findViewById(R.id.a_set_name).setVisibility(View.VISIBLE);
            findViewById(R.id.a_set_fname).setVisibility(View.GONE);
            findViewById(R.id.a_set_lname).setVisibility(View.GONE);
        } else {
            findViewById(R.id.a_set_name).setVisibility(View.GONE);
            findViewById(R.id.a_set_fname).setVisibility(View.VISIBLE);
            findViewById(R.id.a_set_lname).setVisibility(View.VISIBLE);
        }

        ViewUtils.applyViewStyle(findViewById(R.id.a_set_mobnumber), 4);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_name), 4);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_fname), 4);
        ViewUtils.applyViewStyle(findViewById(R.id.a_set_lname), 4);

        ((ExtendedEditText) findViewById(R.id.a_set_smscode)).addTextChangedListener(new SmsCodeTextWatcher(MobileVerification.this));

        // Starts listening for the incoming SMS; the success and failure listeners both receive
        // this activity.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

        task.addOnSuccessListener(new MobileVerificationSuccessListener(MobileVerification.this));

        task.addOnFailureListener(new MobileVerificationFailureListener(MobileVerification.this));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Done, Go, Send and Search from the keyboard all submit the form. Unlike the button, this
        // path does not disable registerButton first.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (canRequestOtp()) {
                submitForm();
            }
        }
        // Returns false so the editor action is not reported as consumed.
        return false;
    }

    /**
     * Spinner adapter over a fixed CountryCode array: the dropdown lists country names, and the
     * closed spinner shows the phone code above the ISO code.
     */
    class CountryAdapter extends ArrayAdapter<CountryCode> {
        private Context context;
        public CountryCode countries[];

        CountryAdapter(Context context, int textViewResourceId,
                       CountryCode objects[]) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.countries = objects;
        }

        @Override
        public int getCount() {
            return countries.length;
        }

        @Override
        public CountryCode getItem(int position) {
            return countries[position];
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position.
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call, and convertView is not reused.
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);
            label.setText(countries[position].getName());
            label.setTextSize(16);
            label.setPadding(10, 10, 0, 10);
            return label;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);
            label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            label.setText(countries[position].getPhoneCode() + "\n" + countries[position].getIsoCode());
            return label;
        }
    }


}
