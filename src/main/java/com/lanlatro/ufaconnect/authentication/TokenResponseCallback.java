package com.lanlatro.ufaconnect.authentication;

import net.openid.appauth.k;
import net.openid.appauth.y;

/**
 * Receives the result of a client registration request and continues the login flow in the view
 * with the registered client id.
 */
class TokenResponseCallback implements k.b_2 {
	final AppAuthView authView;
	final AuthProviderConfig config;
	
	TokenResponseCallback(AppAuthView view, AuthProviderConfig config) {
		this.authView = view;
		this.config = config;
	}
	
	@Override
	public void a(y response, net.openid.appauth.f_2 exception) {
		// A null response means registration failed; nothing is done then, so the flow simply
		// stops.
		if(response != null) {
			this.config.setClientId(response.c);
			AppAuthView.handleTokenResponse(this.authView, response.b.b, this.config, new net.openid.appauth.e_2(response));
		}
	}
}
