package com.lanlatro.ufaconnect.authentication;

import net.openid.appauth.C;
import net.openid.appauth.k;

/**
 * Passes the token exchange result, or the error, on to the activity.
 */
class TokenExchangeCallback implements k.d_2 {
	final TokenActivity activity;
	
	TokenExchangeCallback(TokenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a(C response, net.openid.appauth.f_2 exception) {
		TokenActivity.handleTokenResult(this.activity, response, exception);
	}
}
