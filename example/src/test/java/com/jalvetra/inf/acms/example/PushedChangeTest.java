/*
 * End-to-end tests for changes the center pushes over JMS. They check three things: the store is
 * updated, the handler registered in the store's handler map gets the changes, and the client
 * reports each operation under its id. A handler that runs too long is ended by its @Config
 * timeout while the update still completes. The tests share the store singleton and one handled
 * list, and a test clears the list when it uses it.
 */
package com.jalvetra.inf.acms.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.jalvetra.inf.acms.client.core.Annotation.Config;
import com.jalvetra.inf.acms.client.core.ChangeHandler;
import com.jalvetra.inf.acms.client.core.ChangedConfig;
import com.jalvetra.inf.acms.client.core.DynamicConfigStore;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class PushedChangeTest extends CenterTestSupport {

	private static DynamicConfigStore store = DynamicConfigStore.instance();

	/**
	 * CopyOnWriteArrayList because handlers append from another thread while the test thread
	 * reads.
	 */
	private static List<ChangedConfig> handled = new CopyOnWriteArrayList<ChangedConfig>();

	@BeforeClass
	public static void startClient() {
		listeningContext();
	}

	/**
	 * Builds the change map from alternating key and value arguments and publishes it; the
	 * returned operation id is what report(id) waits for.
	 */
	private static long push(boolean isRemove, String... keyValues) throws Exception {
		HashMap<String, String> configs = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			configs.put(keyValues[i], keyValues[i + 1]);
		}
		return center.publishChange(configs, isRemove);
	}

	@Test
	public void pushedChangeUpdatesTheStoreCallsTheHandlerAndReports() throws Exception {
		handled.clear();
		// put replaces whatever an earlier test registered under example.*, including SlowHandler.
		store.getMap().put("example.*", handled::addAll);
		// other.key is outside the client's example.* pattern, so it is neither stored nor
		// reported.
		long id = push(false, "example.db.url", "jdbc:changed", "example.added", "new", "other.key", "outside");

		assertEquals("[Add example.added new, Update example.db.url jdbc:changed]", describe(report(id).getConfigs().values()));
		assertEquals("jdbc:changed", store.get("example.db.url"));
		assertEquals("new", store.get("example.added"));
		assertNull(store.get("other.key"));
		// The handler can run after the report is recorded, so the test waits until both changes
		// have arrived.
		await(() -> handled.size() == 2 ? handled : null);
		assertEquals("[Add example.added new, Update example.db.url jdbc:changed]", describe(handled));
	}

	@Test
	public void pushedRemovalDeletesTheKey() throws Exception {
		handled.clear();
		store.getMap().put("example.*", handled::addAll);
		// A removal still sends the key with a value, and the report shows that value as the
		// Delete's new value.
		long id = push(true, "example.db.user", "example");

		assertEquals("[Delete example.db.user example]", describe(report(id).getConfigs().values()));
		assertFalse(store.getAllKeys().contains("example.db.user"));
		await(() -> handled.isEmpty() ? null : handled);
		assertEquals("[Delete example.db.user example]", describe(handled));
	}

	@Test
	public void withoutOverrideOnlyNewKeysAreChanges() throws Exception {
		handled.clear();
		store.getMap().put("example.*", handled::addAll);
		String kept = store.get("example.db.url");
		HashMap<String, String> configs = new HashMap<String, String>();
		configs.put("example.db.url", "jdbc:not-kept");
		configs.put("example.fresh", "v");
		// Calls the store directly with id 1000 instead of publishing. With override false,
		// example.db.url keeps its value and only the new key counts as a change. The client still
		// reports under the given id and calls the handler.
		store.update(1000, configs, false, true);

		assertEquals(kept, store.get("example.db.url"));
		assertEquals("[Add example.fresh v]", describe(report(1000).getConfigs().values()));
		await(() -> handled.isEmpty() ? null : handled);
		assertEquals("[Add example.fresh v]", describe(handled));
	}

	/**
	 * The class-level timeout = 1 must end the handler long before its 30-second sleep finishes.
	 */
	@Config(timeout = 1)
	static class SlowHandler implements ChangeHandler {
		static volatile Thread worker;
		static volatile boolean finished;

		@Override
		public void handle(List<ChangedConfig> changeItemList) {
			// Exposes the thread so the test can wait for it to end.
			worker = Thread.currentThread();
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
			}
			// The empty catch swallows an interrupt and would still reach this line, so
			// assertFalse(finished) needs the thread to end without ever returning from sleep.
			finished = true;
		}
	}

	@Test
	public void aSlowHandlerIsStoppedAndTheUpdateCompletes() throws Exception {
		store.getMap().put("example.*", new SlowHandler());
		long id = push(false, "example.greeting", "slow");

		// The report must arrive and the store must hold the new value even though the handler is
		// still sleeping.
		report(id);
		assertEquals("slow", store.get("example.greeting"));
		Thread worker = await(() -> SlowHandler.worker);
		// Gives the worker up to 5 seconds to die before checking that it is gone.
		worker.join(5000);
		assertFalse(worker.isAlive());
		assertFalse(SlowHandler.finished);
	}
}
