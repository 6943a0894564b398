/*
 * Tests the local file store: refresh writes a map to the file and load reads it back. The file
 * name is derived from the app name plus the key patterns, so configure sets both, and the tests
 * build the same name to delete or write the file directly.
 */
package com.jalvetra.inf.acms.client.util;

import static org.junit.Assert.assertEquals;

import com.jalvetra.inf.acms.client.config.ConfigInitLoadingConfigurer;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class DynCfgUtilTest {

	@BeforeClass
	public static void configure() {
		ConfigInitLoadingConfigurer configurer = new ConfigInitLoadingConfigurer();
		configurer.setAppName("store-test");
		configurer.setKeyPatterns(new String[] { "s.*" });
	}

	@Test
	public void storeThenLoadAndRefresh() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("s.a", "1");
		// A value containing '=' must come back intact from load.
		map.put("s.b", "x=y");
		// 本地存储文件尚不存在时，合并刷新直接写入
		new File(System.getProperty("java.io.tmpdir"), String.valueOf(Math.abs("store-tests.*".hashCode()))).delete();
		DynCfgUtil.refresh(map, false);
		assertEquals(map, DynCfgUtil.load());

		HashMap<String, String> more = new HashMap<String, String>();
		more.put("s.c", "3");
		// refresh with false merges, so s.c joins s.a and s.b; with true the file is replaced,
		// leaving only s.c.
		DynCfgUtil.refresh(more, false);
		map.put("s.c", "3");
		assertEquals(map, DynCfgUtil.load());
		DynCfgUtil.refresh(more, true);
		assertEquals(more, DynCfgUtil.load());
	}

	@Test
	public void loadSkipsCommentAndBlankLines() throws Exception {
		// 文件位于临时目录，文件名为appName与keyPatterns拼接串hashCode的绝对值
		File file = new File(System.getProperty("java.io.tmpdir"), String.valueOf(Math.abs("store-tests.*".hashCode())));
		FileWriter writer = new FileWriter(file);
		// Comment lines (also after leading spaces), empty lines and lines holding only spaces are
		// skipped; only s.key=value becomes an entry.
		writer.write("# comment\n\n   \n  #indented=comment\ns.key=value\n");
		writer.close();
		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("s.key", "value");
		assertEquals(expected, DynCfgUtil.load());
	}
}
