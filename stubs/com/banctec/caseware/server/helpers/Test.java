// Stand-in for the licence helper of the larger server program, which is not available here.
// It reads a key as XML and refuses it: no licence has been issued, so no key is valid.
package com.banctec.caseware.server.helpers;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class Test {

	private static final Test instance = new Test();

	public static Test getInstance() {
		return instance;
	}

	public boolean parseLicenseKey(String key) {
		try {
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(key)));
		} catch (Exception e) {
			// a malformed key is refused
			return false;
		}
		// no licence has been issued, so no key is valid
		return false;
	}
}
