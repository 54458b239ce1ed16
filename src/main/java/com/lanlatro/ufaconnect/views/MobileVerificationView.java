/*
 * Builds the mobile-number verification form: a country-code spinner filled from a string-array
 * resource and preselected from the network country, plus buttons that ask
 * MobileVerificationHelper to validate the number and request an SMS code, or to check the entered
 * code. setupViews must be called after construction to wire the buttons and fill the spinner.
 * Each resource entry is parsed into a CountryCode, and a small adapter shows the dial code when
 * the spinner is closed and the code with the name in the open list.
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

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.MobileVerificationHelper;

import java.util.Arrays;
import java.util.List;

public class MobileVerificationView {

  public Activity activity;
  View rootView;
  /**
   * Passed to the helper when Verify is pressed; it starts empty.
   */
  String mobileNumber = "";
  /**
   * Becomes true once an SMS code has been requested.
   */
  boolean verificationSent = false;
  private MobileVerificationHelper presenter;
  public MobileVerificationView(BaseActivity activity, View view, app.callback.FormCallback callback) {

    this.activity = activity;
    this.rootView = view;
    this.presenter = new MobileVerificationHelper(activity,view,callback);

  }
  /**
   * Each entry must hold at least two space-separated values after the keys are removed, or the
   * split throws. For example, "code=de phoneCode=49 name=Germany" becomes "de 49 Germany" and
   * gives iso "de" and dial "49". The name is then the original text with "code=de" and
   * "phoneCode=49" removed, trimmed, and with "name=" dropped: "Germany".
   */
  private void populateCountryCodes(){
    Spinner spinner = (Spinner)this.rootView.findViewById(R.id.a_set_countrycode);
    String[] countryCodes = this.activity.getResources().getStringArray(R.array.countrycode);
    List<String> codes = Arrays.asList(countryCodes);
    CountryCode[] allCodes = new CountryCode[codes.size()];
      int z = 0;
    for(String code: codes){
      String cleanData = code.replace("code=","").trim();
      cleanData = cleanData.replace("phoneCode=","").trim();
      cleanData = cleanData.replace("name=","").trim();

      String isoCode = cleanData.split(" ")[0];
      String dialCode = cleanData.split(" ")[1];
      cleanData = code.replace("code="+isoCode,"").replace("phoneCode="+dialCode,"");
      String countryName = cleanData.trim().replace("name=","").trim();
      allCodes[z] = new CountryCode(isoCode,dialCode,countryName);
      z++;
    }

    CountryCodeAdapter countryAdapter = new CountryCodeAdapter(this.activity,android.R.layout.simple_spinner_item,allCodes);

    spinner.setAdapter(countryAdapter);

    TelephonyManager tm = (TelephonyManager)this.activity.getSystemService(Context.TELEPHONY_SERVICE);
    String detectedCountryCode = "";
    // The network country is read only on phones that are not CDMA, and only a two-letter result
    // is used, lower-cased before it is compared with isoCode.
    if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
      String countryId = tm.getNetworkCountryIso();
      if (countryId != null && countryId.length() == 2) {
        detectedCountryCode = countryId.toLowerCase();
      }
    }
    if(!detectedCountryCode.isEmpty()){
      int position = 0;
      // The first matching entry is selected; with no match the spinner keeps its default first
      // item.
      for(CountryCode code:countryAdapter.countries){

        if(code.isoCode.equals(detectedCountryCode)){
          spinner.setSelection(position);
          break;
        }
        position++;
      }
    }

    spinner.setOnItemSelectedListener(new VerifyItemSelectedListener(this));
  }

  public void setupViews() {
    Button verifyMobButton = (Button)this.rootView.findViewById(R.id.a_set_verifymobbutton);
    verifyMobButton.setOnClickListener(new VerifyClickListener());

    Button enableSmsEntry = (Button)this.rootView.findViewById(R.id.a_set_sendcodetoserver);
    ViewUtils.applyViewStyle(enableSmsEntry,3);
    ViewUtils.applyViewStyle(verifyMobButton,3);
    enableSmsEntry.setOnClickListener(new SendCodeClickListener());
    this.populateCountryCodes();

    this.rootView.findViewById(R.id.a_set_waitprocess_resend).setOnClickListener(new EnableFormClickListener(this));

    // The name field is prefilled only when the stored display name is not blank.
    if(AppContext.instance.coreManager.getDisplayName() != null && !AppContext.instance.coreManager.getDisplayName().trim().isEmpty()){
      ((EditText)this.rootView.findViewById(R.id.a_set_name)).setText(AppContext.instance.coreManager.getDisplayName());
    }

  }


  /**
   * The code is requested and verificationSent is set only after the helper accepts mobileNumber;
   * the restricted message is hidden at that point.
   */
  public class VerifyClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
 
        if(MobileVerificationView.this.presenter.validateInputs(MobileVerificationView.this.mobileNumber)) {
          rootView.findViewById(R.id.restricted_msg).setVisibility(View.GONE);
          MobileVerificationView.this.presenter.requestSmsCode(MobileVerificationView.this.mobileNumber);
          MobileVerificationView.this.verificationSent = true;
        }
    }
  }

  /**
   * Passes nothing to the helper, which was given the root view when it was built.
   */
  public class SendCodeClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
     
        MobileVerificationView.this.presenter.validateSmsCode();
    
    }
  }

  /**
   * For phoneCode "49" and name "Germany", getDialCode gives "+49" and getDisplayName gives "+49
   * Germany" with two spaces.
   */
  class CountryCode {
      private CountryCode(String isoCode,String phoneCode,String countryName){
        this.isoCode = isoCode;
        this.phoneCode = phoneCode;
        this.countryName = countryName;
      }
      String isoCode;
      String phoneCode;
      String countryName;
      public String getDialCode(){
        return ("+"+this.phoneCode);
      }
      public String getDisplayName(){
        return ("+"+this.phoneCode + "  " +this.countryName);
    }
  }

  /**
   * Count and items come straight from the array. Both view methods build a new TextView on every
   * call and ignore convertView: the closed spinner shows the dial code at 17sp, and the open list
   * shows code and name at 16sp.
   */
  class CountryCodeAdapter extends ArrayAdapter<CountryCode> {
      private Context context;
      public CountryCode[] countries;
      @Override
      public int getCount(){
        return this.countries.length;
      }
      private CountryCodeAdapter(Context context,int textViewResourceId,CountryCode[] objects){
            super(context,textViewResourceId,objects);
            this.context = context;
            this.countries = objects;

      }
      @Override
      public long getItemId(int position){
          return position;
      }
      @Override
      public CountryCode getItem(int i){
            return this.countries[i];
      }
      @Override
      public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
          TextView label = new TextView(this.context);
          label.setTextColor(Color.BLACK);
          label.setText(this.countries[position].getDisplayName());
          label.setTextSize(16);
          label.setPadding(10,10,0,10);
          return label;
      }



    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        TextView label = new TextView(this.context);
        label.setTextColor(Color.BLACK);
        label.setTextSize(17);
        label.setText(this.countries[position].getDialCode());

        return label;
    }


  }

}
