/*
 * Handles the result of fetching an authorization server's configuration and picks the next step.
 * On failure it logs the error and shows a short toast; on success it either calls registerClient,
 * when the provider has no client id, or starts an authorization request.
 */
package com.lanlatro.ufaconnect.authentication;

import android.util.Log;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceConfiguration;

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
        // When an exception is reported, neither next step on the view runs.
        if (ex != null) {
            Log.w("AppAuthView", "Failed to retrieve configuration for " + provider.name, ex);
            AppContext.instance.coreManager.showToast(view.getString(R.string.authorization_failed), Toast.LENGTH_SHORT);
        } else {
            // A null client id routes the fetched config to registerClient instead of straight to
            // authorization.
            if (provider.getClientId() == null) {
                view.registerClient(config, provider);
            } else {
                // Each such request starts from a new, empty AuthState.
                view.launchAuthorizationRequest(config, provider, new AuthState());
            }
        }
    }
}
