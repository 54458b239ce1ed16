/*
 * Sends one JSON command to the server with the async HTTP client and turns the outcome into
 * callback events. The constructor only stores the parts of the request. execute reads the command
 * name from the JSON, picks the address, adds credentials and posts either the JSON body or a
 * multipart form. ResponseHandler runs on the main looper and forwards start, progress, finish and
 * cancel as they are. On success it parses the body as JSON and reports any body that does not
 * parse as an error carrying the raw text. The command name and the caller's optional argument go
 * back with every result, so one callback can serve several requests.
 */
package app.kast.core.net.request;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

import app.kast.core.net.callback.ImageUploadCallback;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one command, {"_mob_command": NAME, "MobParam": {...}}, to the app's server and hands the
 * JSON answer to the callback on the main thread. Without a file the command is the request body
 * (application/json); with a file the request is a multipart form whose "data" part holds the
 * command and whose "file" part holds the file.
 * The server's address is the setting "server_url" of the default shared preferences, or
 * DEFAULT_SERVER_URL when it is not set. Every request but the registration (which comes before the
 * device has credentials) carries the device's web credentials as HTTP basic auth.
 */
public class ServerRequest {

    public static final String PREF_SERVER_URL = "server_url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765/";

    private final Context context;
    /**
     * True only for the registration command; execute then sends the request without an
     * Authorization header.
     */
    private final boolean registration;
    /**
     * Raw JSON text of the command; it is sent unchanged and parsed only to read its _mob_command
     * name.
     */
    private final String request;
    /**
     * Null selects a plain JSON body; any other value makes the request a multipart form.
     */
    private final File file;
    private final ImageUploadCallback callback;
    /** Where the command goes when it has an address of its own (else the server_url setting). */
    public String url;
    /**
     * Each ServerRequest has its own client, so the retry setting and header that execute puts on
     * it touch no other request.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Only stores the arguments; nothing goes out until execute is called.
     */
    public ServerRequest(Context context, boolean registration, String request, File file, ImageUploadCallback callback) {
        this.context = context;
        this.registration = registration;
        this.request = request;
        this.file = file;
        this.callback = callback;
    }

    /**
     * Reads the preference on every call, so a changed server address takes effect on the next
     * request without a restart.
     */
    public static String serverUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SERVER_URL, DEFAULT_SERVER_URL);
    }

    /**
     * Sends the request; args[0], when given, comes back as the last argument of onResponse and
     * onError.
     */
    public void execute(String... args) {
        // With no arguments, args is an empty array and arg stays null; arguments after the first
        // are ignored.
        final String arg = args.length > 0 ? args[0] : null;
        String command;
        // Text that is not valid JSON, or that lacks _mob_command, gives an empty command name
        // (optString returns "" for a missing key); the request is still sent as it is.
        try {
            command = new JSONObject(request).optString("_mob_command");
        } catch (JSONException e) {
            command = "";
        }
        // The handler is built before sending so that a missing file can be reported through the
        // same callbacks as a network failure.
        AsyncHttpResponseHandler handler = new ResponseHandler(command, arg);

        // No retries: a command must not reach the server twice; the screens offer their own retry.
        client.setMaxRetriesAndTimeout(0, AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
        if (!registration) {
            // Credentials are read from the shared core manager at send time, joined as
            // "user:password" and Base64-encoded; NO_WRAP keeps the header value on one line,
            // since a trailing newline would break it.
            String auth = AppContext.instance.coreManager.webUserId + ":" + AppContext.instance.coreManager.webPwd;
            client.addHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
        }
        // An address set on the url field wins over the preference; vote, for example, sets it to
        // the poll submit address.
        String url = this.url != null ? this.url : serverUrl(context);
        try {
            if (file == null) {
                // The body is encoded as UTF-8, so non-ASCII text in the command reaches the
                // server intact.
                client.post(context, url, new StringEntity(request, "UTF-8"), "application/json", handler);
            } else {
                RequestParams params = new RequestParams();
                params.put("data", request);
                // Putting a File into RequestParams throws FileNotFoundException when the file
                // cannot be opened, which is why the whole send sits in the try.
                params.put("file", file);
                client.post(context, url, params, handler);
            }
        } catch (FileNotFoundException e) {
            // When the file is missing, nothing is sent; the failure goes out with status 0 and no
            // headers or body, so onFailure reports the exception's message.
            handler.sendFailureMessage(0, null, null, e);
        }
    }

    private class ResponseHandler extends AsyncHttpResponseHandler {
        private final String command;
        private final String arg;

        ResponseHandler(String command, String arg) {
            // Binding the handler to the main looper makes every callback method run on the UI
            // thread, whatever thread called execute.
            super(Looper.getMainLooper());
            this.command = command;
            this.arg = arg;
        }

        @Override
        public void onStart() {
            callback.onStart();
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            callback.onProgress(command, bytesWritten, totalSize);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            // A null body becomes "", which JSONObject rejects. A 200 answer with the body "OK"
            // therefore ends in onError(command, 200, "OK", arg).
            String text = body != null ? new String(body, StandardCharsets.UTF_8) : "";
            JSONObject answer;
            try {
                answer = new JSONObject(text);
            } catch (JSONException e) {
                callback.onError(command, statusCode, text, arg);
                // Returning here keeps onResponse from running after onError for the same answer.
                return;
            }
            callback.onResponse(command, answer, arg);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            // The message is the body text when the server sent one; otherwise the exception's
            // message, which may be null; and "" when neither exists.
            String message = body != null && body.length > 0 ? new String(body, StandardCharsets.UTF_8)
                    : error != null ? error.getMessage() : "";
            callback.onError(command, statusCode, message, arg);
        }

        @Override
        public void onFinish() {
            callback.onFinish();
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }
    }
}
