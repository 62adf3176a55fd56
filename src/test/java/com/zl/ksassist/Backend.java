/*
 * JUnit rule that starts the backend stub before each test, stops it after, and exposes what it
 * received on a path.
 */
package com.zl.ksassist;

import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;

import com.zl.ksassist.stub.BackendStub;

/**
 * Test rule: the backend stand-in runs during each test.
 */
public class Backend extends ExternalResource {

	private BackendStub stub;

	@Override
	protected void before() throws Exception {
		stub = BackendStub.start();
	}

	@Override
	protected void after() {
		stub.stop();
	}

	/**
	 * HomeActivityTest checks that this is empty to show that no sync request was sent.
	 */
	public List<Map<String, String>> received(String path) {
		return stub.received(path);
	}
}
