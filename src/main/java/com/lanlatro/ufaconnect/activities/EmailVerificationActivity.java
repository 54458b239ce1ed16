package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.views.EmailVerificationView;

/**
 * Verifies the user's e-mail address. As setup step "D" ("FromPending") it records the step and
 * moves on; opened from a subscription or the profile ("fromSubscribe") it answers RESULT_OK once
 * the address is verified.
 */
public class EmailVerificationActivity extends BaseActivity implements EmailVerificationView.Callback {

    boolean fromPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        fromPending = getIntent().getBooleanExtra("FromPending", false);

        EmailVerificationView view = new EmailVerificationView(this);
        // Skipping is offered only in the setup flow and only while e-mail is optional.
        view.setCanskip(fromPending && !AppContext.instance.coreManager.isEmailVerificationMandatory);
        view.setCallBack(this);
        setContentView(view);
    }

    @Override
    public void onVerificationResult(boolean success) {
        if (success) {
            AppContext.instance.coreManager.loadSettingsFromDb();
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        if (fromPending) {
            new ContextHelper(this).storeScreenCode("D");
            AppContext.instance.coreManager.isAuditPending();
        }
        finish();
    }
}
