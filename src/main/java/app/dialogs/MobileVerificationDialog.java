/*
 * Verifies a mobile number with a four-digit code. It shows a countdown, then a code field, and
 * sends the code to the server for validation. show builds the dialog, starts
 * VerificationCountdownTimer, and registers SmsVerificationReceiver, so a matching SMS fills in
 * and submits the code automatically. submitCode sends the code as JSON through ServerRequest.
 * VerificationCallback stores the profile fields held here once the server accepts the code. The
 * receiver is unregistered in onDismiss, so every show must end in a dismiss.
 */
package app.dialogs;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.kast.core.net.request.ServerRequest;

import org.json.JSONObject;

public class MobileVerificationDialog implements DialogInterface.OnDismissListener {
    BaseActivity activity;
    View progressView;
    View codeContainer;
    AlertDialog dialog;
    View dialogView;
    EditText codeInput;
    /**
     * Set on both buttons when the dialog is built. The submit button's handler is then replaced
     * after show.
     */
    DialogInterface.OnClickListener submitListener = new DismissClickListener(this);
    private BroadcastReceiver smsReceiver = new SmsVerificationReceiver(this);
    /**
     * These values are held until the server accepts the code. VerificationCallback then saves
     * them as the user profile.
     */
    String userId;
    String sessionToken;
    String mobileNumber;
    String countryCode;
    String deviceId;
    MobileVerificationDialog.VerificationResultListener resultCallback;

    public MobileVerificationDialog(String userId, String sessionToken, String mobileNumber, String countryCode, String deviceId, MobileVerificationDialog.VerificationResultListener callback) {
        this.userId = userId;
        this.sessionToken = sessionToken;
        this.mobileNumber = mobileNumber;
        this.countryCode = countryCode;
        this.deviceId = deviceId;
        this.resultCallback = callback;
    }

    // Buttons stay hidden until the countdown ends
    private void startCountdown() {
        // -1 and -2 are the AlertDialog positive and negative button ids. getButton returns them
        // only after show, so this method runs after dialog.show().
        Button okButton = this.dialog.getButton(-1);
        okButton.setVisibility(View.INVISIBLE);
        Button cancelButton = this.dialog.getButton(-2);
        cancelButton.setVisibility(View.INVISIBLE);
        ProgressBar indicator = (ProgressBar) this.progressView.findViewById(R.id.progressBarToday);
        TextView timerText = (TextView) this.progressView.findViewById(R.id.timer_count);
        // 10000 ms counted in 1000 ms ticks gives about ten updates of the seconds display before
        // the code field appears.
        long timeout = 10000L;
        VerificationCountdownTimer timer = new VerificationCountdownTimer(this, timeout, 1000L, timerText);
        timer.start();
    }

    public void show(BaseActivity activity) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogLight);
        View view = this.createDialogView();
        builder.setView(view);
        builder.setPositiveButton(activity.getString(R.string.submit), this.submitListener);
        builder.setNegativeButton(activity.getString(R.string.cancel), this.submitListener);
        builder.setTitle(R.string.verifing_mobile_number);
        // Not cancelable, so back cannot close the dialog while the countdown keeps its buttons
        // hidden.
        builder.setCancelable(false);
        this.dialog = builder.create();
        this.dialog.show();
        // Must follow show, since startCountdown reads the buttons from the created dialog.
        this.startCountdown();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(1000);
        activity.registerReceiver(this.smsReceiver, filter, false);
        Button okButton = this.dialog.getButton(-1);
        // Setting a listener directly on the button after show overrides AlertDialog's
        // dismiss-on-click for the submit button.
        okButton.setOnClickListener(new ReloadClickListener(this));
        // Dismissal from any path unregisters the SMS receiver.
        this.dialog.setOnDismissListener(this);
    }

    void submitCode() {
        // Only a code of exactly four characters is sent. Any other length, such as "123", marks
        // the field with an error and sends nothing.
        if (codeInput.getText().toString().length() == 4) {
            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("deviceid", AppContext.instance.coreManager.deviceId);
                jsonParams.put("vcode", codeInput.getText().toString());
                JSONObject jsonObject = new JSONObject();
                // The request is a JSON object naming the server command, with the device id and
                // the entered code nested under MobParam.
                jsonObject.put("_mob_command", "AppMobileVerificationCodeValidation");
                jsonObject.put("MobParam", jsonParams);
                ServerRequest task = new ServerRequest(this.activity, false, jsonObject.toString(),
                        null, new VerificationCallback(this));
                task.execute();
            } catch (Exception err) {
            }
        } else {
            this.codeInput.setError(this.activity.getString(R.string.toast_entervcode));
        }
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        this.activity.unregisterReceiver(this.smsReceiver, false);
    }

    View createDialogView() {
        // Caches the views that the timer, the SMS receiver and the callback toggle or fill. The
        // layout is inflated once per show.
        this.dialogView = activity.getLayoutInflater().inflate(R.layout.verification_code_dialog_layout, null);
        this.codeContainer = this.dialogView.findViewById(R.id.codeContainer);
        this.progressView = this.dialogView.findViewById(R.id.progress);
        this.codeInput = (EditText) this.dialogView.findViewById(R.id.verificationCode);
        return this.dialogView;
    }

    public interface VerificationResultListener {
        void onVerified(boolean success, String message);
    }
}
