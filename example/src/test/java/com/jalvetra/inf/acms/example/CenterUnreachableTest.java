/*
 * Checks start-up with the center down. With the local store, values still resolve from the file;
 * without it, start-up fails with DynamicConfigException.
 */
package com.jalvetra.inf.acms.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvetra.inf.acms.client.DynamicConfigException;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

public class CenterUnreachableTest extends CenterTestSupport {

	@Test
	public void startsFromTheLocalStoreOrStops() throws Exception {
		// A first start with the center up writes the local store file; the center is then
		// stopped, so later starts cannot reach it.
		context().close();
		center.stop();

		GenericXmlApplicationContext context = context();
		assertEquals("hello from the center", context.getBean("greeting"));
		context.close();

		try {
			context("localStoreEnabled", false);
			throw new AssertionError("started without the center and without the local store");
		} catch (RuntimeException e) {
			// The thrown exception itself must be a DynamicConfigException, not a wrapper; its
			// text becomes the assertion message.
			assertTrue(e.toString(), e instanceof DynamicConfigException);
		}
	}
}
