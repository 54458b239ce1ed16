// Stand-in for the identity provider that the app signs in with (authmethod 1), which can't be had here.
package com.lanlatro.ufaconnect.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the OpenID Connect identity provider of the app's sign-in (AppAuth, authmethod 1).
 * It listens for HTTPS on the loopback address (AppAuth accepts https only) with a certificate that
 * the JDK's keytool makes at start; sslContext() trusts that certificate, as a device that trusts
 * the provider would. authority() (address and tenant) is the "tenentName" of the API stand-in's
 * authdetails, from which the app builds the discovery and logout addresses (b2c_discovery_uri,
 * b2c_logout_uri). Under /TENANT:
 * <ul>
 * <li>POLICY/v2.0/.well-known/openid-configuration: the discovery document (a server error once after
 * failNextDiscovery);</li>
 * <li>oauth2/v2.0/authorize: the sign-in page; a POST of email and password (the request's query
 * in the address) signs the user in (a session cookie) and sends the browser to redirect_uri with a
 * code and the state; a wrong password shows the page again; a user who must reset the password
 * (requirePasswordReset) is sent there with error access_denied instead, until a POST of email and
 * newpassword (the reset policy's page) sets the new one;</li>
 * <li>oauth2/v2.0/token: the code, once, for an ID token of its user (given_name, family_name,
 * emails, exp, idp, oid; unsigned);</li>
 * <li>oauth2/v2.0/logout: ends the cookie's session and sends the browser to post_logout_redirect_uri.</li>
 * </ul>
 */
public class IdentityServer {
    static class User {
        String email, password, givenName, familyName, oid;
    }

    private final String tenant;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> codes = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Set<String> resets = new LinkedHashSet<>();
    private boolean discoveryDown;
    private HttpsServer server;
    private SSLContext ssl;
    private ExecutorService executor;

    public IdentityServer(String tenant) {
        this.tenant = tenant;
    }

    /** Listens on the loopback address with a new certificate; port 0 picks a free port. */
    public synchronized void start(int port) throws IOException, GeneralSecurityException, InterruptedException {
        File store = File.createTempFile("identity", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "idp",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/" + tenant + "/", this::handle);
        server.start();
    }

    /** What the app's authdetails name as "tenentName": this server's address and tenant. */
    public synchronized String authority() {
        return "127.0.0.1:" + server.getAddress().getPort() + "/" + tenant;
    }

    /** A context that trusts this server's certificate (and only it). */
    public synchronized SSLContext sslContext() {
        return ssl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized void addUser(String email, String password, String givenName, String familyName) {
        User u = new User();
        u.email = email;
        u.password = password;
        u.givenName = givenName;
        u.familyName = familyName;
        u.oid = UUID.randomUUID().toString();
        users.put(email, u);
    }

    /** For tests only: the user's next sign-in is refused until the password is reset. */
    public synchronized void requirePasswordReset(String email) {
        resets.add(email);
    }

    /** For tests only: the next request for the discovery document gets a server error. */
    public synchronized void failNextDiscovery() {
        discoveryDown = true;
    }

    /** The e-mails of the users who hold a session. */
    public synchronized Set<String> signedIn() {
        Set<String> in = new LinkedHashSet<>();
        for (User u : sessions.values()) {
            in.add(u.email);
        }
        return in;
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json";
        String out;
        try {
            String path = ex.getRequestURI().getPath().substring(tenant.length() + 2);
            String raw = ex.getRequestURI().getRawQuery();
            Map<String, String> query = ApiServer.parseForm(raw == null ? "" : raw);
            String body = new String(ApiServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String base = "https://" + authority() + "/";
            synchronized (this) {
                if (path.endsWith("/v2.0/.well-known/openid-configuration") && discoveryDown) {
                    discoveryDown = false;
                    code = 503;
                    type = "text/plain";
                    out = "Service unavailable";
                } else if (path.endsWith("/v2.0/.well-known/openid-configuration")) {
                    String p = "?p=" + path.substring(0, path.indexOf('/'));
                    out = new JSONObject().put("issuer", base + "v2.0/")
                            .put("authorization_endpoint", base + "oauth2/v2.0/authorize" + p)
                            .put("token_endpoint", base + "oauth2/v2.0/token" + p)
                            .put("end_session_endpoint", base + "oauth2/v2.0/logout" + p)
                            .put("jwks_uri", base + "discovery/v2.0/keys" + p)
                            .put("response_types_supported", new JSONArray().put("code").put("id_token"))
                            .put("subject_types_supported", new JSONArray().put("pairwise"))
                            .put("id_token_signing_alg_values_supported", new JSONArray().put("RS256"))
                            .put("scopes_supported", new JSONArray().put("openid")).toString();
                } else if (path.equals("oauth2/v2.0/authorize")) {
                    Map<String, String> form = ApiServer.parseForm(body);
                    User u = users.get(String.valueOf(form.get("email")));
                    if (u != null && form.get("newpassword") != null && resets.remove(u.email)) {
                        u.password = form.get("newpassword");
                        form.put("password", u.password);
                    }
                    if (!"POST".equals(ex.getRequestMethod()) || u == null || !u.password.equals(form.get("password"))) {
                        type = "text/html";
                        out = "<html><body><form method=\"post\">" + (form.isEmpty() ? "" : "<p>Wrong e-mail or password</p>")
                                + "<input name=\"email\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>";
                    } else if (resets.contains(u.email)) {
                        ex.getResponseHeaders().set("Location", query.get("redirect_uri") + "?error=access_denied&error_description=reset"
                                + "&state=" + URLEncoder.encode(String.valueOf(query.get("state")), "UTF-8"));
                        code = 302;
                        out = "";
                    } else {
                        String grant = UUID.randomUUID().toString();
                        String session = UUID.randomUUID().toString();
                        codes.put(grant, u);
                        sessions.put(session, u);
                        ex.getResponseHeaders().add("Set-Cookie", "idsession=" + session + "; Path=/");
                        ex.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + grant
                                + "&state=" + URLEncoder.encode(String.valueOf(query.get("state")), "UTF-8"));
                        code = 302;
                        out = "";
                    }
                } else if (path.equals("oauth2/v2.0/token")) {
                    User u = codes.remove(String.valueOf(ApiServer.parseForm(body).get("code")));
                    if (u == null) {
                        code = 400;
                        out = new JSONObject().put("error", "invalid_grant").toString();
                    } else {
                        JSONObject claims = new JSONObject().put("given_name", u.givenName).put("family_name", u.familyName)
                                .put("emails", new JSONArray().put(u.email)).put("idp", "local").put("oid", u.oid)
                                .put("exp", System.currentTimeMillis() / 1000 + 3600);
                        Base64.Encoder b64 = Base64.getEncoder();
                        String idToken = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
                        out = new JSONObject().put("token_type", "Bearer").put("access_token", UUID.randomUUID().toString())
                                .put("expires_in", 3600).put("id_token", idToken).toString();
                    }
                } else if (path.equals("oauth2/v2.0/logout")) {
                    String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
                    sessions.remove(cookie.replaceAll(".*idsession=([^;]*).*", "$1"));
                    ex.getResponseHeaders().set("Location", query.get("post_logout_redirect_uri"));
                    code = 302;
                    out = "";
                } else {
                    code = 404;
                    type = "text/plain";
                    out = "No such endpoint";
                }
            }
        } catch (JSONException | RuntimeException e) {
            code = 500;
            type = "text/plain";
            out = String.valueOf(e);
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
