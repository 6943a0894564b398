/*
 * Checks that Request survives standard Java serialization with equal contents and with its key
 * order kept.
 */
package com.jalvetra.inf.api.model;

import static org.junit.Assert.assertEquals;

import com.jalvetra.inf.api.common.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class RequestTest {

	@Test
	public void keepsEntriesAndOrderThroughSerialization() throws Exception {
		Request request = new Request();
		request.put(Constants.PARAMS_MAC, "m1");
		request.put(Constants.PARAMS_KEY, "k1");
		request.put("z", "last");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(request);
		out.close();
		Request read = (Request) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals(request, read);
		// The constants are expected to read back as mac and key. Iteration must follow insertion
		// order (mac, key, z), so the test relies on Request keeping an ordered map.
		assertEquals(Arrays.asList("mac", "key", "z"), new ArrayList<String>(read.keySet()));
	}
}
