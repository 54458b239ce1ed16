package com.lanlatro.ufaconnect.authentication;

import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import net.openid.appauth.AuthorizationService;
import net.openid.appauth.RegistrationResponse;

/**
 * Receives the result of a client registration request and continues the login flow in the view
 * with the registered client id, or tells the user that it failed.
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
		// A null response means registration failed; the user is told, and can tap sign-in again.
		if(response != null) {
			this.config.setClientId(response.clientId);
			this.authView.launchAuthorizationRequest(response.request.configuration, this.config, new net.openid.appauth.AuthState(response));
		} else {
			AppContext.instance.coreManager.showToast(this.authView.getString(R.string.authorization_failed), Toast.LENGTH_SHORT);
		}
	}
}
