/*
 * Checks that export saves the store's contents and that load restores them, replacing a change
 * made only in memory.
 */
package com.jalvetra.inf.acms.example;

import static org.junit.Assert.assertEquals;

import com.jalvetra.inf.acms.client.core.DynamicConfigStore;
import com.jalvetra.inf.acms.client.util.DynCfgUtil;

import java.util.HashMap;

import org.junit.Test;

public class LocalStoreTest extends CenterTestSupport {

	@Test
	public void exportThenLoadGivesTheStoreBack() {
		context().close();
		DynamicConfigStore store = DynamicConfigStore.instance();
		store.export();

		DynCfgUtil.setLocalStoreEnabled(false);
		HashMap<String, String> changed = new HashMap<String, String>();
		changed.put("example.greeting", "changed in memory");
		// Overwrites example.greeting only in memory; load must bring back the exported center
		// value.
		store.update(changed, true);
		store.load();
		assertEquals("hello from the center", store.get("example.greeting"));
	}
}
