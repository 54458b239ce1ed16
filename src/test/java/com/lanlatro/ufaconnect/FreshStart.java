/*
 * Runs every test method in a Robolectric sandbox of its own, so the app's classes and static
 * fields start anew for each method.
 */
package com.lanlatro.ufaconnect;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with each test in a sandbox (class loader) of its own: the app's classes and
 * their static state start anew for each test, as in a new process, instead of outliving the test before.
 */
public class FreshStart extends RobolectricTestRunner {
	public FreshStart(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * Robolectric shares a sandbox among equal configurations. Excluding a made-up name such as
	 * PollsTest$aPollOpensFromTheInboxAndTakesAVote makes each method's configuration differ.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// a name that no class has makes the configuration, and so the sandbox, this test's own
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(getTestClass().getName() + "$" + method.getName()).build();
	}
}
