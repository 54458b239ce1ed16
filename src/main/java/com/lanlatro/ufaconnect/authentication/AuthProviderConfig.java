/*
 * Holds one OpenID provider setup for AppAuth and the single B2C sign-up/in instance built from
 * it. The constructor takes resource ids, where -1 means unspecified, plus a JSON string of
 * tenant, client, redirect and policy settings. readResources must then run once against a Context
 * to turn the ids into URIs and strings, and every getter throws until it has. loadAll reads each
 * registered config and returns the enabled ones. fetchConfiguration either fetches the discovery
 * document from a URI built from the tenant and a policy, or hands the callback a configuration
 * built from explicit endpoints.
 */
package com.lanlatro.ufaconnect.authentication;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.openid.appauth.AuthorizationServiceConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

class AuthProviderConfig {
	private boolean enabled;
	/**
	 * Set only by readResources; it guards the getters and turns later readResources calls into
	 * no-ops.
	 */
	private boolean loaded;
	private boolean discoveryFetched;
	public final String name;
	private final boolean defaultEnabled;
	private final int discoveryResId;
	private final int authResId;
	private final int tokenResId;
	private final int registrationResId;
	private final int scopeResId;
	private final String tenantNameSetting;
	private final String clientIdSetting;
	private final String redirectUrlSetting;
	private final String signingPolicySetting;
	private final String passwordResetPolicySetting;
	private Uri authUri;
	private Uri tokenUri;
	private Uri registrationUri;
	private Uri discoveryUri;
	private Uri redirectUri;
	private String scope;
	private String tenantName;
	private String clientId;
	private String signingPolicy;
	private String passwordResetPolicy;
	public static final AuthProviderConfig B2C_SIGN_UP_IN;
	public static AuthProviderConfig[] allConfigs;
	public static final List<AuthProviderConfig> allConfigList;
	
	static {
		// Runs on first use of the class, so AppContext.instance and its coreManager must already
		// exist. This config is enabled by default only when appAuthMethod is 1, and only a
		// discovery resource is given, so discovery is always used and the explicit endpoints stay
		// null.
		B2C_SIGN_UP_IN = new AuthProviderConfig("B2C Sign Up/In", (AppContext.instance.coreManager.appAuthMethod == 1), R.string.b2c_discovery_uri, -1, -1, -1, AppContext.instance.coreManager.appAuthDetails, R.string.b2c_scope_string);
		allConfigs = new AuthProviderConfig[]{B2C_SIGN_UP_IN};
		allConfigList = Arrays.asList(allConfigs);
	}
	
	AuthProviderConfig(String name, boolean defaultEnabled, int discoveryResId, int authResId, int tokenResId, int registrationResId, String authDetails, int scopeResId) {
		this.loaded = false;
		this.discoveryFetched = false;
		// Any one of discovery, auth or token being given passes this check; the others may still
		// be -1.
		boolean hasDiscovery = (discoveryResId != -1 ? true : false);
		boolean hasAuth = (authResId != -1 ? true : false);
		boolean hasToken = (tokenResId != -1 ? true : false);
		if(hasDiscovery || hasAuth || hasToken) {
			this.name = name;
			this.defaultEnabled = defaultEnabled;
			this.discoveryResId = discoveryResId;
			this.authResId = authResId;
			this.tokenResId = tokenResId;
			this.registrationResId = registrationResId;
			try {
				JSONObject details = new JSONObject(authDetails);
				// Every key must be present; a missing key or malformed JSON becomes an
				// IllegalArgumentException, which drops the JSON error's message.
				this.tenantNameSetting = details.getString("tenentName");
				this.clientIdSetting = details.getString("clientid");
				this.redirectUrlSetting = details.getString("redirecturl");
				this.signingPolicySetting = details.getString("signingpolicy");
				this.passwordResetPolicySetting = details.getString("passwordresetpolicy");
			}
			catch(JSONException e) {
				throw new IllegalArgumentException("Invalid authentication details");
			}
			// Scope is mandatory: a scopeResId of -1 throws here.
			this.scopeResId = AuthProviderConfig.requireSpecified(scopeResId, "scopeRes");
			return;
		}
		throw new IllegalArgumentException("the discovery endpoint or the auth and token endpoints must be specified");
	}
	
	public static List<AuthProviderConfig> loadAll(Context context) {
		// Resources are read on every registered config, including disabled ones, because
		// isEnabled throws on an unread config.
		ArrayList list = new ArrayList();
		Iterator iterator = AuthProviderConfig.allConfigList.iterator();
		while(iterator.hasNext()) {
			AuthProviderConfig config = (AuthProviderConfig)iterator.next();
			config.readResources(context);
			if(config.isEnabled()) {
				list.add(config);
			}
		}
		return ((List)list);
	}
	
	private void ensureRead() {
		if(!this.loaded) {
			throw new IllegalStateException("Configuration not read");
		}
	}
	
	/**
	 * Settings are copied from the fields parsed in the constructor, so a client id set before
	 * this first call is overwritten; later calls return early and keep it.
	 */
	public void readResources(Context context) {
		if(this.loaded) {
			return;
		}
		Resources resources = context.getResources();
		this.enabled = this.defaultEnabled;
		this.discoveryUri = (this.discoveryResId == -1 ? null : AuthProviderConfig.parseResourceUri(resources, this.discoveryResId, "discoveryEndpointRes"));
		this.authUri = (this.authResId == -1 ? null : AuthProviderConfig.parseResourceUri(resources, this.authResId, "authEndpointRes"));
		this.tokenUri = (this.tokenResId == -1 ? null : AuthProviderConfig.parseResourceUri(resources, this.tokenResId, "tokenEndpointRes"));
		this.registrationUri = (this.registrationResId == -1 ? null : AuthProviderConfig.parseResourceUri(resources, this.registrationResId, "registrationEndpointRes"));
		this.tenantName = this.tenantNameSetting;
		this.clientId = this.clientIdSetting;
		this.redirectUri = Uri.parse(this.redirectUrlSetting);
		this.signingPolicy = this.signingPolicySetting;
		this.passwordResetPolicy = this.passwordResetPolicySetting;
		this.scope = resources.getString(this.scopeResId);
		this.loaded = true;
	}
	
	public String getSigningPolicy() {
		this.ensureRead();
		return this.signingPolicy;
	}
	
	public Uri getRedirectUri() {
		this.ensureRead();
		return this.redirectUri;
	}
	
	public String getScope() {
		this.ensureRead();
		return this.scope;
	}
	
	public String getTenantName() {
		this.ensureRead();
		return this.tenantName;
	}
	
	public boolean isEnabled() {
		this.ensureRead();
		return this.enabled;
	}
	
	public Uri getDiscoveryUri(boolean resetPass) {
		this.ensureRead();
		// Only a config with a discovery resource gets a rebuilt URI. The b2c_discovery_uri
		// template takes the tenant name, then the password reset policy when resetPass is true,
		// otherwise the signing policy. The result replaces the stored URI.
		if(this.discoveryUri != null && !this.discoveryFetched) {
			this.discoveryUri = (resetPass ? Uri.parse(String.format(AppContext.instance.getString(R.string.b2c_discovery_uri), this.getTenantName(), this.getPasswordResetPolicy())) : Uri.parse(String.format(AppContext.instance.getString(R.string.b2c_discovery_uri), this.getTenantName(), this.getSigningPolicy())));
		}
		return this.discoveryUri;
	}
	
	public String getClientId() {
		this.ensureRead();
		return this.clientId;
	}
	
	/**
	 * Unlike the getters, this does not require readResources to have run.
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	/**
	 * Resources are read first, so this may be called on a config that has not been read yet.
	 */
	public void fetchConfiguration(Context context, AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback, boolean resetPass) {
		this.readResources(context);
		Uri discovery = this.getDiscoveryUri(resetPass);
		if(discovery != null) {
			AuthorizationServiceConfiguration.fetchFromUrl(this.discoveryUri, callback);
		}
		else {
			// Without discovery, the callback runs at once on the calling thread with a null
			// exception; the registration URI may be null.
			callback.onFetchConfigurationCompleted(new AuthorizationServiceConfiguration(this.authUri, this.tokenUri, this.registrationUri), null);
		}
	}
	
	public String getPasswordResetPolicy() {
		this.ensureRead();
		return this.passwordResetPolicy;
	}
	
	/**
	 * -1 is the same unspecified marker that the constructor's endpoint checks use.
	 */
	private static int requireSpecified(int resId, String resName) {
		int unspecified = -1;
		if(resId != unspecified) {
			return resId;
		}
		throw new IllegalArgumentException(resName + " must be specified");
	}
	
	/**
	 * Resolves a string resource and parses it as a Uri; an unknown id throws
	 * Resources.NotFoundException.
	 */
	private static Uri parseResourceUri(Resources resources, int resId, String resName) {
		return Uri.parse(resources.getString(resId));
	}
}
