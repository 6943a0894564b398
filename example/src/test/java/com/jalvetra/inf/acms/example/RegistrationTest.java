/*
 * Checks that starting the example client sends the center a registration with app name example,
 * pattern example.* and this host's IP as IpUtil gives it.
 */
package com.jalvetra.inf.acms.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalvetra.inf.acms.client.util.IpUtil;
import com.jalvetra.inf.acms.remoting.dto.RegisterMsgDto;

import org.junit.Test;

public class RegistrationTest extends CenterTestSupport {

	@Test
	public void theCenterReceivesTheRegistration() {
		context().close();
		// Reads the first recorded registration; the list is shared through the static center, so
		// any earlier start in the same JVM would come first.
		RegisterMsgDto msg = await(() -> center.registrations.isEmpty() ? null : center.registrations.get(0));
		assertEquals("example", msg.getAppName());
		assertArrayEquals(new String[] { "example.*" }, msg.getKeyPatterns());
		assertEquals(IpUtil.getLocalIp(), msg.getIp());
	}
}
