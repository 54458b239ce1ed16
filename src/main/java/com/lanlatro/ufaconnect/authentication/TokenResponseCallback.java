package com.lanlatro.ufaconnect.authentication;

import net.openid.appauth.AuthorizationService;
import net.openid.appauth.RegistrationResponse;

/**
 * Receives the result of a client registration request and continues the login flow in the view
 * with the registered client id.
 */
class TokenResponseCallback implements AuthorizationService.RegistrationResponseCallback {
	final AppAuthView authView;
	final AuthProviderConfig config;
	
	TokenResponseCallback(AppAuthView view, AuthProviderConfig config) {
		this.authView = view;
		this.config = config;
	}
	
	@Override
	public void onRegistrationRequestCompleted(RegistrationResponse response, net.openid.appauth.AuthorizationException exception) {
		// A null response means registration failed; nothing is done then, so the flow simply
		// stops.
		if(response != null) {
			this.config.setClientId(response.clientId);
			this.authView.launchAuthorizationRequest(response.request.configuration, this.config, new net.openid.appauth.AuthState(response));
		}
	}
}
