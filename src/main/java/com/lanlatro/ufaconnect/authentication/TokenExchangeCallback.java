/*
 * Hands the AppAuth token request result, either a response or an exception when it failed,
 * straight to the token activity's handleTokenResponse.
 */
package com.lanlatro.ufaconnect.authentication;

import net.openid.appauth.TokenResponse;
import net.openid.appauth.AuthorizationService;

class TokenExchangeCallback implements AuthorizationService.TokenResponseCallback {
	final TokenActivity activity;
	
	TokenExchangeCallback(TokenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTokenRequestCompleted(TokenResponse response, net.openid.appauth.AuthorizationException exception) {
		this.activity.handleTokenResponse(response, exception);
	}
}
