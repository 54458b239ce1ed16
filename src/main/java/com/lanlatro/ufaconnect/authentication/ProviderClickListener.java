package com.lanlatro.ufaconnect.authentication;

import android.view.View;

import net.openid.appauth.AuthorizationServiceConfiguration;

/**
 * Click handler for one provider button that starts fetching that provider's configuration. The
 * result goes to the callback given at construction, which AppAuthView sets to an
 * AuthConfigCallback for the same provider.
 */
class ProviderClickListener implements  View.OnClickListener {

    final AppAuthView view;
    final AuthProviderConfig provider;
    final AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback;


    ProviderClickListener(AppAuthView view, AuthProviderConfig provider,
                          AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback)
    {
        this.view = view;
        this.provider = provider;
        this.callback = callback;

    }

    @Override
    public void onClick(View v) {

        // passwordReset is read at click time, so it reflects AppAuthView's current flag.
        provider.fetchConfiguration(view, callback,view.passwordReset);

    }
}
