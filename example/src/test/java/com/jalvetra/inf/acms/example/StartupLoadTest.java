/*
 * Checks what the client does while Spring starts. Center values resolve ${} placeholders, fill
 * DynamicConfigStore and are written to the local store. With override false the local values
 * stay. keyMappings and prefixStripKeys add further names for keys, and empty keyPatterns stop the
 * start.
 */
package com.jalvetra.inf.acms.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvetra.inf.acms.client.core.DynamicConfigStore;
import com.jalvetra.inf.acms.client.util.DynCfgUtil;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericXmlApplicationContext;

public class StartupLoadTest extends CenterTestSupport {

	@Test
	public void centerValuesResolvePlaceholdersAndFillTheStore() {
		GenericXmlApplicationContext context = context();
		assertEquals("hello from the center", context.getBean("greeting"));
		assertEquals("example", DynamicConfigStore.instance().get("example.db.user"));
		// The local store file is written during start-up, so load reads the center's greeting
		// back.
		assertEquals("hello from the center", DynCfgUtil.load().get("example.greeting"));
		context.close();
	}

	@Test
	public void withoutOverrideTheLocalValueStays() {
		// With override false the value from the local defaults wins over the center's value for
		// the same key.
		GenericXmlApplicationContext context = context("override", false);
		assertEquals("hello from the local defaults", context.getBean("greeting"));
		context.close();
	}

	@Test
	public void keyMappingsAndPrefixStripKeysAddTheirKeys() {
		HashMap<String, String> mappings = new HashMap<String, String>();
		// Maps the name old.greeting to the key example.greeting, so ${old.greeting} resolves to
		// that key's value.
		mappings.put("old.greeting", "example.greeting");
		GenericXmlApplicationContext context = new GenericXmlApplicationContext();
		context.load("classpath:applicationContext.xml");
		// Stripping the prefix example also makes example.db.url available as db.url.
		context.getBeanDefinition("configurer").getPropertyValues().add("keyMappings", mappings)
				.add("prefixStripKeys", Arrays.asList("example"));
		// Registered after load but before refresh, so its constructor argument is resolved with
		// the added names.
		context.registerBeanDefinition("mapped", BeanDefinitionBuilder.genericBeanDefinition(String.class)
				.addConstructorArgValue("${old.greeting}|${db.url}").getBeanDefinition());
		context.refresh();
		assertEquals("hello from the center|jdbc:mysql://127.0.0.1:3306/example", context.getBean("mapped"));
		context.close();
	}

	@Test
	public void noKeyPatternsStopsTheStart() {
		try {
			// An empty array fails with an IllegalArgumentException whose message contains "must
			// not be blank".
			context("keyPatterns", new String[0]);
			throw new AssertionError("started without keyPatterns");
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().contains("must not be blank"));
		}
	}
}
