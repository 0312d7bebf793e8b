package com.taltetro.cloud.pos.posmain;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with org.apache.http taken whole from httpcore/httpclient 4.2 (the pom puts them
 * before android-all on the test class path): android-all's own copy of HttpConnectionParams
 * lacks getSoKeepalive, which httpcore's server connection calls when it binds a socket.
 */
public class HttpCoreTestRunner extends RobolectricTestRunner {
	public HttpCoreTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				// the class as well: sandboxes are shared by configurations that are equal, and equality
				// looks at the classes left out, not the packages
				.doNotAcquireClass("org.apache.http.params.HttpConnectionParams").build();
	}
}
