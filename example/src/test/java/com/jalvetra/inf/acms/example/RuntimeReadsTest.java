/*
 * Checks DynamicConfigLoader's reads after a start with appEnv dev. get and getMulti read the
 * plain keys. getByEnv and getMultiByEnv read the dev.-prefixed key and return it under the
 * unprefixed name.
 */
package com.jalvetra.inf.acms.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvetra.inf.acms.client.DynamicConfigLoader;

import java.util.HashMap;

import org.junit.Test;

public class RuntimeReadsTest extends CenterTestSupport {

	@Test
	public void readsFromTheStoreAndAsksTheCenterOnAMiss() {
		// The context is closed at once, and the reads below still work on what start-up loaded.
		context("appEnv", "dev").close();
		assertEquals("jdbc:mysql://127.0.0.1:3306/example", DynamicConfigLoader.get("example.db.url"));
		// A key that is unknown to the client gives null, not an exception.
		assertNull(DynamicConfigLoader.get("example.missing"));

		// dev.example.db.url只在配置中心：第一次远程获取，之后保留在本地
		String dev = "jdbc:mysql://127.0.0.1:3306/example_dev";
		assertEquals(dev, DynamicConfigLoader.getByEnv("example.db.url"));
		// Changing the center's map publishes nothing, so the next read returning the first value
		// shows it was not fetched again.
		center.configs.put("dev.example.db.url", "changed at the center");
		assertEquals(dev, DynamicConfigLoader.getByEnv("example.db.url"));

		HashMap<String, String> byEnv = new HashMap<String, String>();
		byEnv.put("example.db.url", dev);
		// The result is keyed by example.db.url without the dev. prefix.
		assertEquals(byEnv, DynamicConfigLoader.getMultiByEnv("example\\.db\\..*"));

		HashMap<String, String> multi = new HashMap<String, String>();
		multi.put("example.db.url", "jdbc:mysql://127.0.0.1:3306/example");
		multi.put("example.db.user", "example");
		// getMulti ignores appEnv and returns the plain values.
		assertEquals(multi, DynamicConfigLoader.getMulti("example\\.db\\..*"));
	}
}
