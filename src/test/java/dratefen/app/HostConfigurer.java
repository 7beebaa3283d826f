/*
 * Adjusts Robolectric's Android sandbox for these tests: it keeps every default instrumentation
 * rule and then stops the sandbox from acquiring org.apache.http classes.
 */
package dratefen.app;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Host set-up (a Robolectric plugin, named in META-INF/services): android-all carries an old
 * org.apache.http.conn.ssl.SSLSocketFactory that shadows httpclient's, so an https request fails
 * (IncompatibleClassChangeError). The sandbox leaves org.apache.http to the test class path, where
 * the pom lists httpclient before android-all.
 */
public class HostConfigurer extends AndroidConfigurer {
	public HostConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		// Added after super.configure so the default rules are already in place; the trailing dot
		// keeps the prefix to that package tree.
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
