/*
 * Unit tests for how incoming maps are judged against the DynamicConfigStore singleton: when
 * update overrides, how Add, Update and Delete records are built, how key patterns select keys,
 * and which handler keys receive which changes. All tests share one store instance, so each uses
 * its own key prefix (o., a., db., h.) to keep entries from colliding.
 */
package com.jalvetra.inf.acms.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvetra.inf.acms.client.config.ConfigInitLoadingConfigurer;

import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChangeDetectorTest {

	private static DynamicConfigStore store = DynamicConfigStore.instance();

	/**
	 * Runs once before any test. The configurer instance is not kept, so only the side effects of
	 * these setters matter to the tests.
	 */
	@BeforeClass
	public static void configure() {
		ConfigInitLoadingConfigurer configurer = new ConfigInitLoadingConfigurer();
		configurer.setAppName("detector-test");
		configurer.setKeyPatterns(new String[] { "db.*" });
		configurer.setLocalStoreEnabled(false);
	}

	/**
	 * Builds a map from alternating key and value arguments; map("a", "1", "b", "2") gives {a=1,
	 * b=2}. An odd argument count throws ArrayIndexOutOfBoundsException when it reads the missing
	 * value.
	 */
	private static HashMap<String, String> map(String... keyValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * Renders each change as "operation key old new" and sorts the strings in a TreeSet, so
	 * assertions do not depend on HashMap order; identical records collapse into one.
	 */
	private static String describe(List<ChangedConfig> list) {
		TreeSet<String> set = new TreeSet<String>();
		for (ChangedConfig c : list) {
			set.add(c.getOperation() + " " + c.getConfigKey() + " " + c.getOldValue() + " " + c.getNewValue());
		}
		return set.toString();
	}

	/**
	 * update(map, true) overwrites, while update(map, false) only adds keys the store lacks. So
	 * o.kept stays 1 while o.new is added as 3, and only the later overriding call sets o.kept to
	 * 2.
	 */
	@Test
	public void updateOverridesOnlyWhenAsked() {
		store.update(map("o.kept", "1"), true);
		store.update(map("o.kept", "2", "o.new", "3"), false);
		assertEquals("1", store.get("o.kept"));
		assertEquals("3", store.get("o.new"));
		store.update(map("o.kept", "2"), true);
		assertEquals("2", store.get("o.kept"));
	}

	/**
	 * a.stored is held with the value old and a.absent is not. Without the removal flag, the
	 * stored key becomes Update old -> new and the absent one becomes an Add with a null old
	 * value. The detector made without a pattern still reports a.* keys, although the configured
	 * pattern is db.*.
	 */
	@Test
	public void addUpdateAndDeleteAreDecidedAgainstTheStore() {
		store.update(map("a.stored", "old"), true);
		HashMap<String, String> incoming = map("a.stored", "new", "a.absent", "v");
		assertEquals("[Add a.absent null v, Update a.stored old new]",
				describe(new ChangeDetector().getAllMatchedList(incoming, false)));
		// 删除：只有已存储的key产生记录
		assertEquals("[Delete a.stored old old]", describe(new ChangeDetector().getAllMatchedList(incoming, true)));
	}

	/**
	 * db.* works as a prefix, so db.url and db.pool are reported but xdb.url is not; the exact
	 * pattern db.url picks only that key.
	 */
	@Test
	public void patternsMatchByPrefixOrExactKey() {
		store.update(map("db.url", "u1"), true);
		HashMap<String, String> incoming = map("db.url", "u2", "db.pool", "5", "xdb.url", "x");
		assertEquals("[Add db.pool null 5, Update db.url u1 u2]",
				describe(new ChangeDetector("db.*").getMatchedList(incoming, false)));
		assertEquals("[Update db.url u1 u2]", describe(new ChangeDetector("db.url").getMatchedList(incoming, false)));
		// With the removal flag the unstored db.pool is skipped. This Delete from getMatchedList
		// keeps the stored u1 as old value and the incoming u2 as new value.
		assertEquals("[Delete db.url u1 u2]", describe(new ChangeDetector("db.*").getMatchedList(incoming, true)));
	}

	@Test
	public void handlersArePickedPerPattern() {
		// The handler does nothing because only the grouping of changes is checked.
		ChangeHandler handler = list -> {
		};
		HashMap<String, ChangeHandler> handlers = new HashMap<String, ChangeHandler>();
		handlers.put("h.*", handler);
		handlers.put("h.key", handler);
		handlers.put("other.*", handler);
		store.setMap(handlers);
		// Changes come back grouped under each handler key that matches h.key: both the prefix
		// pattern h.* and the exact key. other.* gets no entry at all.
		HashMap<String, List<ChangedConfig>> picked = store.preProcessCallbackChangeCheck(map("h.key", "v"), false);
		assertEquals("[h.*, h.key]", new TreeSet<String>(picked.keySet()).toString());
		assertNull(picked.get("other.*"));
	}
}
