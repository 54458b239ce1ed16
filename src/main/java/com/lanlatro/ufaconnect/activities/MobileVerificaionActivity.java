/*
 * Collects the name (one field, or first and last, chosen by AppSettings.nameFormat), a country
 * phone code, the mobile number and one input per mobile-type extra field, and checks that none is
 * empty. It then posts an AppMobileVerification command through ServerRequest, with
 * MobileVerificationCallback as the receiver. A successful code comes back through onVerified,
 * which stores and queues the extra field values and then closes the step. Skipping, where the
 * button is shown, closes the step without sending anything. The two flags are static, so their
 * values carry over between instances of this screen.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.dialogs.MobileVerificationDialog;
import app.feed.CountryCode;
import app.feed.ProfileExtraInfo;
import app.kast.core.net.request.ServerRequest;

/**
 * Setup step "C" for apps whose profile asks for extra fields along with the mobile number. The
 * number is registered with "AppMobileVerification"; the code is then entered in
 * MobileVerificationDialog. The extra fields are saved and sent once the number is verified.
 */
public class MobileVerificaionActivity extends BaseActivity implements MobileVerificationDialog.VerificationResultListener {

    /** Whether the server reported the number as registered to another device. */
    public static boolean mobileNumberExists = false;

    /** Set once a code was accepted, so a late SMS does not submit again. */
    public static boolean verificationInProgress = false;

    /**
     * Created on the first submit and reused afterwards; it is not cancelable, so only code that
     * dismisses it can take it down.
     */
    ProgressDialog progressDialog;

    /**
     * Trimmed copies of the name inputs taken at submit time; all three are read and sent whatever
     * nameFormat is.
     */
    String fullName = "";
    String firstName = "";
    String lastName = "";
    /**
     * Holds the phone code sent as ccode; the placeholder stays only when the country array is
     * empty.
     */
    String countryCode = "Code";

    EditText nameField;
    EditText firstNameField;
    EditText lastNameField;
    EditText mobileField;
    Spinner countrySpinner;

    /**
     * Parsed country entries in the same order as the spinner labels, so a spinner position
     * indexes this list directly.
     */
    ArrayList<CountryCode> countries = new ArrayList<CountryCode>();
    /**
     * Null when getProfileExtras returns null; otherwise index i matches index i of extraInputs.
     */
    ArrayList<ProfileExtraInfo> extraFields;
    ArrayList<EditText> extraInputs = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification_new2);

        // FLAG_SECURE keeps the window out of screenshots and screen recordings; the check skips
        // it below API 11.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.toolbar_reg));
        ViewUtils.styleTextAsHeading(findViewById(R.id.submit_mob_register));
        ViewUtils.styleTextAsHeading(findViewById(R.id.a_set_skip));
        // The code-entry toolbar and button, the progress bar and the restricted message start
        // hidden; the code is typed in MobileVerificationDialog instead.
        findViewById(R.id.toolbar_verf).setVisibility(View.GONE);
        findViewById(R.id.submit_code_verf).setVisibility(View.GONE);
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.restricted_msg).setVisibility(View.GONE);

        nameField = (EditText) findViewById(R.id.a_set_name);
        firstNameField = (EditText) findViewById(R.id.a_set_fname);
        lastNameField = (EditText) findViewById(R.id.a_set_lname);
        mobileField = (EditText) findViewById(R.id.a_set_mobnumber);

        // nameFormat 0 shows the single name field; any other value shows first and last name
        // instead.
        if (AppSettings.nameFormat == 0) {
            firstNameField.setVisibility(View.GONE);
            lastNameField.setVisibility(View.GONE);
        } else {
            nameField.setVisibility(View.GONE);
        }

        setupCountrySpinner();
        addExtraFieldInputs();

        findViewById(R.id.submit_mob_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerification();
            }
        });

        View skip = findViewById(R.id.a_set_skip);
        // Skip is removed when verification is mandatory or the caller passed hideSkip 1;
        // otherwise it completes the step unverified.
        if (AppContext.instance.coreManager.isMobileVerificationMandatory || getIntent().getIntExtra("hideSkip", 0) == 1) {
            skip.setVisibility(View.GONE);
        } else {
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    completeStep();
                }
            });
        }
    }

    /** Entries read "code=XX phoneCode=NN name=Country", as in MobileVerification. */
    void setupCountrySpinner() {
        ArrayList<String> labels = new ArrayList<String>();
        for (String entry : getResources().getStringArray(R.array.countrycode)) {
            // Example: 'code=IN phoneCode=91 name=India' strips to 'IN 91 India', giving code IN
            // and phone code 91.
            String stripped = entry.replace("code=", "").replace("phoneCode=", "").replace("name=", "").trim();
            String[] split = stripped.split(" ");
            // Removes the exact code and phone code tokens from the original entry, so a
            // multi-word name such as 'United Kingdom' stays whole; an entry with fewer than two
            // tokens throws on split[1].
            String name = entry.replace("code=" + split[0], "").replace("phoneCode=" + split[1], "").replace("name=", "").trim();
            countries.add(new CountryCode(split[0], split[1], name));
            labels.add(name + " (+" + split[1] + ")");
        }
        countrySpinner = (Spinner) findViewById(R.id.a_set_countrycode);
        countrySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels));
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Labels and countries were filled in the same loop, so position picks the
                // matching entry.
                countryCode = countries.get(position).phoneCode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Set directly so that a submit before any selection event still sends the first entry's
        // phone code.
        if (!countries.isEmpty()) {
            countryCode = countries.get(0).phoneCode;
        }
    }

    /** One input per mobile-type extra profile field, below the number. */
    void addExtraFieldInputs() {
        extraFields = new MessageSender(AppContext.instance).getProfileExtras(1);
        // With no extras nothing is added and extraFields stays null, which sendExtraFields checks
        // before sending.
        if (extraFields == null) {
            return;
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.mob_registration);
        for (ProfileExtraInfo field : extraFields) {
            EditText input = new EditText(this);
            input.setHint(field.label);
            input.setText(field.value);
            input.setTag(field.fieldId);
            container.addView(input);
            // Added in the order of extraFields, which keeps index i of both lists on the same
            // field.
            extraInputs.add(input);
        }
    }

    /**
     * Marks every empty required input with an error instead of stopping at the first one, so all
     * of them show at once; last name is only checked when first name is filled. Whitespace-only
     * text counts as empty.
     */
    boolean validateInputs() {
        boolean valid = true;
        if (AppSettings.nameFormat == 0) {
            if (nameField.getText().toString().trim().isEmpty()) {
                nameField.setError(getString(R.string.mandotory));
                valid = false;
            }
        } else {
            if (firstNameField.getText().toString().trim().isEmpty()) {
                firstNameField.setError(getString(R.string.mandotory));
                valid = false;
            } else if (lastNameField.getText().toString().trim().isEmpty()) {
                lastNameField.setError(getString(R.string.mandotory));
                valid = false;
            }
        }
        if (mobileField.getText().toString().trim().isEmpty()) {
            mobileField.setError(getString(R.string.mandotory));
            valid = false;
        }
        for (EditText input : extraInputs) {
            if (input.getText().toString().trim().isEmpty()) {
                input.setError(getString(R.string.mandotory));
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Sends the number for a code. The answer (MobileVerificationCallback) either warns that the
     * number is registered elsewhere or opens the code dialog.
     */
    public void submitVerification() {
        // Nothing is sent while any required input is empty; the errors set by validateInputs stay
        // on screen.
        if (!validateInputs()) {
            return;
        }
        // Cleared for the new attempt; onVerified sets it again once a code succeeds.
        verificationInProgress = false;
        fullName = nameField.getText().toString().trim();
        firstName = firstNameField.getText().toString().trim();
        lastName = lastNameField.getText().toString().trim();
        findViewById(R.id.restricted_msg).setVisibility(View.GONE);
        try {
            // The command sent is {"_mob_command":"AppMobileVerification","MobParam":{deviceid,
            // ccode, mobile, name, first_name, last_name}}; if building it throws, the catch drops
            // it before the dialog is shown and nothing is sent.
            JSONObject mobParam = new JSONObject();
            mobParam.put("deviceid", AppContext.instance.coreManager.deviceId);
            mobParam.put("ccode", countryCode);
            mobParam.put("mobile", mobileField.getText().toString().trim());
            mobParam.put("name", fullName);
            mobParam.put("first_name", firstName);
            mobParam.put("last_name", lastName);
            JSONObject command = new JSONObject();
            command.put("_mob_command", "AppMobileVerification");
            command.put("MobParam", mobParam);

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
            new ServerRequest(this, false, command.toString(), null, new MobileVerificationCallback(this)).execute();
        } catch (JSONException ignored) {
        }
    }

    /** A verified number saves and sends the extra fields, then finishes the step. */
    @Override
    public void onVerified(boolean success, String message) {
        // A failed verification keeps the screen open with its inputs filled, so another attempt
        // can be made.
        if (!success) {
            return;
        }
        verificationInProgress = true;
        // Runs before completeStep, so the extras are queued before the step is recorded and the
        // screen finishes.
        sendExtraFields();
        completeStep();
    }

    void sendExtraFields() {
        if (extraFields == null || extraFields.isEmpty()) {
            return;
        }
        try {
            JSONArray fieldArray = new JSONArray();
            // Walks extraInputs and indexes extraFields with the same i; both were filled in one
            // loop, so they have the same size.
            for (int i = 0; i < extraInputs.size(); i++) {
                String value = extraInputs.get(i).getText().toString().trim();
                // Writes the typed value back onto the field object, so saveProfileExtraInfo
                // stores what was entered.
                extraFields.get(i).value = value;
                JSONObject field = new JSONObject();
                field.put("field_id", extraFields.get(i).fieldId);
                field.put("field_value", value);
                fieldArray.put(field);
            }
            new MessageSender(AppContext.instance).saveProfileExtraInfo(extraFields);
            // htmlEncode escapes characters such as quotes, < and & in the JSON, so a value like
            // a<b cannot break the XML envelope; the mtype 64 in the text matches the 64 passed to
            // the queue.
            String xmlData = "<lkkast><mtype>64</mtype><deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid><fields>" + TextUtils.htmlEncode(fieldArray.toString()) + "</fields></lkkast>";
            AppContext.instance.coreManager.queueOutgoingMessage(xmlData, 64, "Profile_ExtraInfo", false, "");
        } catch (JSONException ignored) {
        }
    }

    /** Records setup step "C" as done and moves to the next step. */
    void completeStep() {
        // Records screen code C before finishing; the verified and skipped paths both come here.
        new ContextHelper(this).storeScreenCode("C");
        AppContext.instance.coreManager.isAuditPending();
        finish();
    }
}
