/*
 * Walks the app from its launcher the way a user would, with local API and XMPP servers behind it.
 * run() opens the launcher intent. For each screen, settle() drives the main looper, answers
 * permission requests, starts services and waits for the next in-app screen; that intent becomes
 * the next screen, up to MAX_SCREENS. show() and showDialog() print every screen and each new
 * dialog as its visible text and write it as a numbered PNG.
 */
package com.lanlatro.ufaconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatro.ufaconnect.stub.ApiServer;
import com.lanlatro.ufaconnect.stub.XmppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.kast.core.net.request.ServerRequest;

/**
 * Starts the app as Android would, with Robolectric as the host: the manifest's application, then
 * the launcher activity, then every screen that the app opens. It runs the startup's delayed work,
 * starts the stand-ins of the app's HTTP API and XMPP servers on free loopback ports, and for each
 * screen prints its activity and visible text and saves a PNG under target/screens/.
 * <p>
 * Not a test: surefire skips it unless asked for by name (see README, "Start the app").
 */
@RunWith(FreshStart.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * At most eight screens are followed, so an app that keeps starting screens still ends. Each
     * screen gets up to 20 seconds of wall time to start the next.
     */
    static final int MAX_SCREENS = 8;
    static final long SETTLE_MS = 20000;

    final File outDir = new File("target/screens");
    /**
     * Counts the saved images; savePng increments it before use, so the first file is numbered 01.
     */
    int shot = 0;

    @Test
    public void start() throws Exception {
        XmppServer xmpp = new XmppServer("localhost");
        ApiServer api = AppOnServers.serve(xmpp);
        try {
            run(api, xmpp);
        } finally {
            api.stop();
            xmpp.stop();
        }
    }

    void run(ApiServer api, XmppServer xmpp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application " + app.getClass().getName());
        System.out.println("   HTTP API stand-in " + api.url() + ", XMPP stand-in " + xmpp.domain() + ":" + xmpp.port());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerRequest.PREF_SERVER_URL, api.url()).commit();
        // The permissions that the launcher asks for are granted, as a user would.
        shadowOf(app).grantPermissions(requestedPermissions(app));
        outDir.mkdirs();

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<ActivityController<? extends Activity>> open = new ArrayList<>();
        // The loop ends when a screen starts nothing within the settle time, or after MAX_SCREENS
        // screens. The last screen is then shown again as finished or settled.
        for (int i = 0; next != null && i < MAX_SCREENS; i++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() creates, starts and resumes the activity and makes it visible. Earlier
            // screens stay in open and are not paused.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            open.add(controller);
            Activity activity = controller.get();
            show(activity, "opened");
            next = settle(app, activity);
            if (next == null) {
                show(activity, activity.isFinishing() ? "finished" : "settled");
            }
        }
    }

    /**
     * Runs the main looper (delayed posts included) and lets server answers arrive, until the
     * activity starts another screen, or nothing changes for a while.
     */
    Intent settle(Application app, Activity activity) throws Exception {
        Dialog shownDialog = null;
        long end = System.currentTimeMillis() + SETTLE_MS;
        ShadowActivity.PermissionsRequest answered = null;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the looper clock by 500 ms, so delayed posts run far faster than
            // in real time. The 100 ms sleep below gives server threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // A request is answered once: the same request object keeps coming back on later
            // passes until the activity asks anew.
            if (asked != null && asked != answered) {
                answered = asked;
                answerPermissions(activity, asked);
            }
            startServices(app);
            // The application's queue is checked first, then the activity's. Only a start whose
            // component is in the app's own package ends the wait; other starts are printed and
            // waiting goes on.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            if (started != null && started.getComponent() != null
                    && started.getComponent().getPackageName().equals(app.getPackageName())) {
                return started;
            } else if (started != null) {
                System.out.println("   (starts outside the app: " + started + ")");
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each new showing dialog is printed once; the latest dialog is compared by identity
            // with the one already printed.
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                showDialog(activity, dialog);
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** The user grants what the screen asks for (the runner granted them to the app already). */
    static void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest asked) {
        // Each result is what checkSelfPermission reports. Since run() granted every permission
        // the manifest requests, those come back granted and any others denied.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(asked.requestedPermissions[i]);
        }
        System.out.println("   (permissions asked and answered: " + results.length + ")");
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** Android creates and starts the services that the app starts. */
    public static void startServices(Application app) throws Exception {
        Intent service;
        // Drains the queue of started services. One without a component is skipped; every other is
        // created and given onStartCommand with flags 0 and start id 1.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent() == null) {
                continue;
            }
            Class<?> cls = Class.forName(service.getComponent().getClassName());
            System.out.println("   (service started: " + cls.getName() + ")");
            Robolectric.buildService(cls.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
        }
    }

    void show(Activity activity, String state) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + activity.getClass().getName() + " (" + state + ")");
        List<String> texts = new ArrayList<>();
        collectText(root, texts);
        for (String t : texts) {
            System.out.println("   | " + t);
        }
        System.out.println("   png: " + savePng(root, activity.getClass().getSimpleName() + "-" + state));
    }

    void showDialog(Activity activity, Dialog dialog) throws Exception {
        View root = dialog.getWindow().getDecorView();
        System.out.println("== dialog over " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectText(root, texts);
        for (String t : texts) {
            System.out.println("   | " + t);
        }
        System.out.println("   png: " + savePng(root, activity.getClass().getSimpleName() + "-dialog"));
    }

    static void collectText(View view, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree adds
        // nothing. Texts are trimmed, blank ones are dropped, and the order is depth first.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    String savePng(View root, String name) throws Exception {
        // A window that is not laid out yet has width 0. It is then measured and laid out at
        // exactly 1080 by 1920, so draw() has a size.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // With shot at 2 and the name X-settled, the file is 03-X-settled.png.
        File file = new File(outDir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static String[] requestedPermissions(Application app) throws Exception {
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // A package that requests no permissions gives null here, which becomes an empty array.
        return requested == null ? new String[0] : requested;
    }
}
