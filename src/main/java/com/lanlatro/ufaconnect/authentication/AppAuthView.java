/*
 * Shows one button per identity provider that AuthProviderConfig.loadAll returns, and starts
 * sign-in from it. A click goes to ProviderClickListener, which fetches the provider's
 * configuration. AuthConfigCallback then calls registerClient if the provider has no client id, or
 * launchAuthorizationRequest otherwise. The authorization opens in a custom tab, its result goes
 * to TokenActivity through a PendingIntent, and this activity finishes. authService is created in
 * populateIdpButtons and disposed in onDestroy; when the passwordReset extra is set, each button
 * clicks itself at once.
 */
package com.lanlatro.ufaconnect.authentication;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import java.util.Arrays;
import java.util.List;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.CodeVerifierUtil;
import net.openid.appauth.RegistrationRequest;

/**
 * Shows a sign-in button per configured identity provider and starts the authorization.
 */
public class AppAuthView extends BaseActivity {

    private AuthorizationService authService;
    /**
     * Read from the intent in onCreate and read again by ProviderClickListener, which passes it to
     * fetchConfiguration.
     */
    boolean passwordReset=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_auth_view);
        setupToolbar();
        passwordReset=getIntent().getBooleanExtra("passwordReset",false);
        // This has to run after passwordReset is read, because the flag decides the button text,
        // whether the logo shows and whether the buttons click themselves.
        populateIdpButtons();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // authService is assigned only in populateIdpButtons, which onCreate always calls before
        // this point can be reached.
        authService.dispose();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.auth_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(0);
        getSupportActionBar().setTitle("");

        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        ViewUtils.styleTextAsHeading(findViewById(R.id.auth_toolbar_title));
        TextView signin_as = (TextView) findViewById(R.id.auth_toolbar_title);
        signin_as.setText(getString(R.string.register));

    }

    private void populateIdpButtons() {
        ViewGroup idpButtonContainer = (ViewGroup) findViewById(R.id.idp_button_container);
        List<AuthProviderConfig> providers = AuthProviderConfig.loadAll(this);

        // With no providers, the sign-in container is hidden and the no_idps_configured view is
        // shown; the loop below then adds no buttons.
        findViewById(R.id.sign_in_container).setVisibility(
                providers.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.no_idps_configured).setVisibility(
                providers.isEmpty() ? View.VISIBLE : View.GONE);

        authService = new AuthorizationService(this, createServiceConfiguration(null));
        for (final AuthProviderConfig provider : providers) {
            // Each provider gets its own callback and listener, so a click fetches only that
            // provider's configuration.
            AuthConfigCallback callback = new AuthConfigCallback(this, provider);
            Button button = new Button(this);
            button.setBackgroundResource(R.drawable.buttonrounded_cornor);
            button.setContentDescription(getResources().getString(R.string.config_appname));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            int px = 0;
            params.setMargins(px, px, px, px);


            button.setOnClickListener(new ProviderClickListener(this,provider,callback));
            // In password-reset mode the logo is hidden and the button reads please_wait, because
            // the click below starts the flow without the user.
            if(passwordReset) {
                findViewById(R.id.appLogo).setVisibility(View.GONE);
                button.setText(R.string.please_wait);
            }
            else
            {
                findViewById(R.id.appLogo).setVisibility(View.VISIBLE);
                button.setText(R.string.auth_button);
            }
            button.setBackgroundColor(getResources().getColor(R.color.darkgray));
            button.setTextColor(getResources().getColor(R.color.white));
            idpButtonContainer.addView(button, params);

            // The programmatic click starts the configuration fetch straight away; with several
            // providers, each is clicked in list order.
            if(passwordReset)
                button.performClick();
        }
    }
    private AppAuthConfiguration createServiceConfiguration(
            net.openid.appauth.browser.BrowserMatcher matcher) {
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();

        if (matcher != null) {
            builder.setBrowserMatcher(new net.openid.appauth.browser.BrowserWhitelist(matcher));
        }

        return builder.build();
    }
    /**
     * Builds an authorization-code request with a fresh PKCE code verifier and prompt=login, which
     * asks the provider to show its login page even if a session already exists.
     */
    void launchAuthorizationRequest(AuthorizationServiceConfiguration serviceConfiguration,
                                    AuthProviderConfig provider, AuthState authState) {

        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                serviceConfiguration,
                provider.getClientId(),
                "code",
               provider.getRedirectUri());

        builder.setScope(provider.getScope());


        builder.setCodeVerifier(CodeVerifierUtil.generateRandomCodeVerifier());
        builder.setPrompt("login");
        AuthorizationRequest authRequest = builder.build();

        // The completion intent opens TokenActivity with the serialized authState and the
        // discovery document, and the code is exchanged for tokens there.
        PendingIntent tokenResponseHandler = TokenActivity.createPendingIntent(this,authRequest,serviceConfiguration.discoveryDoc,authState);

        // If the user cancels, AppAuth fires this intent and AppAuthView opens again.
        Intent intent = new Intent(this, AppAuthView.class);
        PendingIntent exitIntent = PendingIntent.getActivity(this, 1, intent, 0);
        CustomTabsIntent.Builder intentBuilder = authService.createCustomTabsIntentBuilder(new Uri[0]);
        // AppSettings.navBgColor must be a string that Color.parseColor accepts, such as
        // "#RRGGBB", or this throws IllegalArgumentException.
        intentBuilder.setToolbarColor(Color.parseColor(AppSettings.navBgColor));

        CustomTabsIntent intentTab= intentBuilder.build();
        authService.performAuthorizationRequest(authRequest,  tokenResponseHandler, exitIntent,intentTab);
        // The activity closes right after the hand-off; the flow continues in the custom tab and
        // then in TokenActivity or a new AppAuthView.
        finish();
    }

    /**
     * Called by AuthConfigCallback when the provider has no client id. Registers the redirect URI
     * dynamically with client_secret_basic token-endpoint authentication and passes the result to
     * TokenResponseCallback.
     */
    void registerClient(AuthorizationServiceConfiguration serviceConfiguration,
                        AuthProviderConfig provider) {
        RegistrationRequest.Builder builder = new RegistrationRequest.Builder(
                serviceConfiguration, Arrays.asList(provider.getRedirectUri()));
        builder.setTokenEndpointAuthenticationMethod("client_secret_basic");
        RegistrationRequest request = builder.build();

        authService.performRegistrationRequest(request, new TokenResponseCallback(this, provider));
    }


}
