/*
 * The callback contract for ServerRequest. onFinish and onCancel are default no-ops, so
 * implementers override only the end hooks they need, while the other four methods must be
 * implemented.
 */
package app.kast.core.net.callback;

import org.json.JSONObject;

/**
 * Receives the result of a ServerRequest on the main thread: onStart, then onProgress while the
 * body goes out and the answer comes in, then onResponse with the server's JSON answer or onError,
 * then onFinish. A cancelled request ends with onCancel instead. The first argument of onProgress,
 * onResponse and onError is the request's command name; the last of onResponse and onError is the
 * value handed to ServerRequest.execute (null when none was).
 */
public interface ImageUploadCallback {

    void onStart();

    /**
     * For example, 512 of 2048 bytes is 25 percent. Check that totalSize is not 0 before dividing
     * by it.
     */
    void onProgress(String command, long bytesWritten, long totalSize);

    void onResponse(String command, JSONObject response, String arg);

    /**
     * statusCode is the HTTP status (0 when no answer came); message is the answer's body when the
     * server sent one, else the reason the request failed.
     */
    void onError(String command, int statusCode, String message, String arg);

    default void onFinish() {
    }

    default void onCancel() {
    }
}
