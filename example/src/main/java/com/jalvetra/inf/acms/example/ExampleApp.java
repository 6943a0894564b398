/*
 * Starts Spring from applicationContext.xml, then prints the greeting bean and two reads through
 * DynamicConfigLoader. The first read is get by exact key, the second is getMulti with a regular
 * expression.
 */
package com.jalvetra.inf.acms.example;

import com.jalvetra.inf.acms.client.DynamicConfigLoader;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 使用配置中心客户端的示例应用：启动Spring容器，打印读到的配置，然后一直运行
 */
public class ExampleApp {

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		System.out.println("greeting bean: " + context.getBean("greeting"));
		System.out.println("get example.db.url: " + DynamicConfigLoader.get("example.db.url"));
		// In the string literal, \\. becomes the regex \. and matches a literal dot, so the
		// pattern selects keys starting with example.db.
		System.out.println("getMulti example\\.db\\..*: " + DynamicConfigLoader.getMulti("example\\.db\\..*"));
		// Joining its own thread never returns, which keeps the JVM running so pushed changes can
		// still arrive.
		Thread.currentThread().join();
	}
}
