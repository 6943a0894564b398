/*
 * Tests the equality of ConfigDto, and for OpConfigDto the mapping of the operation name and its
 * round trip through Hessian.
 */
package com.jalvetra.inf.acms.management.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.jalvetra.inf.acms.client.core.ConfigOperation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

public class ConfigDtoTest {

	@Test
	public void equalsComparesKeyFieldsOnly() {
		// Only the Date argument differs between dto and the first two copies, yet they are equal.
		// Because HashSet also finds the copy, the hash codes must agree as well. A different
		// value, a different boolean or a null first field make them unequal, and equals(null) is
		// false.
		ConfigDto dto = new ConfigDto("p", "k", "v", "d", new Date(1), true);
		assertTrue(dto.equals(new ConfigDto("p", "k", "v", "d", new Date(2), true)));
		assertTrue(new HashSet<ConfigDto>(Arrays.asList(dto)).contains(new ConfigDto("p", "k", "v", "d", new Date(2), true)));
		assertFalse(dto.equals(new ConfigDto("p", "k", "other", "d", new Date(1), true)));
		assertFalse(dto.equals(new ConfigDto("p", "k", "v", "d", new Date(1), false)));
		assertFalse(dto.equals(new ConfigDto(null, "k", "v", "d", new Date(1), true)));
		assertFalse(dto.equals(null));
	}

	@Test
	public void opConfigTakesItsOperationByName() throws Exception {
		// The operation is given by name and read back as a ConfigOperation constant. The name
		// must match the constant exactly, so the lowercase "update" below must throw
		// IllegalArgumentException.
		OpConfigDto dto = new OpConfigDto("p", "k", "v", "d", false, "Update", "o1");
		assertEquals(ConfigOperation.Update, dto.getOptype());
		try {
			new OpConfigDto("p", "k", "v", "d", false, "update", "o1");
			throw new AssertionError("unknown operation name accepted");
		} catch (IllegalArgumentException expected) {
		}

		// 经Hessian传输后保持不变
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Hessian2Output out = new Hessian2Output(bytes);
		out.writeObject(dto);
		out.close();
		// Serializing to memory with Hessian2Output and reading with Hessian2Input checks that the
		// parsed operation and the online id survive, beyond the fields that equals compares.
		OpConfigDto read = (OpConfigDto) new Hessian2Input(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(dto.equals(read));
		assertEquals(ConfigOperation.Update, read.getOptype());
		assertEquals("o1", read.getOnlineId());
	}
}
