/*
 * Unchecked, so callers need not declare it; one constructor takes a message and the other wraps
 * an underlying cause.
 */
package com.jalvetra.inf.acms.client;

/**
 * 动态配置处理异常，配置获取、存储或加载失败时抛出
 */
public class DynamicConfigException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DynamicConfigException(String message) {
		super(message);
	}

	public DynamicConfigException(Throwable cause) {
		super(cause);
	}
}
