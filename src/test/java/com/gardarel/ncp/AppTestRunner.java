package com.gardarel.ncp;

import java.io.File;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * Robolectric with this host's device setup: the app's data folder, where DBManager copies its
 * area database, and the backend stand-in that the JVM's proxy setting points the app at.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		new File("/data/data/com.gardarel.ncp").mkdirs();
		try {
			StandIn.start();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}
}
