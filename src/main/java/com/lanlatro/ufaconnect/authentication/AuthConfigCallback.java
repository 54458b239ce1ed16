package com.lanlatro.ufaconnect.authentication;

import android.util.Log;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceConfiguration;

/**
 * Receives the provider configuration fetched after a button click and decides what happens next.
 * A failure is only logged; a provider with no client id goes to dynamic registration; otherwise
 * authorization starts with a new, empty AuthState.
 */
class AuthConfigCallback implements AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
    final AppAuthView view;
    final AuthProviderConfig provider;

    AuthConfigCallback(AppAuthView view, AuthProviderConfig provider) {
        this.view = view;
        this.provider = provider;
    }

    @Override
    public void onFetchConfigurationCompleted(
            AuthorizationServiceConfiguration config,
            AuthorizationException ex) {
        // Nothing else happens on failure, so AppAuthView stays open and the button can be pressed
        // again.
        if (ex != null) {
            Log.w("AppAuthView", "Failed to retrieve configuration for " + provider.name, ex);
        } else {
            if (provider.getClientId() == null) {
                view.registerClient(config, provider);
            } else {
                view.launchAuthorizationRequest(config, provider, new AuthState());
            }
        }
    }
}
