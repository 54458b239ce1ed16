/*
 * Shared start for the channel tests. Each test begins on the first-run intro, creates channels
 * under the running app's code through the API, and subscribes through the search and subscribe
 * screens. The helpers follow screen order: openAndSubscribe works only from the intro, and
 * subscribe works only once a search screen is opening.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.junit.Before;
import org.junit.Rule;

/** For the channel tests: the app started from the launcher, registered, on the first run's intro. */
abstract class FromHome {
	@Rule
	public final UserPath user = new UserPath();

	/**
	 * JUnit runs this inside the rule, so launch acts on the fresh path, and every test starts on
	 * the intro rather than on home.
	 */
	@Before
	public void start() throws Exception {
		user.launch();
		user.next(FirstScreenIntroHelp.class);
	}

	/** A new channel of the app on the API stand-in. */
	long channel(String handle, String name) {
		// The running app's own code is used so that the in-app search finds the channel; the
		// description is "About " followed by the name.
		return user.api.addChannel(AppContext.instance.coreManager.appCode, handle, name, "About " + name);
	}

	/** A new channel of the given type, subscribed from the intro's search; home shows next. */
	long subscribed(String handle, String name, int type) throws Exception {
		long id = channel(handle, name);
		// The third argument is empty here; HomeTest passes a keyword with type 2 and then types
		// it after Subscribe.
		user.api.setChannelType(id, type, "");
		openAndSubscribe(name);
		user.next(HomeActivity.class);
		return id;
	}

	/** From the intro's last step, finds the channel in the search and taps Subscribe. */
	void openAndSubscribe(String name) throws Exception {
		user.tap("Done");
		subscribe(name);
	}

	/** On the search that the intro or home's search button opened, finds the channel and taps Subscribe. */
	void subscribe(String name) throws Exception {
		user.next(SearchActivity.class);
		// The results load after the screen opens, so a tap made before the name shows would miss
		// it.
		user.waitFor(name, () -> user.text().contains(name));
		user.tap(name);
		user.next(SubscribeActivity.class);
		user.tap("Subscribe");
	}
}
