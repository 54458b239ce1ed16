/*
 * Shows an invite form with name, phone, email and a country-code spinner, and sends the entry as
 * a type-32 XML message. show() inflates the view through createView(), which wires the inputs and
 * fills the spinner. It then puts its own handler on the positive button, which is read from the
 * dialog after it is shown. sendInvite() sends nothing unless validateInput() passes; it then
 * builds the XML from the current field values and queues it through the shared core manager.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.feed.CountryCode;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteDialog {
    Activity activity;
    long channelId;
    View dialogView;
    /**
     * One shared listener for both buttons; show() later replaces the positive button's click
     * handling.
     */
    DialogInterface.OnClickListener dialogButtonListener = new DismissListener(this);

    public InviteDialog(Activity activity, long channelId) {
        this.activity = activity;
        this.channelId = channelId;
    }

    /**
     * Must run before setupCountrySpinner(), which looks up the spinner inside dialogView.
     */
    View createView() {
        dialogView = activity.getLayoutInflater().inflate(R.layout.invitedialog_layout, null);
        this.fullNameInput = (EditText) dialogView.findViewById(R.id.full_name_txt);
        this.phoneInput = (EditText) dialogView.findViewById(R.id.phone_number_txt);
        this.emailInput = (EditText) dialogView.findViewById(R.id.email_txt);
        phoneInput.setOnEditorActionListener(new EnterKeyListener(this));
        errorLabel = (TextView) dialogView.findViewById(R.id.errorLabel);
        setupCountrySpinner();
        return dialogView;
    }
    /**
     * The mtype value 32 matches the message type sendInvite() passes to the queue. Text is read
     * at call time and trimmed.
     */
    String buildRequestXml() {
        return "<lkkast><mtype>32" +
                "</mtype><channelid>" + channelId + "</channelid><emailid>" + emailInput.getText().toString().trim() +
                "</emailid><fullname>" + escapeXml(fullNameInput.getText().toString().trim()) + "</fullname><countrycode>" + countryCode +
                "</countrycode><mobilenumber>" + escapeXml(phoneInput.getText().toString().trim()) + "</mobilenumber></lkkast>";
    }
    /**
     * Ampersand is replaced first so the entities added by the later replacements are not escaped
     * again; "a<b" becomes "a&lt;b".
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
    /**
     * Returns false without queuing anything when validation fails; on success it queues the
     * message, shows the confirmation toast and returns true.
     */
    boolean sendInvite() {
        if(! validateInput()) return false;
        String xml = buildRequestXml();
        AppContext.instance.coreManager.queueOutgoingMessage(xml, 32, "INVITE", true, "");
        AppContext.instance.coreManager.showToast(activity.getString(R.string.invite_send), Toast.LENGTH_LONG);
        return true;
    }
    EditText fullNameInput;
    EditText phoneInput;
    EditText emailInput;
    Spinner countrySpinner;
    /**
     * Country code written into the request; the local of the same name in setupCountrySpinner
     * does not set it.
     */
    String countryCode;
    TextView errorLabel;
    public void setupCountrySpinner() {
        List<String> countryCodeList;
        countryCodeList = Arrays.asList(activity.getResources().getStringArray(R.array.countrycode));
        CountryCode[] countryCodes = new CountryCode[countryCodeList.size()];

        int i = 0;
        // Entries look like "code=.. phoneCode=.. name=..": strip the keys to read code and phone code,
        // then remove both from the original entry to keep the name
        for (String countryString : countryCodeList) {
            String code, phoneCode, name, stripped;
            // Example: "code=ab phoneCode=12 name=Abc Land" becomes "ab 12 Abc Land". Token 0 is
            // the code and token 1 the phone code; an entry with fewer than two tokens throws
            // here.
            stripped = countryString.replace("code=", "").trim();
            stripped = stripped.replace("phoneCode=", "").trim();
            stripped = stripped.replace("name=", "").trim();
            code = stripped.split(" ")[0];
            phoneCode = stripped.split(" ")[1];
            // Removing the two key/value pairs from the untouched entry keeps spaces inside the
            // name, so the example yields "Abc Land".
            name = countryString.replace("code=" + code, "").replace("phoneCode=" + phoneCode, "").trim();
            name = name.replace("name=", "").trim();
            countryCodes[i] = new CountryCode(code, phoneCode, name);
            i++;
        }
        this.countrySpinner = (Spinner) dialogView.findViewById(R.id.countryCode);
        CountryAdapter arrayAdapter = new CountryAdapter(activity, android.R.layout.simple_spinner_item, countryCodes);
        this.countrySpinner.setAdapter(arrayAdapter);

        // Local default guess for the spinner, separate from the countryCode field.
        String countryCode = "";
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country lookup is skipped on CDMA phones, and only a two-letter value is
        // used; it is lowercased to compare with each entry's isoCode.
        if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            String countryNetworkISO = manager.getNetworkCountryIso();
            if (countryNetworkISO != null && countryNetworkISO.length() == 2) {
                countryCode = countryNetworkISO.toLowerCase();
            }
        }
        // Selects the first entry whose ISO code matches. With no match or no code, the spinner
        // stays at its default first position.
        if(!countryCode.isEmpty()) {
            int index = 0;
            for (CountryCode c : arrayAdapter.countries) {
                if (c.isoCode.equals(countryCode)) {
                    this.countrySpinner.setSelection(index);
                    break;
                }
                index++;
            }
        }

        this.countrySpinner.setOnItemSelectedListener(new ChannelSelectedListener(this));
    }

    /**
     * The positive button's handler is replaced after show(), since the button is only available
     * then. This replaces the default click handling that closes the dialog.
     */
    public void show(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity, R.style.AlertDialogLight);
        dialogBuilder.setView(createView());
        dialogBuilder.setPositiveButton(activity.getString(R.string.invite), dialogButtonListener);
        dialogBuilder.setNegativeButton(activity.getString(R.string.close), dialogButtonListener);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ValidatingDismissListener(this, alertDialog));
    }
    /**
     * Checks run in a fixed order and stop at the first failure with a toast, so only one error is
     * reported per try.
     */
    boolean validateInput() {
        errorLabel.setVisibility(View.GONE);
        // The name must be non-empty and contain no digit; "Ann2" fails here and focus moves back
        // to the name field.
        if (!(fullNameInput.getText().toString().trim().isEmpty())&& !(fullNameInput.getText().toString().trim().matches(".*\\d+.*"))) {
            // The phone may be empty or at least 8 characters long; "1234567" (7 characters) shows
            // the phone error.
            if (!(phoneInput.getText().toString().trim().length()  < 8)|| phoneInput.getText().toString().trim().length() == 0) {
                // Position 0 counts as no country chosen, which is only rejected when a phone
                // number was entered.
                if ((!(countrySpinner.getSelectedItemPosition()==0)) || phoneInput.getText().toString().trim().length()  == 0) {
                    // The email may be empty or must match isValidEmail().
                    if ((isValidEmail(emailInput.getText().toString().trim())) || emailInput.getText().toString().trim().length() == 0) {
                        // At least one of email or phone must be filled; both empty shows the
                        // email-or-phone error.
                        if(!(emailInput.getText().toString().trim().length() == 0 && phoneInput.getText().toString().trim().length() == 0)) {
                        } else {
                            AppContext.instance.coreManager.showToast(activity.getString(R.string.email_or_phone_error), Toast.LENGTH_SHORT);
                            return false;
                        }
                    } else {
                        AppContext.instance.coreManager.showToast(activity.getString(R.string.email_error), Toast.LENGTH_SHORT);
                        return false;
                    }
                } else {
                    ((TextView) countrySpinner.getSelectedView()).setError("");
                    AppContext.instance.coreManager.showToast(activity.getString(R.string.toast_selectccode), Toast.LENGTH_SHORT);
                    return false;
                }
            }
            else{
                AppContext.instance.coreManager.showToast(activity.getString(R.string.phone_number_error), Toast.LENGTH_SHORT);
                return false;
            }

        } else {
            AppContext.instance.coreManager.showToast(activity.getString(R.string.full_name_error), Toast.LENGTH_SHORT);
            fullNameInput.requestFocus();
            return false;
        }
        return true;
    }
    public boolean isValidEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    /**
     * Adapter over a fixed array; every position maps directly to countries[position], and the
     * item id is the position itself.
     */
    class CountryAdapter extends ArrayAdapter<CountryCode> {
        public CountryCode[] countries;
        private Context context;

        public CountryAdapter(Context context, int textViewResourceId, CountryCode[] countries) {
            super(context, textViewResourceId, countries);
            this.context = context;
            this.countries = countries;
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
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * The open drop-down lists country names; a new TextView is built on every call.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);
            label.setText(countries[position].getName());
            label.setTextSize(16);
            label.setPadding(10, 10, 0, 10);
            return label;
        }

        /**
         * The closed spinner shows only the selected entry's phone code.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);
            label.setTextSize(17);
            label.setText(countries[position].getPhoneCode());
            return label;
        }
    }
}
