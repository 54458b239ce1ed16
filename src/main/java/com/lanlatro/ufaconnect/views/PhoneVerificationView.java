/*
 * Drives a phone sign-up form on a given root view: it collects a name and a mobile number, picks
 * a country dialing code, has Firebase verify the number by SMS, then sends JSON commands to the
 * app server. initialize must run first, because it sets the Firebase instances, the country
 * spinner and the listeners. A verify click validates the input, captures the name, number and
 * code into fields, and starts verification with VerificationCallbacks. signIn, sendUserDetails
 * and sendAuthConfirmation continue the flow, each passing its result to a listener or callback
 * class built around this object.
 */
package com.lanlatro.ufaconnect.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import app.callback.FormCallback;
import app.kast.core.net.request.ServerRequest;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerificationView {

    public Activity activity;
    View rootView;

    FormCallback callback;

    /**
     * Dialing code without the plus sign, used in the phone number and sent to the server; it
     * starts empty.
     */
    String countryCode = "";
    /**
     * mobileNumber, fullName and sentCountryCode are captured on the verify click; firstName and
     * lastName are read again when the details are sent.
     */
    String mobileNumber, verificationId, verificationCode, sentCountryCode, fullName, lastName, firstName;
    boolean codeSent = false;

    FirebaseAuth firebaseAuth;
    PhoneAuthProvider phoneAuthProvider;

    /**
     * Core manager taken when this object is built; it is used for the network check and for
     * toasts.
     */
    public DataStore notifier = AppContext.instance.coreManager;

    public PhoneVerificationView(BaseActivity activity, View view, FormCallback callback) {
        this.activity = activity;
        this.rootView = view;
        this.callback = callback;
    }

    /**
     * Posts the AppMobileFirebaseAuthenticationConfirmation command with only the device id, and
     * the reply goes to SimpleVerifyResponseCallback. A JSONException is swallowed, and then
     * nothing is sent.
     */
    final void sendAuthConfirmation() {
        try {
            JSONObject mobparam = new JSONObject();
            mobparam.put("deviceid", AppContext.instance.coreManager.deviceId);
            JSONObject finalrequest = new JSONObject();
            finalrequest.put("_mob_command", "AppMobileFirebaseAuthenticationConfirmation");
            finalrequest.put("MobParam", mobparam);

            ServerRequest request = new ServerRequest(activity, false,
                    finalrequest.toString(), null, new SimpleVerifyResponseCallback(this));
            request.execute();

        } catch (JSONException ignored) {
        }
    }

    /**
     * Posts the AppMobileFirebasenValidation command with the device id, the current countryCode
     * and the captured mobile number. It adds either one name or first and last names, following
     * nameFormat. The reply goes to VerifyResponseCallback, and a JSONException means nothing is
     * sent.
     */
    final void sendUserDetails() {

        try {
            firstName = ((EditText) rootView.findViewById(R.id.a_set_fname)).getText().toString();
            lastName = ((EditText) rootView.findViewById(R.id.a_set_lname)).getText().toString();
            JSONObject mobparam = new JSONObject();
            mobparam.put("deviceid", AppContext.instance.coreManager.deviceId);
            mobparam.put("ccode", countryCode);
            mobparam.put("mobile", mobileNumber);
            if (AppSettings.nameFormat == 0) {
                mobparam.put("name", fullName);
            } else {
                mobparam.put("first_name", firstName);
                mobparam.put("last_name", lastName);
            }
            JSONObject finalrequest = new JSONObject();
            finalrequest.put("_mob_command", "AppMobileFirebasenValidation");
            finalrequest.put("MobParam", mobparam);

            ServerRequest request = new ServerRequest(activity, false,
                    finalrequest.toString(), null, new VerifyResponseCallback(this));
            request.execute();
        } catch (JSONException ignored) {
        }
    }


    /**
     * Fills the spinner from the countrycode string array and preselects the current network's
     * country when one is known; only after that is the selection listener attached.
     */
    private void setupCountryCodeSpinner() {

        Spinner countryCodeSpinner = rootView.findViewById(R.id.a_set_countrycode);

        List<String> countryArray = Arrays.asList(activity.getResources().getStringArray(R.array.countrycode));
        CountryCode[] array = new CountryCode[countryArray.size()];
        int pos = 0;
        for (String country : countryArray) {
            // Each entry holds code=, phoneCode= and name= tokens. For example, code=gb
            // phoneCode=44 name=United Kingdom becomes gb 44 United Kingdom once the keys are
            // stripped, giving code gb and hint 44. Removing code=gb, phoneCode=44 and name= from
            // the original leaves United Kingdom, so names may contain spaces. An entry with fewer
            // than two tokens makes the index 1 lookup throw.
            String parsed = country.replace("code=", "").trim().replace("phoneCode=", "").trim().replace("name=", "").trim();
            String code = parsed.split(" ")[0], hint = parsed.split(" ")[1], name;
            country = country.replace("code=" + code, "").replace("phoneCode=" + hint, "").trim().replace("name=", "").trim();
            name = country;
            array[pos++] = new CountryCode(code, hint, name);
        }

        CountryCodeAdapter adapter =
                new CountryCodeAdapter(activity, android.R.layout.simple_spinner_item, array);

        countryCodeSpinner.setAdapter(adapter);

        // The country is the network's ISO code in lower case. It is not read on CDMA phones and
        // is ignored unless it is exactly two characters long. With no usable value, the spinner
        // keeps its first entry.
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = "";
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
        {
            String networkCode = tm.getNetworkCountryIso();
            if (networkCode != null && networkCode.length() == 2)
            {
                simCountry = networkCode.toLowerCase();
            }
        }
        if (!simCountry.isEmpty()) {
            selectCountry(countryCodeSpinner, adapter, simCountry);
        }


        countryCodeSpinner.setOnItemSelectedListener(new VerificationOptionListener(this));
    }

    /**
     * Selects the first entry whose isoCode equals the lowercase code exactly, so entries need
     * lowercase ISO codes to match; with no match the selection is unchanged.
     */
    private void selectCountry(Spinner countryCodeSpinner, CountryCodeAdapter adapter, String simCountry) {
        int pos = 0;
        for (CountryCode data : adapter.countryCodes) {
            if (data.isoCode.equals(simCountry)) {
                countryCodeSpinner.setSelection(pos);
                break;
            }
            pos++;
        }
    }

    /**
     * One spinner entry: ISO code, dialing code without the plus sign, and display name.
     */
    class CountryCode {
        String isoCode, phoneCode, name;

        private CountryCode(String isoCode, String phoneCode, String name) {
            this.isoCode = isoCode;
            this.phoneCode = phoneCode;
            this.name = name;
        }

        /**
         * Dropdown text, e.g. +44, two spaces, then United Kingdom.
         */
        private String formatLabel() {
            return "+" + phoneCode + "  " + name;
        }

        public String formatPhoneCode() {
            return "+" + phoneCode;
        }
    }

    /**
     * Adapter over the parsed array. It builds a new black TextView on every call and ignores
     * convertView. The closed spinner shows only the dialing code at 17sp, and the dropdown shows
     * code and name at 16sp.
     */
    class CountryCodeAdapter extends ArrayAdapter<CountryCode> {

        public CountryCode[] countryCodes;

        private Context context;

        @Override
        public int getCount() {
            return countryCodes.length;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);
            label.setText(countryCodes[position].formatLabel());
            label.setTextSize(16);
            label.setPadding(10, 10, 0, 10);
            return label;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);
            label.setTextSize(17);
            label.setText(countryCodes[position].formatPhoneCode());
            return label;
        }


        @Override
        public CountryCode getItem(int position) {
            return countryCodes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private CountryCodeAdapter(Context context, int textViewResourceId, CountryCode[] objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.countryCodes = objects;
        }
    }


    /**
     * Switches to the waiting layout with the SMS code field. It locks the name, number and
     * country inputs and hides the verify button, so the values used for verification can't change
     * while a code is pending.
     */
    final void showSmsSentState() {

        // Change the layout.
        rootView.findViewById(R.id.a_set_in_process_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.a_set_wait_process_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.a_set_smscodelayout).setVisibility(View.VISIBLE);
        notifier.showToast(AppContext.instance.getString(R.string.toast_smssent), Toast.LENGTH_LONG);

        // Disable edittext fields.
        rootView.findViewById(R.id.a_set_mobnumber).setEnabled(false);
        rootView.findViewById(R.id.a_set_name).setEnabled(false);
        rootView.findViewById(R.id.a_set_fname).setEnabled(false);
        rootView.findViewById(R.id.a_set_lname).setEnabled(false);
        rootView.findViewById(R.id.a_set_countrycode).setEnabled(false);
        rootView.findViewById(R.id.a_set_verifymobbutton).setVisibility(View.GONE);
    }

    private void requestPhoneVerification() {
        // The number is a plus sign, the country code, then the untrimmed field text; e.g. 44 and
        // 7700900123 give +447700900123. The timeout is 60 seconds, and the callbacks are bound to
        // activity.
        String phoneNumber = "+" + countryCode + mobileNumber;

        PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new VerificationCallbacks(this);
        phoneAuthProvider.verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                activity,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks
    }

    public void initialize() {

        // nameFormat 0 uses one name field; any other value uses the first and last name fields,
        // and validation and sendUserDetails follow the same choice.
        if (AppSettings.nameFormat == 0) {
            rootView.findViewById(R.id.a_set_name).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.a_set_fname).setVisibility(View.GONE);
            rootView.findViewById(R.id.a_set_lname).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.a_set_name).setVisibility(View.GONE);
            rootView.findViewById(R.id.a_set_fname).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.a_set_lname).setVisibility(View.VISIBLE);
        }

        ViewUtils.applyViewStyle(rootView.findViewById(R.id.a_set_mobnumber), 4);
        ViewUtils.applyViewStyle(rootView.findViewById(R.id.a_set_name), 4);
        ViewUtils.applyViewStyle(rootView.findViewById(R.id.a_set_fname), 4);
        ViewUtils.applyViewStyle(rootView.findViewById(R.id.a_set_lname), 4);


        Button verifyButton = rootView.findViewById(R.id.a_set_verifymobbutton);
        verifyButton.setOnClickListener(new VerifyClickListener());


        ViewUtils.applyViewStyle(((Button) rootView.findViewById(R.id.a_set_sendcodetoserver)), 3);
        ViewUtils.applyViewStyle(verifyButton, 3);
        setupCountryCodeSpinner();

        // Both Firebase fields are null until this point, so calling requestPhoneVerification or
        // signIn before initialize throws a NullPointerException.
        phoneAuthProvider = PhoneAuthProvider.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();

        ((EditText) rootView.findViewById(R.id.a_set_smscode)).addTextChangedListener(new CodeTextWatcher(this));
        rootView.findViewById(R.id.a_set_waitprocess_resend).setOnClickListener(new ResetClickListener(this));
        // Prefills only the single name field from the stored display name, and only when that
        // name is not blank.
        if(AppContext.instance.coreManager.getDisplayName()!=null
        && !AppContext.instance.coreManager.getDisplayName().trim().isEmpty())
            ((EditText) rootView.findViewById(R.id.a_set_name)).setText(AppContext.instance.coreManager.getDisplayName());
    }

    void signIn(PhoneAuthCredential credential) {

        // Listeners added with an Activity argument are scoped to that activity and are removed
        // when it stops.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new SignInCompleteListener(this));
    }

    public class VerifyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (validateInput(countryCode)) {
                rootView.findViewById(R.id.restricted_msg).setVisibility(View.GONE);
                if (AppSettings.nameFormat == 0) {
                    fullName = ((EditText) rootView.findViewById(R.id.a_set_name)).getText().toString();
                } else {
                    // First and last names are joined with no space; e.g. Ann and Lee give AnnLee.
                    fullName = ((EditText) rootView.findViewById(R.id.a_set_fname)).getText().toString() + ((EditText) rootView.findViewById(R.id.a_set_lname)).getText().toString();
                }
                mobileNumber = ((EditText) rootView.findViewById(R.id.a_set_mobnumber)).getText().toString();
                sentCountryCode = countryCode;
                requestPhoneVerification();
            }
        }
    }

    /**
     * Checks in order: network, the name fields for the current nameFormat, country code, then
     * mobile number, and stops at the first failure. Each failure except being offline shows a
     * toast. The literal Code counts as no country selected.
     */
    public boolean validateInput(String ccode) {
        if (!notifier.isNetworkConnected())
            return false;

        if (AppSettings.nameFormat == 0) {
            if (((EditText) rootView.findViewById(R.id.a_set_name)).getText().toString().trim().isEmpty()) {
                notifier.showToast(activity.getString(R.string.toast_entername), Toast.LENGTH_LONG);
                return false;
            }
        } else {
            if (((EditText) rootView.findViewById(R.id.a_set_fname)).getText().toString().trim().isEmpty()) {
                notifier.showToast(activity.getString(R.string.toast_first_entername), Toast.LENGTH_LONG);
                return false;
            }
            if (((EditText) rootView.findViewById(R.id.a_set_lname)).getText().toString().trim().isEmpty()) {
                notifier.showToast(activity.getString(R.string.toast_last_entername), Toast.LENGTH_LONG);
                return false;
            }
        }

        if (ccode.equals("Code")) {
            notifier.showToast(activity.getString(R.string.toast_selectccode), Toast.LENGTH_LONG);
            return false;
        }

        // Only blank input is rejected; no format or length check is made here.
        if (((EditText) rootView.findViewById(R.id.a_set_mobnumber)).getText().toString().trim().isEmpty()) {
            notifier.showToast(activity.getString(R.string.toast_entermobileno), Toast.LENGTH_LONG);
            return false;
        }


        return true;
    }
}
