/*
 * Declares a single callback that receives a boolean outcome when the verification finishes.
 */
package app.callback;

/**
 * Told the outcome of a verification step (mobile number, e-mail or location) that a screen,
 * dialog or form started.
 */
public interface FormCallback {
    void onResult(boolean status);
}
