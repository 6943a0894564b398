package com.jalvetra.inf.acms.client.core.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//注解
@Target(ElementType.TYPE )// ElementType.TYPE可以放在类和接口前, ElementType.FIELD 可以放置字段
@Retention(RetentionPolicy.RUNTIME)// 注解会在class字节码文件中存在，在运行时可以通过反射获取到， 还有class级别的源码
public @interface Config {

	/**
	 * 超时时间
	 * 设置获取运行超时时间，单位秒
	 */
	int timeout() default 60;
}
