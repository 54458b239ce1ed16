/*
 * Drives a mobile-number sign-up form: it shows either one name field or first and last name
 * fields according to AppSettings.nameFormat, checks the inputs, asks the server to send an SMS
 * code and sends the entered code back for validation. validateInputs and requestSmsCode are
 * separate calls, and requestSmsCode decides from static state whether to request a new code or
 * reuse one already received. Server replies go to MobileVerifyCallback and VerifyCodeCallback,
 * which are given this helper, and showSmsSentState switches the form to code entry. Static fields
 * keep the last number, country code, any pending code and the request count across instances.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import app.callback.FormCallback;
import app.kast.core.net.request.ServerRequest;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.views.ExtendedEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerificationHelper
{
    BaseActivity activity;
    View rootView;

    /**
     * Shared by all instances for the life of the process. A non-empty pendingSmsCode makes
     * requestSmsCode fill the code field for a repeated number instead of sending a new request.
     */
    static String pendingSmsCode = "";
    static String lastSentMobile;
    static String lastSentCode;
    private final int maxAttempts = 5;
    /**
     * Incremented on every requestSmsCode call, before the number is compared.
     */
    static int resendCount = 0;

    private String countryCode;
    private String mobileNumber;
    String fullName;
    String firstName;
    String lastName;
    public DataStore uiHelper;
    BroadcastReceiver smsReceiver;

    FormCallback callback;

    boolean inProgress = false;

    public MobileVerificationHelper(BaseActivity activity, View rootView,FormCallback callback)
    {
        uiHelper = AppContext.instance.coreManager;

        // The receiver is only created here; this constructor does not register it.
        smsReceiver = new SmsCodeReceiver(this);

        this.activity = activity;
        this.rootView = rootView;
        this.callback = callback;

        // nameFormat 0 shows the single full-name field, and any other value shows separate first
        // and last name fields. validateInputs and sendVerificationRequest branch on the same
        // setting, so the visible fields match the ones checked and sent.
        if(AppSettings.nameFormat == 0)
        {
            View nameLayout = rootView.findViewById(R.id.a_set_name);
            nameLayout.setVisibility(View.VISIBLE);

            nameLayout = rootView.findViewById(R.id.a_set_fname);
            nameLayout.setVisibility(View.GONE);

            nameLayout = rootView.findViewById(R.id.a_set_lname);
            nameLayout.setVisibility(View.GONE);
        }
        else
        {
            View nameLayout = rootView.findViewById(R.id.a_set_name);
            nameLayout.setVisibility(View.GONE);

            nameLayout = rootView.findViewById(R.id.a_set_fname);
            nameLayout.setVisibility(View.VISIBLE);

            nameLayout = rootView.findViewById(R.id.a_set_lname);
            nameLayout.setVisibility(View.VISIBLE);
        }

        ViewUtils.applyViewStyle(this.rootView.findViewById(R.id.a_set_mobnumber), 4);
        ViewUtils.applyViewStyle(this.rootView.findViewById(R.id.a_set_name), 4);
        ViewUtils.applyViewStyle(this.rootView.findViewById(R.id.a_set_fname), 4);
        ViewUtils.applyViewStyle(this.rootView.findViewById(R.id.a_set_lname), 4);

        // SyncHolder is registered as a text watcher on the SMS code field and is given this
        // helper, so it is called on each edit of the code.
        ExtendedEditText smsCode = (ExtendedEditText) this.rootView.findViewById(R.id.a_set_smscode);

        SyncHolder syncHolder = new SyncHolder(this);
        smsCode.addTextChangedListener(syncHolder);
    }

    final void hideVerificationLayouts()
    {
        rootView.findViewById(R.id.a_set_verifymobbutton).setVisibility(View.GONE);
        rootView.findViewById(R.id.a_set_smscodelayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.a_set_wait_process_layout).setVisibility(View.GONE);
    }

    /**
     * getCurrentFocus is null when no view has focus, and then no keyboard is dismissed.
     */
    private void hideKeyboard()
    {
        View view = activity.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sends the values requestSmsCode last stored in the fields, not what the form holds now.
     */
    private void submitVerification()
    {
        hideKeyboard();
        sendVerificationRequest(mobileNumber,countryCode,fullName,firstName,lastName);
    }

    /**
     * Disables every input, including the country code, so the number cannot change while a code
     * is awaited.
     */
    final void showSmsSentState()
    {
        inProgress = false;

        View processLayout = rootView.findViewById(R.id.a_set_in_process_layout);
        processLayout.setVisibility(View.GONE);

        processLayout = rootView.findViewById(R.id.a_set_wait_process_layout);
        processLayout.setVisibility(View.VISIBLE);

        processLayout = rootView.findViewById(R.id.a_set_smscodelayout);
        processLayout.setVisibility(View.VISIBLE);

        uiHelper.showToast(AppContext.instance.getString(R.string.toast_smssent), Toast.LENGTH_LONG);

        rootView.findViewById(R.id.a_set_mobnumber).setEnabled(false);
        rootView.findViewById(R.id.a_set_name).setEnabled(false);
        rootView.findViewById(R.id.a_set_fname).setEnabled(false);
        rootView.findViewById(R.id.a_set_lname).setEnabled(false);
        rootView.findViewById(R.id.a_set_countrycode).setEnabled(false);
        rootView.findViewById(R.id.a_set_verifymobbutton).setVisibility(View.GONE);
    }



    /**
     * Blank or whitespace-only input only shows a toast. Otherwise the device id and trimmed code
     * go out under the AppMobileVerificationCodeValidation command, and VerifyCodeCallback handles
     * the reply. If building the JSON throws, nothing is sent and no message is shown.
     */
    public void validateSmsCode()
    {
        EditText sconvo = (EditText) rootView.findViewById(R.id.a_set_smscode);

        final String vcode = sconvo.getText().toString().trim();
        if (vcode.isEmpty())
        {
            uiHelper.showToast(activity.getString(R.string.toast_entervcode), Toast.LENGTH_LONG);
            return;
        }

        try
        {
            JSONObject mobParams = new JSONObject();

            mobParams.put("deviceid",AppContext.instance.coreManager.deviceId);
            mobParams.put("vcode", vcode);

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("_mob_command", "AppMobileVerificationCodeValidation");

            jsonParams.put("MobParam", mobParams);

            new ServerRequest(activity,false,jsonParams.toString(),null, new VerifyCodeCallback(this)).execute();

        }
        catch (JSONException ignored)
        {
        }
    }

    /**
     * Performs no input checks of its own and sends empty fields as read, so rejecting them is
     * left to validateInputs. Example: on the first call lastSentMobile is null, equals returns
     * false, and the else branch records the pair and submits.
     */
    public void requestSmsCode(String countryCode)
    {
        hideKeyboard();

        mobileNumber = ((EditText) rootView.findViewById(R.id.a_set_mobnumber)).getText().toString().trim();
        fullName = ((EditText) rootView.findViewById(R.id.a_set_name)).getText().toString().trim();
        firstName = ((EditText) rootView.findViewById(R.id.a_set_fname)).getText().toString().trim();
        lastName = ((EditText) rootView.findViewById(R.id.a_set_lname)).getText().toString().trim();

        this.countryCode = countryCode;

        // The first call sees 1, since the count rises before any comparison.
        resendCount++;
        // A repeated request for the same number and country code either reuses a code already
        // received or sends again.
        if(mobileNumber.equals(lastSentMobile) && this.countryCode.equals(lastSentCode))
        {
            if(pendingSmsCode.trim().isEmpty())
            {
                // Both outcomes of the count check submit the request. The stored pair already
                // matches here, so leaving it untouched changes nothing.
                if(resendCount > maxAttempts)
                {
                    submitVerification();
                }
                else
                {
                    lastSentMobile = mobileNumber;
                    lastSentCode = this.countryCode;

                    submitVerification();
                }
            }
            else
            {
                // A code for this number already arrived, so no request is sent: the form goes
                // straight to code entry with the pending code placed in the field.
                uiHelper.showToast(activity.getString(R.string.toast_smsrcvdsubmit), Toast.LENGTH_LONG);

                rootView.findViewById(R.id.a_set_mobnumber).setEnabled(false);
                rootView.findViewById(R.id.a_set_name).setEnabled(false);
                rootView.findViewById(R.id.a_set_countrycode).setEnabled(false);
                rootView.findViewById(R.id.a_set_verifymobbutton).setVisibility(View.GONE);
                rootView.findViewById(R.id.a_set_in_process_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.a_set_wait_process_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.a_set_smscodelayout).setVisibility(View.VISIBLE);

                ((ExtendedEditText) rootView.findViewById(R.id.a_set_smscode)).setText(pendingSmsCode);
            }
        }
        else
        {
            // A new number or country code: the pair is recorded so a later call can recognise a
            // repeat, and the request is sent whatever the count.
            if(resendCount > maxAttempts)
            {
                lastSentMobile = mobileNumber;
                lastSentCode = this.countryCode;

                submitVerification();
            }
            else
            {
                lastSentMobile = mobileNumber;
                lastSentCode = this.countryCode;

                submitVerification();
            }
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure, with one toast for the failed
     * field: network, then the name fields for the current nameFormat, then country code, then
     * mobile number. A lost network returns false without a toast from this method.
     */
    public boolean validateInputs(String ccode)
    {
        hideKeyboard();

        if(!uiHelper.ensureNetwork())
        {
            return false;
        }

        if(AppSettings.nameFormat == 0)
        {
            if(((EditText) rootView.findViewById(R.id.a_set_name)).getText().toString().trim().isEmpty())
            {
                uiHelper.showToast(activity.getString(R.string.toast_entername), Toast.LENGTH_LONG);
                return false;
            }
        }
        else
        {
            if(((EditText) rootView.findViewById(R.id.a_set_fname)).getText().toString().trim().isEmpty())
            {
                uiHelper.showToast(activity.getString(R.string.toast_first_entername), Toast.LENGTH_LONG);
                return false;
            }

            if(((EditText) rootView.findViewById(R.id.a_set_lname)).getText().toString().trim().isEmpty())
            {
                uiHelper.showToast(activity.getString(R.string.toast_last_entername), Toast.LENGTH_LONG);
                return false;
            }
        }

        // A country code equal to "Code" counts as none selected and is rejected.
        if(ccode.equals("Code"))
        {
            uiHelper.showToast(activity.getString(R.string.toast_selectccode), Toast.LENGTH_LONG);
            return false;
        }

        if(((EditText) rootView.findViewById(R.id.a_set_mobnumber)).getText().toString().trim().isEmpty())
        {
            uiHelper.showToast(activity.getString(R.string.toast_entermobileno), Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }

    /**
     * Builds the AppMobileVerification request and hands the reply to MobileVerifyCallback. With
     * nameFormat 0, name and first_name both carry the single name, and last_name carries lname as
     * passed. Otherwise name joins the two parts, so "Ana" and "Lee" give "Ana Lee". A
     * JSONException drops the request without any message.
     */
    private void sendVerificationRequest(String mobnumber,String ccode,String nameString, String fname, String lname)
    {
        try
        {
            /*
            "deviceid" Device Id
            "ccode": country code
            "mobile": mobile
            "name": name
            "first_name"
            "last_name"
            "issixdigitotp"
            */

            String fullName="";
            String firstName="";
            String lastName=lname;

            if(AppSettings.nameFormat == 0)
            {
                fullName = nameString;
                firstName = fullName;
            }
            else
            {
                firstName = fname;
                lastName = lname;
                fullName = firstName+" "+lastName;
            }

            String deviceID = uiHelper.deviceId;

            JSONObject mobParams = new JSONObject();
            mobParams.put("deviceid",deviceID);
            mobParams.put("ccode", ccode);
            mobParams.put("mobile", mobnumber);
            mobParams.put("name",fullName);
            mobParams.put("first_name",firstName);
            mobParams.put("last_name",lastName);
            mobParams.put("issixdigitotp",1);

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("_mob_command", "AppMobileVerification");

            jsonParams.put("MobParam", mobParams);

            new ServerRequest(activity,false,jsonParams.toString(),null, new MobileVerifyCallback(this)).execute();

        }
        catch (JSONException ignored)
        {
        }
    }
}
