/*
 * Drives the app screen by screen for a test, acting as both a JUnit rule and a small activity
 * manager. Building it starts joined local servers, grants the manifest's permissions and commits
 * the API URL. launch() or open() then push screens onto a stack whose top is current(). The user
 * actions act on the dialog on top if one shows, else on the current screen, and idle the looper
 * afterwards. next(), settle() and waitFor() run the app, answer permissions and start services
 * while they wait. Finished screens are closed and their results passed down, and after() closes
 * everything.
 */
package com.lanlatro.ufaconnect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.kast.core.net.request.ServerRequest;

import com.lanlatro.ufaconnect.stub.ApiServer;
import com.lanlatro.ufaconnect.stub.XmppServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For tests and tries: a user's path through the app from the launcher, as StartApp starts it. The
 * stand-ins of both servers run on free loopback ports (set them up before {@link #launch()}); each
 * screen that the app starts is created as Android would, the user taps views by their text or id,
 * types into fields, goes back, and a screen that finishes hands its result to the one below.
 */
public class UserPath extends org.junit.rules.ExternalResource {
	public final XmppServer xmpp = new XmppServer("localhost");
	public final ApiServer api;
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Stack of open screens, with the top at the head. startedBy holds the intent of each screen
	 * in the same order, so popping both together keeps them paired for result delivery.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private final Deque<Intent> startedBy = new ArrayDeque<>();
	/**
	 * The permission request already answered for the current screen; open() resets it so that a
	 * new screen's request gets answered.
	 */
	private ShadowActivity.PermissionsRequest answered;

	public UserPath() {
		try {
			api = AppOnServers.serve(xmpp);
			shadowOf(app).grantPermissions(StartApp.requestedPermissions(app));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ServerRequest.PREF_SERVER_URL, api.url()).commit();
	}

	/** As a test's rule: the stand-ins stop and the screens close after the test. */
	@Override
	protected void after() {
		stop();
	}

	/** Starts the launcher activity, as a tap on the app's icon does. */
	public Activity launch() {
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * Launches the app, takes the first run's intro and opens home as the start does once set up
	 * (HomeActivity with its channel list); returns the app's device id.
	 */
	public String launchToHome() throws InterruptedException {
		launch();
		// The first next() waits for the screen the launcher starts. "Done" closes the first-run
		// intro, and the second next() takes the screen that follows.
		next();
		tap("Done");
		next();
		open(new Intent(app, com.lanlatro.ufaconnect.activities.HomeActivity.class).putExtra("FragmentToPlace", "SubscribedChannel"));
		return com.lanlatro.ufaconnect.core.basecore.AppContext.instance.coreManager.deviceId;
	}

	/** Creates, starts and resumes the screen that an intent names, over the current one. */
	public Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// With CLEAR_TOP and an unfinished instance of the class on the stack, the nearest
			// such instance from the top is reused instead of a new screen being built.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (ActivityController<? extends Activity> below : screens) {
					if (below.get().getClass() == cls && !below.get().isFinishing()) {
						// the screens above it close, and it gets the intent (onNewIntent)
						while (screens.peek() != below) {
							// Screens above are destroyed top first, and their starting intents
							// are popped in step, so the stack and startedBy stay aligned.
							screens.pop().pause().stop().destroy();
							startedBy.pop();
						}
						below.newIntent(intent).restart().resume();
						return current();
					}
				}
			}
			if (!screens.isEmpty()) {
				// The screen below is paused and stopped, not destroyed, so back() or a finish can
				// restart and resume it later.
				screens.peek().pause().stop();
			}
			screens.push(Robolectric.buildActivity(cls, intent).setup());
			startedBy.push(intent);
			answered = null;
			return current();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public Activity current() {
		return screens.isEmpty() ? null : screens.peek().get();
	}

	/** Waits (the main looper running, server answers arriving) until the app starts a screen of its own, and opens it. */
	public Activity next() throws InterruptedException {
		// A one-element array lets the lambda hand the found intent out.
		Intent[] started = new Intent[1];
		runUntil(() -> (started[0] = startedScreen()) != null || closeFinished(), 20000);
		// If the wait ended by closing a finished screen, a start queued meanwhile is looked for
		// once more. A 20-second timeout with neither also lands here and returns the unchanged
		// screen.
		if (started[0] == null && (started[0] = startedScreen()) == null) {
			return current(); // the screen below took the result without starting another
		}
		return open(started[0]);
	}

	/** Waits for the next screen and checks that it is of the given class. */
	public <T extends Activity> T next(Class<T> expected) throws InterruptedException {
		Activity screen = next();
		if (!expected.isInstance(screen)) {
			fail("expected " + expected.getSimpleName() + " but the screen is " + (screen == null ? "none" : screen.getClass().getSimpleName()) + ": " + text());
		}
		return expected.cast(screen);
	}

	private Intent startedScreen() {
		Intent intent;
		// Drains the application's queue of started activities. Starts without a component or
		// outside the app's package are dropped, and the first in-app one is returned.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
				return intent;
			}
		}
		return null;
	}

	/** Lets the app work for a while: the main looper, permission answers and the services it starts. */
	public void settle(long millis) throws InterruptedException {
		// The condition never holds, so the app runs for the whole time given.
		runUntil(() -> false, millis);
	}

	/** Runs the app until the condition holds; fails after the given time. */
	public void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		if (!runUntil(done, 20000)) {
			fail("waited in vain for " + what + " on " + (current() == null ? "no screen" : current().getClass().getSimpleName()) + ": " + text());
		}
	}

	private boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Each pass gives 100 ms of looper clock, answers a new permission request and creates
			// started services. Only then is the condition checked, so it sees that work's
			// effects.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Activity activity = current();
			if (activity != null) {
				ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
				if (asked != null && asked != answered) {
					answered = asked;
					StartApp.answerPermissions(activity, asked);
				}
			}
			try {
				StartApp.startServices(app);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// The condition is checked before the deadline, so a pass that ends past the time
			// still succeeds if the condition holds.
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The real sleep gives server threads time to answer between passes.
			Thread.sleep(50);
		}
	}

	/** When the current screen has finished, closes it and hands its result to the screen below. */
	private boolean closeFinished() {
		Activity activity = current();
		if (activity == null || !activity.isFinishing()) {
			return false;
		}
		// The closed screen's shadow still holds its result code and intent after destroy. They go
		// to the new top together with the intent that started the closed screen.
		ActivityController<? extends Activity> closed = screens.pop();
		Intent request = startedBy.pop();
		ShadowActivity shadow = shadowOf(closed.get());
		closed.pause().stop().destroy();
		if (!screens.isEmpty()) {
			try {
				shadowOf(current()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
			} catch (NullPointerException notForResult) {
				// it was started without asking for a result (or opened by the test)
			}
			screens.peek().restart().resume();
		}
		return true;
	}

	/** The back key on the current screen. */
	public Activity back() {
		current().onBackPressed();
		// Idling lets work posted by onBackPressed run. closeFinished then pops the screen only if
		// it is finishing; otherwise the same screen is returned.
		shadowOf(Looper.getMainLooper()).idle();
		closeFinished();
		return current();
	}

	/** The back key on the dialog on top. */
	public void backOnDialog() {
		Dialog dialog = dialog();
		// A back press is a key down followed by a key up, sent to the dialog in that order.
		for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
			dialog.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on top, if one shows. */
	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog can still be the latest one, so isShowing decides. Returning null
		// makes root() fall back to the screen.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private View root() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	/** Taps the shown view (on the dialog on top, else on the screen) whose text is the given one, as a finger does: its nearest clickable view takes it. */
	public void tap(String text) {
		View view = find(root(), text);
		assertNotNull("no '" + text + "' on screen: " + text(), view);
		View row = view;
		// Climbs from the matched view to its nearest clickable ancestor, but never past a direct
		// child of an AdapterView. For example, a plain TextView inside a non-clickable list row
		// climbs to the row, and the list then fires its item click for that row's position.
		while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
			row = (View) row.getParent();
		}
		if (!row.isClickable() && row.getParent() instanceof android.widget.AdapterView) {
			// a row of a list (a dialog's items too): the list takes the tap
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			row.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the shown view with the given id. */
	public void tap(int id) {
		View view = root().findViewById(id);
		assertNotNull("no view " + id + " on screen: " + text(), view);
		// Clicks the view itself, without climbing to a clickable parent.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the item at a position of the shown list with the given id, as a finger on that row does. */
	public void tapItem(int listId, int position) {
		android.widget.AdapterView<?> list = root().findViewById(listId);
		assertNotNull("no list " + listId + " on screen: " + text(), list);
		// The row is built fresh from the adapter, with no convertView, rather than taken from the
		// shown children, so positions off screen work too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the row of the shown list with the given id that shows the given text. */
	public void longTapItem(int listId, String text) {
		android.widget.AdapterView<?> list = root().findViewById(listId);
		View row = list == null ? null : find(list, text);
		assertNotNull("no '" + text + "' in list " + listId + ": " + text(), row);
		int position = list.getPositionForView(row);
		// Calls the list's long-click listener directly, with the shown row's position.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the row at a position of the list with the given id (down and up in its middle), as a finger's tap does. */
	public void touchItem(int listId, int position) {
		android.widget.AdapterView<?> list = root().findViewById(listId);
		assertNotNull("no list " + listId + " on screen: " + text(), list);
		// Children are indexed from the first visible row: position 5 with position 3 first on
		// screen is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) {   // scrolled out of the small screen: the row that the list would show there
			row = list.getAdapter().getView(position, null, list);
		}
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
			// Both events land at the row's centre in its own coordinates, with time 0.
			row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, row.getWidth() / 2f, row.getHeight() / 2f, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the latest screen started for a result (a picker), as picking the given data does. */
	public void answerPicker(android.net.Uri data) {
		ShadowActivity shadow = shadowOf(current());
		org.robolectric.shadows.ShadowActivity.IntentForResult asked, last = null;
		// Every queued start for a result is drained. The first one with a non-negative request
		// code that is not a permission request is answered with RESULT_OK; the rest are dropped.
		while ((asked = shadow.getNextStartedActivityForResult()) != null) {
			if (last == null && asked.requestCode >= 0 && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction())) {
				last = asked;
			}
		}
		assertNotNull("no screen was started for a result", last);
		shadow.receiveResult(last.intent, Activity.RESULT_OK, new Intent().setData(data));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the field with the given id. */
	public void type(int id, String text) {
		EditText field = root().findViewById(id);
		assertNotNull("no field " + id + " on screen: " + text(), field);
		// setText triggers the field's text watchers, and idling then runs what they post.
		field.setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The position of the first shown item of the list with the given id whose row shows the text. */
	public int position(int listId, String text) {
		android.widget.AdapterView<?> list = root().findViewById(listId);
		// Only the rows now shown are searched. The child index plus the first visible position
		// gives the adapter position.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getFirstVisiblePosition() + i;
			}
		}
		throw new AssertionError("no '" + text + "' in the list: " + text());
	}

	/** Types into the first shown field (on the dialog on top, else on the screen), e.g. one without an id. */
	public void type(String text) {
		List<EditText> fields = new ArrayList<>();
		collect(root(), EditText.class, fields);
		assertTrue("no field on screen: " + text(), !fields.isEmpty());
		fields.get(0).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the field with the given id and presses the keyboard's search key. */
	public void search(int id, String text) {
		type(id, text);
		((EditText) root().findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the shown list with the given id to its last item. */
	public void scrollToEnd(int listId) {
		android.widget.ListView list = root().findViewById(listId);
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an entry of the screen's options menu; it must be shown. */
	public void menu(int itemId) {
		Activity activity = current();
		// A new menu is built and prepared on each call, so visibility reflects the screen's
		// current state.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue("menu entry " + itemId + " not shown", menu.findItem(itemId) != null && menu.findItem(itemId).isVisible());
		activity.onOptionsItemSelected(menu.findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
		if (!view.isShown()) {
			return;
		}
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, out);
			}
		}
	}

	/** Types into the shown field whose hint is the given one (a field made by code, without an id). */
	public void type(String hint, String text) {
		// The leading NUL tells find() to match this string against field hints rather than shown
		// text.
		View field = find(root(), "\0" + hint);
		assertNotNull("no field '" + hint + "' on screen: " + text(), field);
		((EditText) field).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown view with that text, or the field with that hint when the text starts with a NUL. */
	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		// Hint mode compares String.valueOf of the hint, so a field without a hint matches "null".
		// Text mode compares the trimmed text exactly. The first match in depth-first order wins.
		if (text.startsWith("\0") ? view instanceof EditText && text.substring(1).equals(String.valueOf(((EditText) view).getHint()))
				: view instanceof TextView && text.contentEquals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the latest toast (the app's own toast view, or a plain one), or null. */
	public String toast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		// A toast with the app's own view has its text in toast_msg; otherwise the plain toast
		// text is used.
		View msg = toast == null || toast.getView() == null ? null : toast.getView().findViewById(com.lanlatro.ufaconnect.R.id.toast_msg);
		return msg != null ? ((TextView) msg).getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** The visible text of the dialog on top, or of the screen, one piece a line. */
	public String text() {
		List<String> texts = new ArrayList<>();
		// With no screen open, the text is empty.
		if (current() != null) {
			StartApp.collectText(root(), texts);
		}
		return String.join("\n", texts);
	}

	public void stop() {
		// Screens are destroyed top first, then the app's static connection is cleared, then the
		// servers stop.
		while (!screens.isEmpty()) {
			screens.pop().pause().stop().destroy();
		}
		if (com.lanlatro.ufaconnect.core.basecore.XmppMessageService.connection != null) {
			com.lanlatro.ufaconnect.core.basecore.XmppMessageService.connection.disconnect();
			com.lanlatro.ufaconnect.core.basecore.XmppMessageService.connection = null;
		}
		api.stop();
		xmpp.stop();
	}
}
