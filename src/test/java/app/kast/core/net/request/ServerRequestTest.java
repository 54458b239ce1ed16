/*
 * Each test starts a local ApiServer, points the app's server URL preference at it, and posts one
 * command with a Recorder as the callback. The Recorder logs the callbacks in order and notes
 * whether all of them ran on the main thread. await idles the main looper until the finish event
 * arrives, because the callbacks are delivered there.
 */
package app.kast.core.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.stub.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.kast.core.net.callback.ImageUploadCallback;

/** A command posted through ServerRequest reaches the API stand-in, and its answer the callback. */
@RunWith(FreshStart.class)
@Config(application = Application.class)
public class ServerRequestTest {

    private ApiServer api;

    @Before
    public void startServer() throws Exception {
        api = new ApiServer(5222);
        api.start(0);
        // The server's URL is stored under PREF_SERVER_URL so the request goes to it. commit, not
        // apply, stores the value before the request starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ServerRequest.PREF_SERVER_URL, api.url()).commit();
    }

    @After
    public void stopServer() {
        // Stopped after each test, so every test gets its own server.
        api.stop();
    }

    @Test
    public void registrationAnswerReachesTheCallbackOnTheMainThread() throws Exception {
        Recorder recorder = new Recorder();
        String request = "{\"_mob_command\":\"AppRegistration\",\"MobParam\":{\"device\":\"ABCdevice-1\","
                + "\"devicetype\":3,\"appcode\":\"ABC\",\"appversion\":\"4.8\"}}";
        // The string passed to execute comes back as the arg of onResponse, as the expected event
        // list shows.
        new ServerRequest(RuntimeEnvironment.getApplication(), true, request, null, recorder).execute("ABCdevice-1");
        recorder.await();

        // Exactly three events: start, one response naming the command and the arg, then finish,
        // with no error event and nothing out of order.
        assertEquals("[start, response AppRegistration ABCdevice-1, finish]", recorder.events.toString());
        assertTrue(recorder.onMainThread);
        assertEquals(1, recorder.response.getInt("status_value"));
    }

    static class Recorder implements ImageUploadCallback {
        final List<String> events = new ArrayList<>();
        JSONObject response;
        boolean onMainThread = true;

        void await() throws InterruptedException {
            // Up to 200 rounds of 25 ms, about 5 seconds; each round idles the main looper so that
            // callbacks posted to it run. A timeout does not fail here; the assertions below do.
            for (int i = 0; i < 200 && !events.contains("finish"); i++) {
                Thread.sleep(25);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
        }

        private void record(String event) {
            // With &=, one callback off the main thread turns the flag false for good.
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            events.add(event);
        }

        @Override
        public void onStart() {
            record("start");
        }

        @Override
        public void onProgress(String command, long bytesWritten, long totalSize) {
            // Progress is checked for its thread but not logged, so the event list does not depend
            // on how many progress updates come.
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onResponse(String command, JSONObject response, String arg) {
            this.response = response;
            record("response " + command + " " + arg);
        }

        @Override
        public void onError(String command, int statusCode, String message, String arg) {
            record("error " + command + " " + statusCode + " " + message + " " + arg);
        }

        @Override
        public void onFinish() {
            record("finish");
        }
    }
}
