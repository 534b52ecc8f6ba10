/*
 * Starts an embedded Jetty server that serves the webapp directory, fetches the JNDI tree page,
 * and checks its status, content type, title and list markup. It then reads the page twenty times
 * at once and requires each copy to equal the first. A second test expects the licence helper
 * singleton to refuse two keys.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

public class JNDITreeTest {

	@Test
	public void pageListsTheContainersNamingTree() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from the first connector
		// after start.
		Server server = new Server(0);
		// Adds the env and plus configurations after the fragment step so the webapp's naming
		// environment is set up when it starts.
		Configuration.ClassList.setServerDefault(server).addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
				"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
		webApp.setParentLoaderPriority(true);
		server.setHandler(webApp);
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			URL url = new URL("http://localhost:" + port + "/JNDITree");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			assertEquals(200, connection.getResponseCode());
			assertTrue(connection.getContentType().startsWith("text/html"));
			// The \A delimiter makes next() return the whole stream as one token.
			String page = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			assertTrue(page.contains("<TITLE>JBoss JNDI Tree</TITLE>"));
			// a plain name has no children, a nested one stands in a <ul> under its parent
			assertTrue(page, page.matches("(?s).*<li><span>greeting: [^<]*</span>\\s*</li>.*"));
			assertTrue(page, page.matches("(?s).*<li><span>a: [^<]*</span>\\s*<ul>\\s*<li><span>b: [^<]*</span>\\s*</li>\\s*</ul>\\s*</li>.*"));
			// pages asked for at the same time come out whole, each the same as the first
			Callable<String> read = () -> new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
			ExecutorService pool = Executors.newFixedThreadPool(20);
			// invokeAll waits for all twenty reads, and get rethrows any read failure.
			for (Future<String> other : pool.invokeAll(Collections.nCopies(20, read))) {
				assertEquals(page, other.get());
			}
			pool.shutdown();
		} finally {
			// Runs even when an assertion fails, so the server does not keep its port open.
			server.stop();
		}
	}

	@Test
	public void licenceCheckRefusesTheEmptyAndAMalformedKey() {
		com.banctec.caseware.server.helpers.Test licenseHandler = com.banctec.caseware.server.helpers.Test.getInstance();
		// parseLicenseKey returns false whether or not parsing throws, so both keys are refused.
		assertFalse(licenseHandler.parseLicenseKey("<?xml version=\"1.0\" encoding=\"UTF-8\"?><myxml></myxml>"));
		assertFalse(licenseHandler.parseLicenseKey("<myxml>"));
	}
}
