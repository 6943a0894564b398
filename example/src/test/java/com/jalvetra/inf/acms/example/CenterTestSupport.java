/*
 * Shared base for the example integration tests. A ConfigCenterStub is started before each
 * subclass's tests. Helpers build client contexts from the example applicationContext.xml, poll
 * until asynchronous results appear, and find the center's report for a given id. describe
 * compares changes without regard to order.
 */
package com.jalvetra.inf.acms.example;

import com.jalvetra.inf.acms.client.core.ChangedConfig;
import com.jalvetra.inf.acms.remoting.dto.MemoryDatasInfoDto;
import com.jalvetra.inf.acms.stub.ConfigCenterStub;

import java.util.TreeSet;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * 在测试JVM中启动配置中心替身，按示例的applicationContext.xml启动客户端
 */
public abstract class CenterTestSupport {

	/**
	 * Static, so all test classes in one JVM share this center and its recorded registrations and
	 * reports.
	 */
	protected static ConfigCenterStub center = new ConfigCenterStub();

	@BeforeClass
	public static void startCenter() throws Exception {
		center.start();
	}

	/**
	 * 示例的applicationContext.xml，启动前给configurer加上成对给出的属性
	 */
	protected static GenericXmlApplicationContext context(Object... configurerProperties) {
		GenericXmlApplicationContext context = new GenericXmlApplicationContext();
		context.load("classpath:applicationContext.xml");
		// Properties are added to the configurer bean definition before refresh, so they apply
		// when the bean is created; for example, context("override", false) sets override to
		// false.
		MutablePropertyValues values = context.getBeanDefinition("configurer").getPropertyValues();
		for (int i = 0; i < configurerProperties.length; i += 2) {
			values.add((String) configurerProperties[i], configurerProperties[i + 1]);
		}
		context.refresh();
		return context;
	}

	/**
	 * 启动客户端，并等到它订阅了配置中心的主题
	 */
	protected static GenericXmlApplicationContext listeningContext() {
		GenericXmlApplicationContext context = context();
		DefaultMessageListenerContainer container = context.getBean(DefaultMessageListenerContainer.class);
		// Waits until the JMS listener container has subscribed; publishing before that point
		// could go unseen by the client.
		await(() -> container.isRegisteredWithDestination() ? container : null);
		return context;
	}

	/**
	 * Polls the supplier every 50 ms for up to 15 seconds and returns its first non-null value.
	 * Because null means "not yet", a condition whose real result is null cannot be awaited. An
	 * interruption becomes IllegalStateException and a timeout becomes an AssertionError.
	 */
	protected static <T> T await(Supplier<T> condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			T value = condition.get();
			if (value != null) {
				return value;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Waits for the report whose id equals the id returned by publishChange or publishLookup.
	 */
	protected static MemoryDatasInfoDto report(long id) {
		return await(() -> {
			for (MemoryDatasInfoDto dto : center.reports) {
				if (dto.getId() == id) {
					return dto;
				}
			}
			return null;
		});
	}

	/**
	 * Unlike ChangeDetectorTest's helper, this leaves out the old value; an Add shows as "Add
	 * example.added new". The strings are sorted so that map order does not matter.
	 */
	protected static String describe(Iterable<ChangedConfig> changes) {
		TreeSet<String> set = new TreeSet<String>();
		for (ChangedConfig c : changes) {
			set.add(c.getOperation() + " " + c.getConfigKey() + " " + c.getNewValue());
		}
		return set.toString();
	}
}
