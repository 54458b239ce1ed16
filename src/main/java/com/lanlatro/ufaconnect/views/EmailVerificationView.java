/*
 * The constructor builds the whole form in code and wires its buttons. Pressing send clears
 * confirmed and calls sendVerification, which checks the address format and asks for confirmation
 * in a dialog; the dialog's OK goes to EmailDialogClickListener. A confirmed send posts
 * AppEmailVerification, and success reveals the code field. Both requests go through send, which
 * wraps the parameters and runs a Result only when the server reports status_value 1.
 */
package com.lanlatro.ufaconnect.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email verification step of the profile screen. The user enters an address and confirms it; the
 * server mails a code (AppEmailVerification), and the code entered here is checked by the server
 * (AppEmailVerificationCodeValidation). A verified address is stored and the callback is told; a
 * skip button, when allowed, reports a result of false.
 */
public class EmailVerificationView extends LinearLayout
{
    /**
     * Receives true only after the server accepts the code, and false only from the skip button.
     */
    public interface Callback
    {
        void onVerificationResult(boolean success);
    }

    /** Set once the user has confirmed the address in the dialog. */
    boolean confirmed = false;

    /**
     * May stay null; every call site checks it first.
     */
    Callback callback;
    final EditText emailEdit;
    final Button sendButton;
    final EditText codeEdit;
    final Button verifyButton;
    final Button skipButton;

    public EmailVerificationView(Context context)
    {
        this(context, null);
    }

    public EmailVerificationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);

        emailEdit = new EditText(context);
        emailEdit.setHint("Email");
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addView(emailEdit);

        sendButton = new Button(context);
        sendButton.setText("Send code");
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the flag on every press means each send goes through the confirmation
                // dialog again, so a changed address is always confirmed before a code is
                // requested.
                confirmed = false;
                sendVerification();
            }
        });
        addView(sendButton);

        codeEdit = new EditText(context);
        codeEdit.setHint("Code");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The code field and verify button stay hidden until a code request succeeds.
        codeEdit.setVisibility(GONE);
        addView(codeEdit);

        verifyButton = new Button(context);
        verifyButton.setText("Verify");
        verifyButton.setVisibility(GONE);
        verifyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                validateCode();
            }
        });
        addView(verifyButton);

        skipButton = new Button(context);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skipping reports false without any request and without changing stored state.
                if (callback != null)
                    callback.onVerificationResult(false);
            }
        });
        addView(skipButton);
    }

    /**
     * The skip button starts visible and stays so until this is called with false.
     */
    public void setCanskip(boolean canSkip)
    {
        skipButton.setVisibility(canSkip ? VISIBLE : GONE);
    }

    public void setCallBack(Callback callback)
    {
        this.callback = callback;
    }

    String email()
    {
        return emailEdit.getText().toString().trim();
    }

    /**
     * Asks the user to confirm the address first; once confirmed, asks the server to mail a code.
     */
    void sendVerification()
    {
        final String email = email();
        // An address that fails the pattern stops here with a toast, and no dialog or request
        // follows.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            AppContext.instance.coreManager.showToast("Enter a valid email address", Toast.LENGTH_SHORT);
            return;
        }
        if (!confirmed)
        {
            // Cancel has no listener, so confirmed stays false and nothing is sent.
            new AlertDialog.Builder(getContext())
                    .setMessage("Send a verification code to " + email + "?")
                    .setPositiveButton(android.R.string.ok, new EmailDialogClickListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }
        // If building the parameters throws JSONException, the method returns quietly and sends
        // nothing.
        JSONObject param = new JSONObject();
        try
        {
            param.put("deviceid", AppContext.instance.coreManager.deviceId);
            param.put("email", email);
        }
        catch (JSONException e)
        {
            return;
        }
        send("AppEmailVerification", param, new Result()
        {
            @Override
            void done(JSONObject response)
            {
                // Runs only for status 1. A repeated send leaves both controls visible.
                codeEdit.setVisibility(VISIBLE);
                verifyButton.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Reads the email field again when the button is pressed and sends it with the trimmed code.
     * On failure, send shows the server's status text.
     */
    void validateCode()
    {
        final String email = email();
        JSONObject param = new JSONObject();
        try
        {
            param.put("deviceid", AppContext.instance.coreManager.deviceId);
            param.put("email", email);
            param.put("code", codeEdit.getText().toString().trim());
        }
        catch (JSONException e)
        {
            return;
        }
        send("AppEmailVerificationCodeValidation", param, new Result()
        {
            @Override
            void done(JSONObject response)
            {
                // On success the address is recorded through MessageSender and in coreManager's
                // fields before the callback is told.
                new MessageSender(getContext()).setEmailVerified(email);
                AppContext.instance.coreManager.isEmailVerified = true;
                AppContext.instance.coreManager.userEmail = email;
                if (callback != null)
                    callback.onVerificationResult(true);
            }
        });
    }

    /**
     * Continuation for a successful reply, run only when status_value is 1.
     */
    abstract static class Result
    {
        abstract void done(JSONObject response);
    }

    /**
     * Sends {"_mob_command": command, "MobParam": param} through ServerRequest. A JSONException
     * while wrapping drops the request with no message. Start and progress events are ignored.
     */
    private void send(String command, JSONObject param, final Result result)
    {
        JSONObject wrapper = new JSONObject();
        try
        {
            wrapper.put("_mob_command", command);
            wrapper.put("MobParam", param);
        }
        catch (JSONException e)
        {
            return;
        }
        new ServerRequest(getContext(), false, wrapper.toString(), null, new ImageUploadCallback()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onProgress(String command, long bytesWritten, long totalSize)
            {
            }

            @Override
            public void onResponse(String command, JSONObject response, String arg)
            {
                // optInt defaults to 0, so a reply without status_value counts as a failure.
                if (response.optInt("status_value", 0) == 1)
                    result.done(response);
                else
                    AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(String command, int statusCode, String message, String arg)
            {
                // Network or HTTP errors show their message, and no Result runs.
                AppContext.instance.coreManager.showToast(message, Toast.LENGTH_SHORT);
            }
        }).execute();
    }
}
