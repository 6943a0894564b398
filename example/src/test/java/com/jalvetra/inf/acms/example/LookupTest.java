/*
 * Checks that the client answers the center's lookupClientStore requests only when they are
 * addressed to it. A request can address it by app name, optionally with its IP, or by key
 * pattern. The answer is a Select entry for each stored key it covers.
 */
package com.jalvetra.inf.acms.example;

import static org.junit.Assert.assertEquals;

import com.jalvetra.inf.acms.client.util.IpUtil;
import com.jalvetra.inf.acms.remoting.dto.MemoryDatasInfoDto;

import org.junit.BeforeClass;
import org.junit.Test;

public class LookupTest extends CenterTestSupport {

	@BeforeClass
	public static void startClient() {
		// Waits for the JMS subscription so no look-up is published before the client listens.
		listeningContext();
	}

	@Test
	public void lookupByAppName() throws Exception {
		// Two look-ups the client must ignore: the right app with another IP, and another app with
		// no IP. Their ids are checked after the later answers have arrived.
		long otherIp = center.publishLookup("example", true, "another-host");
		long otherApp = center.publishLookup("another-app", true, null);
		String all = "[Select example.db.url jdbc:mysql://127.0.0.1:3306/example, Select example.db.user example,"
				+ " Select example.greeting hello from the center]";
		// A look-up by app name gives every stored key as a Select, whether it has no IP or this
		// host's IP.
		assertEquals(all, describe(report(center.publishLookup("example", true, null)).getConfigs().values()));
		assertEquals(all, describe(report(center.publishLookup("example", true, IpUtil.getLocalIp())).getConfigs().values()));
		// 请求按顺序处理：之后的请求已有回复，之前不匹配的请求不会再有
		for (MemoryDatasInfoDto dto : center.reports) {
			if (dto.getId() == otherIp || dto.getId() == otherApp) {
				throw new AssertionError("a look-up for another client was answered");
			}
		}
	}

	@Test
	public void lookupByKeyPatternReportsOnlyTheKeysUnderIt() throws Exception {
		// With isApp false the identity is a key pattern, so only the example.db.* keys are
		// reported, not example.greeting.
		assertEquals("[Select example.db.url jdbc:mysql://127.0.0.1:3306/example, Select example.db.user example]",
				describe(report(center.publishLookup("example.db.*", false, null)).getConfigs().values()));
	}
}
